/*
 * Lets the user ask for a verification code for the stored phone number and then set a new
 * password. MyFindByID binds the views once, and onClick routes taps to the code request, the two
 * show/hide toggles or a confirm dialog. Requests go through getCode or AlterPWD, and their
 * replies come back to PostCodeString or PostString, or to PostNoString on network failure. The
 * code from a successful getCode reply is kept in Code and compared with the typed code before
 * AlterPWD is called. Both requests share the dialog progress field, and the TimeCount in time
 * keeps the code button disabled during its countdown.
 */
package com.zalletra.miandian.mycenter.accountsetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_pwdxg extends Fragment implements View.OnClickListener {

    private View view;
    private MySharedPreferences mySharedPreferences;
    private TimeCount time;
    /**
     * Holds the code from the last successful getCode reply. It is null until then, so no submit
     * can pass the code check before a code is fetched. It is set to "" after a password change,
     * so a non-empty typed code cannot match until a new one is fetched.
     */
    private String Code;
    private ImageView pwdImge0, pwdImge;
    /**
     * Show/hide state of putpwd and putpwd0: 0 masks the text, 1 shows it. Each toggle in onClick
     * flips its own flag together with its icon.
     */
    private int PwdLook = 0, PwdLookt = 0;
    private EditText putcode, putpwd, putpwd0;
    private CustomDialog dialog;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pwdxg, container, false);
        mySharedPreferences = new MySharedPreferences();
        MyFindByID();
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so onTick and onFinish no longer write to getcode after the fragment
        // is gone.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    private TextView getphone, getcode;
    private Button TiJiao;

    public void MyFindByID() {
        getphone = view.findViewById(R.id.zhszw_getphone);
        getphone.setText(mySharedPreferences.getPhone(getContext()));//手机号
        getcode = view.findViewById(R.id.zhszw_getcode);//获取验证码
        getcode.setOnClickListener(this);
        putcode = view.findViewById(R.id.zhszw_putcode);//输入验证码
        putpwd = view.findViewById(R.id.zhszw_putpwd);//输入新密码
        putpwd0 = view.findViewById(R.id.zhszw_putpwd0);//输入确认新密码
        pwdImge = view.findViewById(R.id.zhszw_pwdImager);
        // Both fields start masked, so the icons start as nolook to match PwdLook and PwdLookt
        // being 0.
        pwdImge.setImageResource(R.drawable.nolook);
        pwdImge.setOnClickListener(this);
        pwdImge0 = view.findViewById(R.id.zhszw_pwdImager0);
        pwdImge0.setImageResource(R.drawable.nolook);
        pwdImge0.setOnClickListener(this);
        TiJiao = view.findViewById(R.id.zhszw_TijiaoButton);
        TiJiao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhszw_getcode://验证码
                // 60000 ms in total with 1000 ms ticks. A new timer is built on every tap, even
                // when the phone check below fails, but it only starts after a successful reply.
                time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                // Objects.requireNonNull throws if the fragment has no context. The stored phone
                // must be non-empty and must pass OkhttpUtils.isMobile.
                if (!mySharedPreferences.getPhone(Objects.requireNonNull(getContext())).equals("") && OkhttpUtils.isMobile(mySharedPreferences.getPhone(getContext()))) {
                    getCode(mySharedPreferences.getPhone(getContext()));
                    // Disabled before the reply arrives so repeated taps cannot send more
                    // requests. Only a failure path or TimeCount.onFinish enables it again.
                    getcode.setClickable(false);
                    Toast.makeText(getContext(), "正在获取验证码", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.zhszw_pwdImager://密码可见
                if (PwdLook == 0) {
                    PwdLook = 1;
                    pwdImge.setImageResource(R.drawable.look);
                    putpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else if (PwdLook == 1) {
                    PwdLook = 0;
                    pwdImge.setImageResource(R.drawable.nolook);
                    putpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                break;
            case R.id.zhszw_pwdImager0://密码可见
                if (PwdLookt == 0) {
                    PwdLookt = 1;
                    pwdImge0.setImageResource(R.drawable.look);
                    putpwd0.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else if (PwdLookt == 1) {
                    PwdLookt = 0;
                    pwdImge0.setImageResource(R.drawable.nolook);
                    putpwd0.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.zhszw_TijiaoButton://修改密码
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("您确定要修改密码吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String pwd = putpwd.getText().toString();
                                String pwd0 = putpwd0.getText().toString();
                                String mCode = putcode.getText().toString();
                                // Checks run in order and the first failure shows its toast.
                                // AlterPWD is reached only when both passwords are non-empty and
                                // equal, and the typed code equals Code.
                                if (!pwd.equals("")) {//密码不为空
                                    if (!pwd0.equals("")) {//确认密码不为空
                                        if (pwd.equals(pwd0)) {//密码一致
                                            if (!mCode.equals("")) {//验证码不为空
                                                if (mCode.equals(Code)) {//验证码正确
                                                    AlterPWD(pwd);//修改密码
                                                } else {
                                                    Toast.makeText(getContext(), "验证码不正确", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(getContext(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getContext(), "请再次输入密码", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                // Together with setCancelable(false), the dialog can only be closed by its two
                // buttons.
                dialog.setCanceledOnTouchOutside(false);//点击dialog以外的地方不取消dialog
                dialog.setCancelable(false);//使dialog不能用返回键取消
                dialog.show();
                break;
        }
    }

    /*获得Code*/
    public void getCode(String phone) {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // Replaces the shared dialog field, so whichever reply handler runs next dismisses this
        // progress dialog.
        dialog = new CustomDialog(getContext());
        dialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 1);
            jsonObject.put("phone", phone);
            jsonObject.put("edit", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("common/getcode", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                // A null context means the fragment is detached, so the reply is dropped instead
                // of touching views or showing a toast.
                if (getContext() == null) return;//页面已关闭
                PostCodeString(str);
            }

            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                PostNoString(e);
            }
        });
    }

    /*
     * 获取code的返回值
     * */
    public void PostCodeString(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            // JSONObject.get throws JSONException when a key is missing, which sends the reply to
            // the catch block below.
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            if (code.equals("200")) {
                dialog.dismiss();
                Toast.makeText(getContext(), "验证码发送成功", Toast.LENGTH_SHORT).show();
                // The data value is what the submit check compares putcode against.
                Code = jsonObject.get("data").toString();
                // Started only on success. The timer's ticks keep getcode disabled and its finish
                // enables it again.
                time.start();//开始计时
            } else if (code.equals("301")) {
                dialog.dismiss();
                // A 301 reply is handled the same way as any other non-200 code: the server's msg
                // is shown and the code button is enabled again.
                getcode.setClickable(true);
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                getcode.setClickable(true);
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // An unparsable reply also enables the code button again, so the user can retry.
            dialog.dismiss();
            getcode.setClickable(true);
            Toast.makeText(getContext(), "验证码发送失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /*修改密码*/
    public void AlterPWD(String pwd) {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(getContext());
        dialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            // The account is identified by the id stored in MySharedPreferences, not by the phone
            // number.
            jsonObject.put("id", mySharedPreferences.getID(getContext()));
            jsonObject.put("pwd", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("edit/resetPass", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                if (getContext() == null) return;//页面已关闭
                // pwd is passed through so it is saved locally only after the server accepts it.
                PostString(str, pwd);
            }

            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                PostNoString(e);
            }
        });
    }

    /*获得修改密码的返回*/
    public void PostString(String str, String pwd) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            if (code.equals("200")) {
                dialog.dismiss();
                Toast.makeText(getContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
                // Clearing the fields and Code means another change needs a freshly fetched code.
                putcode.setText("");
                putpwd.setText("");
                putpwd0.setText("");
                Code = "";
                mySharedPreferences.setPassWord(getContext(), pwd);
                // time is non-null here because reaching AlterPWD needs a Code, which only
                // PostCodeString sets after its own start. This restarts the countdown on getcode.
                time.start();//开始计时
            } else if (code.equals("301")) {
                dialog.dismiss();
                // Enables the code button again after a rejected password change, even though the
                // button may still be counting down.
                getcode.setClickable(true);
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                getcode.setClickable(true);
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            getcode.setClickable(true);
            Toast.makeText(getContext(), "密码修改失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /*返回数据失败*/
    public void PostNoString(Exception e) {
        // Dismisses the progress dialog of whichever request was made last and enables the code
        // button again.
        dialog.dismiss();
        getcode.setClickable(true);
        Log.i("失败：<<<<<<<<<<<<", "PostNoString: " + e);//错误信息
        Toast.makeText(getContext(), "联网请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /*
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {
        /**
         * For example, 60000 and 1000 give one tick per second for a minute.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Enables the code button and changes its label so another code can be requested.
            getcode.setClickable(true);
            getcode.setText("重新获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            getcode.setClickable(false);
            // Integer division drops the fraction, so 45300 ms left shows 45.
            getcode.setText("(" + millisUntilFinished / 1000 + ")秒后可重新发送");
        }
    }
}

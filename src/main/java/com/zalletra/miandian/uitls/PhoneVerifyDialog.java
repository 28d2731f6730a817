/*
 * Asks the user to prove access to the stored phone number with a verification code. The phone
 * number shown comes from MySharedPreferences. Tapping getCode posts it to common/getcode, and a
 * successful reply stores the returned data in Code and starts a 60-second resend countdown.
 * Confirm compares the typed code with Code and reports true to the PhoneVerifyListener only on a
 * match. Cancel reports false. Code stays null until a request succeeds, so confirming earlier
 * only shows a prompt.
 */
package com.zalletra.miandian.uitls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletra.miandian.R;

import org.json.JSONException;
import org.json.JSONObject;

//手机号码验证
public class PhoneVerifyDialog extends Dialog {
    private MySharedPreferences mySharedPreferences;
    private TextView phone, getCode;
    private EditText putCode;
    private Button QueDing, QuXiao;
    private Context mContext;
    private PhoneVerifyListener listener;
    private TimeCount time;
    private CustomDialog dialog;
    /**
     * Expected code, taken from the "data" field of a successful reply. It is null until then, and
     * QueDing checks it first.
     */
    private String Code = null;


    public PhoneVerifyDialog(Context context, PhoneVerifyListener listener) {
        super(context, R.style.phoneverify_dialog);
        mContext = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false); //点击Dialog外部区域不关闭Dialog
        setCancelable(false);//返回键不关闭Dialog
        setContentView(R.layout.phoneverify_dialog);
        mySharedPreferences = new MySharedPreferences();
        phone = findViewById(R.id.phone);
        getCode = findViewById(R.id.getcode);
        putCode = findViewById(R.id.putcode);
        QueDing = findViewById(R.id.queding);
        QuXiao = findViewById(R.id.quxiao);
        phone.setText(mySharedPreferences.getPhone(mContext));
        // Each tap builds a fresh timer of 60 * 1000 ms that ticks every 1000 ms. PostCodeString
        // starts it only on a 200 reply, so a failed request leaves the button usable.
        getCode.setOnClickListener((View view) -> {
            time = new TimeCount(60 * 1000, 1000);
            getCode(phone.getText().toString());
        });
        QuXiao.setOnClickListener((View view) -> {
            // Reports false to the caller before closing.
            listener.PhoneVerifyPassBack(false);
            dismiss();
        });
        // Checks run in order: no code fetched yet, then empty input, then mismatch. Only an exact
        // string match closes the dialog and reports true.
        QueDing.setOnClickListener((View view) -> {
            if (Code != null) {
                String code = putCode.getText().toString();
                if (!code.equals("")) {
                    if (code.equals(Code)) {
                        dismiss();
                        listener.PhoneVerifyPassBack(true);
                    } else {
                        Toast.makeText(mContext, "验证码不正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "请先获取验证码", Toast.LENGTH_SHORT).show();
            }
        });
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;//设置位置在中间
        params.width = ScreenUitls.getWidthInPx(mContext) - ScreenUitls.getHeightInPx(mContext) / 10;            //宽度为屏幕宽减去屏幕高的1/10
        getWindow().getAttributes().dimAmount = 0.5f; //调节灰色背景的亮度。0-1。
    }

    //获取验证码
    public void getCode(String phone) {
        new OkhttpUtils();
        dialog = new CustomDialog(getContext());
        dialog.show();
        JSONObject object = new JSONObject();
        try {
            // type and edit are sent as fixed values for every request from this dialog.
            object.put("type", 1);
            object.put("phone", phone);
            object.put("edit", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/getcode", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String s) {
                PostCodeString(s);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }

    /**
     * Parses the getcode reply. A numeric or string 200 stores the code and starts the countdown.
     * Any other code, or a body that fails to parse, closes the loader, keeps getCode clickable
     * and shows a message.
     */
    public void PostCodeString(String s) {
        try {
            // 新建一个JSONObject对象，解析返回的数据
            JSONObject jsonObject = new JSONObject(s);
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            if (code.equals("200")) {
                dialog.dismiss();
                Toast.makeText(getContext(), "验证码发送成功", Toast.LENGTH_SHORT).show();
                // Overwrites any earlier code, so only the most recently delivered code is
                // accepted.
                Code = jsonObject.get("data").toString();
                // Starts the timer that the triggering tap created. Its first tick makes getCode
                // unclickable.
                time.start();
            } else if (code.equals("301")) {
                dialog.dismiss();
                getCode.setClickable(true);
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                getCode.setClickable(true);
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            getCode.setClickable(true);
            Toast.makeText(getContext(), "验证码发送失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * On a network failure the loader closes and getCode stays clickable so the user can request
     * again.
     */
    public void PostNoString(Exception e) {
        dialog.dismiss();
        getCode.setClickable(true);
        Log.i("失败：<<<<<<<<<<<<", "PostNoString: " + e);
        Toast.makeText(getContext(), "联网请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface PhoneVerifyListener {
        void PhoneVerifyPassBack(boolean isPass);
    }

    /**
     * Drives the resend countdown on getCode. Each tick disables the button and shows the whole
     * seconds left, for example 59400 ms becomes "(59)秒后可重新发送". When it finishes, the button is
     * re-enabled with the retry text.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            getCode.setClickable(false);
            getCode.setText("(" + millisUntilFinished / 1000 + ")秒后可重新发送");
        }

        @Override
        public void onFinish() {//计时完毕时触发
            getCode.setClickable(true);
            getCode.setText("重新获取验证码");
        }
    }
}

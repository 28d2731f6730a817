/*
 * Lets the user add a staff member by requesting an SMS verification code for the typed phone
 * number, then posting the name and phone once the typed code matches. Tapping the code button
 * validates the number and calls getCode. PostCodeString then stores the server-returned code in
 * Code and starts the 60 second TimeCount. staffAdd later checks the input against Code and
 * CodePhone before posting to edit/staffAdd, whose reply PostString handles. Both requests share
 * the dialog field for their loading spinner and PostNoString for network failure, and the code
 * button stays unclickable from the tap until a failure reply or the end of the countdown.
 */
package com.zalletra.miandian.mycenter.staffadministration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面：添加员工
 */
public class TinaJiaYuanGongActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView FanHui;

    private EditText putName;
    private EditText putPhone;
    private EditText putCode;
    private TextView getCode;

    private Button TianJia;

    private CustomDialog dialog;//加载框

    /**
     * Set to null at each new request and filled only by a 200 reply, so until then no typed code
     * can match it in staffAdd.
     */
    private String Code;//验证码
    /**
     * Phone number the last code was requested for; staffAdd requires the current phone input to
     * still equal it.
     */
    private String CodePhone;//验证码发往的手机号

    /**
     * Countdown for the resend button, created on every tap of it but started only after a
     * successful send.
     */
    private TimeCount time;

    private MySharedPreferences mySharedPreferences;//读取数据类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_tinajiayuangong);

        StatusBarUtil.setColorNoTranslucent(TinaJiaYuanGongActivity.this, getResources().getColor(R.color.blue, getTheme()));

        mySharedPreferences = new MySharedPreferences();

        /**初始化控件*/
        MyFindByID();
    }

    @Override
    protected void onDestroy() {
        // Null if the code button was never tapped; cancelling stops pending ticks from updating
        // the button after the page is gone.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    public void MyFindByID(){

        /**返回*/
        FanHui = findViewById(R.id.tianjiayuangong_fanhui);
        FanHui.setOnClickListener(this);

        /**输入姓名*/
        putName = findViewById(R.id.tianjiayuangong_putname);
        /**输入手机号码*/
        putPhone = findViewById(R.id.tianjiayuangong_putphone);
        /**输入验证码*/
        putCode = findViewById(R.id.tianjiayuangong_putcode);
        /**获取验证码*/
        getCode = findViewById(R.id.tianjiayuangong_getcode);
        getCode.setOnClickListener(this);

        /**添加*/
        TianJia = findViewById(R.id.tianjiayuangong_Tijiao);
        TianJia.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){

        switch (v.getId()){

            case R.id.tianjiayuangong_fanhui:
                /**返回上一页*/
                finish();
                break;
            case R.id.tianjiayuangong_getcode:
                /**倒计时60秒，每1秒回调一次*/
                time = new TimeCount(60000, 1000);
                /**判断获取到的手机号码是否为空且格式正确*/
                String phone = putPhone.getText().toString();
                // An empty or malformed number shows a toast and sends nothing, leaving the button
                // clickable; the TimeCount built above is simply never started.
                if (phone.equals("") || !OkhttpUtils.isMobile(phone)){

                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }else {

                    /**获取验证码*/
                    Code = null;
                    CodePhone = phone;
                    // Disabling right after sending keeps further taps from firing duplicate
                    // requests while this one is pending.
                    getCode(phone);
                    /**点击一次之后，立即禁止点击，不能获取验证码*/
                    getCode.setClickable(false);
                    Toast.makeText(this, "正在获取验证码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tianjiayuangong_Tijiao:

                // staffAdd runs only from the positive button; the negative one just closes the
                // dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(TinaJiaYuanGongActivity.this)
                        .setTitle("提示")
                        .setMessage("您确定要添加该员工吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                /**添加帐号*/
                                staffAdd();

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {

                            }
                        }).create();
                // Both flags stop touches outside and the back key from closing the dialog, so the
                // user must choose a button.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.show();
                break;
            default:
                break;
        }
    }

    /**接口：获取验证码*/
    public void getCode(String phone){

        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // Replaces the shared dialog field; whichever callback answers dismisses this instance.
        dialog = new CustomDialog(TinaJiaYuanGongActivity.this);
        dialog.show();

        JSONObject Params = new JSONObject();
        try {

            Params.put("type",1);
            Params.put("phone",phone);
            Params.put("edit","yes");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A reply body goes to PostCodeString, and a transport failure goes to PostNoString.
        okhttpUtils.httpAppPost("common/getcode", Params, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {

                PostCodeString(str);
            }
            @Override
            public void No(Exception e) {

                PostNoString(e);
            }
        });
    }

    /**接口出错*/
    public void PostNoString(Exception e){

        // Shared by both requests, so a failed staffAdd call also re-enables the code button.
        dialog.dismiss();
        /**将获取验证码的控件设置可点击*/
        getCode.setClickable(true);

        Log.i("失败：<<<<<<<<<<<<", "PostNoString: " + e);
        Toast.makeText(this, "联网请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**验证码接口返回的内容*/
    public void PostCodeString(String str){

        try {

            // Expects an object with code and msg, plus data holding the code on success, e.g.
            // {"code":200,"msg":"ok","data":"123456"}; a missing key or non-JSON body lands in the
            // catch below.
            JSONObject jsonObject = new JSONObject(str);
            //获取到提示信息和状态码
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();

            // Only a 200 reply stores the code and starts the countdown; the 301 and other
            // branches behave alike, showing the server's msg and re-enabling the button without a
            // countdown.
            if (code.equals("200")){

                dialog.dismiss();
                Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                /**获取验证码*/
                Code = jsonObject.get("data").toString();
                /**开始执行计时器*/
                time.start();
            }else if (code.equals("301")){

                dialog.dismiss();
                /**将获取验证码的控件设置可点击*/
                getCode.setClickable(true);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }else{

                dialog.dismiss();
                /**将获取验证码的控件设置可点击*/
                getCode.setClickable(true);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {

            dialog.dismiss();
            /**将获取验证码的控件设置可点击*/
            getCode.setClickable(true);
            Toast.makeText(this, "验证码发送失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Drives the resend button: each tick rewrites its label and keeps it disabled, and the finish
     * restores it.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {

            getCode.setClickable(false);
            // Integer division truncates, so 59,400 ms left shows "(59)".
            getCode.setText("(" + millisUntilFinished / 1000 + ")" + "秒后可重新发送");
        }

        @Override
        public void onFinish() {

            // Reached 60 seconds after time.start(), unless onDestroy cancelled the timer first.
            getCode.setClickable(true);
            getCode.setText("重新获取验证码");
        }
    }

    /**接口：添加员工*/
    public void staffAdd(){

        String name = putName.getText().toString();
        String phone = putPhone.getText().toString();
        String code = putCode.getText().toString();

        // Checks run in order: phone present, code and phone matching the last request, name
        // present; the first failure shows its own toast and sends no request.
        if (!phone.equals("")){

            // Example: request a code for one number, then edit the phone field; phone no longer
            // equals CodePhone, so the add is refused even with the right code.
            if (code.equals(Code) && phone.equals(CodePhone)){
                /**不为空进行判断*/
                if (!name.equals("")){

                    OkhttpUtils okhttpUtils = new OkhttpUtils();
                    dialog = new CustomDialog(TinaJiaYuanGongActivity.this);
                    dialog.show();

                    /**添加人ID*/
                    String id = mySharedPreferences.getID(this);

                    JSONObject Params = new JSONObject();
                    try {

                        // Identifier of the adding account, read from MySharedPreferences; the
                        // verification code itself is not sent.
                        Params.put("id", id);
                        Params.put("name", name);
                        Params.put("phone", phone);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Success goes to PostString, and a transport failure reuses PostNoString.
                    okhttpUtils.httpAppPost("edit/staffAdd", Params, new OkhttpUtils.OkhttpListener() {
                        @Override
                        public void Ok(String str) {

                            PostString(str);
                        }
                        @Override
                        public void No(Exception e) {

                            PostNoString(e);
                        }
                    });
                }else {
                    Toast.makeText(TinaJiaYuanGongActivity.this, "请输入员工姓名", Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(TinaJiaYuanGongActivity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(TinaJiaYuanGongActivity.this, "请输入员工手机号", Toast.LENGTH_SHORT).show();
        }
    }

    /**添加员工接口返回的内容*/
    public void PostString(String str){

        try {

            JSONObject jsonObject = new JSONObject(str);
            Log.i("成功：<<<<<<<<<<<<", "PostCodeString: " + jsonObject);
            //获取到提示信息和状态码
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();

            // A 200 reply dismisses the spinner, shows a toast and closes this page.
            if (code.equals("200")){
                dialog.dismiss();
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                finish();
            }else if (code.equals("301")){

                // Non-200 replies keep the page open and re-enable the code button so a new code
                // can be requested.
                dialog.dismiss();
                /**将获取验证码的控件设置可点击*/
                getCode.setClickable(true);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }else{

                dialog.dismiss();
                /**将获取验证码的控件设置可点击*/
                getCode.setClickable(true);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {

            // An unparsable reply only dismisses the spinner and shows a toast; the code button's
            // state is left as it is.
            dialog.dismiss();

            Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}

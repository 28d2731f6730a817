/*
 * Runs the login screen for two account types (3 and 1, sent to the server as "type") in two
 * modes: SMS code or password. onCreate wires the views in ViewById, then HistoryLogin tries an
 * automatic password login from the "UserData" preferences. getCode posts "common/getcode", and
 * PostCodeString stores the returned "data" in Code and starts a 60-second resend countdown.
 * theLoginRequest checks the inputs and calls UserPWDLogin, which posts "common/login"; PostString
 * then saves the returned data and opens a home screen chosen by account type. The request methods
 * and their callbacks share the dialog field: each callback dismisses whatever dialog it holds, so
 * one must be assigned before a response arrives.
 */
package com.zalletra.miandian.loginpage;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.HomeActivity;
import com.zalletra.miandian.R;
import com.zalletra.miandian.merchanthomepage.MainActivity;
import com.zalletra.miandian.staffhomepage.StaffHomePageActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView logo, pwdImager1;
    private Button loginButton;
    private EditText phone, pwd, code;
    private TextView getcode, Switch, userAgmt, userPayAgmt, xuanze_z;
    private CheckBox consent;
    private FrameLayout CodeFrame, PwdFrame;
    /**
     * Sets which input frame is visible and whether theLoginRequest sends the code or the password
     * as "pwd".
     */
    private int SwitchTheLogin = 0; // 0验证码，1密码
    private int PwdLook = 0;// 0不可见，1可见
    /**
     * Also picks the theme in ColorLind and the "color" value passed to DealActivity (3 gives
     * orange, 1 gives blue).
     */
    private int Logintype = 3;// 1合作商，3商户
    private OkhttpUtils okhttpUtils;
    private CustomDialog dialog;
    private TimeCount time;
    /**
     * Filled only by a 200 response to getcode; code-mode login is refused while it is empty.
     */
    private String Code = "";
    private MySharedPreferences mySharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_login);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimaryDark, getTheme()));
        mySharedPreferences = new MySharedPreferences();
        ViewById();
        HistoryLogin();
    }

    @Override
    protected void onDestroy() {
        // time is created in ViewById during onCreate, so it is set here; cancelling it stops
        // ticks from writing to getcode after the activity is gone.
        time.cancel();
        super.onDestroy();
    }

    private void ViewById() {
        logo = (ImageView) findViewById(R.id.logo);
        logo.setImageResource(R.drawable.logo_c);

        CodeFrame = (FrameLayout) findViewById(R.id.login_frame1);
        PwdFrame = (FrameLayout) findViewById(R.id.login_frame2);
        loginButton = findViewById(R.id.loginButton);
        phone = findViewById(R.id.putphone);
        pwd = findViewById(R.id.putpwd);
        code = findViewById(R.id.putcode);
        // 60000 ms in total with a tick every 1000 ms, so the resend label counts down about once
        // a second for one minute.
        time = new TimeCount(60000, 1000);
        getcode = findViewById(R.id.getcode);
        getcode.setOnClickListener(this);
        Switch = findViewById(R.id.Switch);
        Switch.setOnClickListener(this);
        userAgmt = findViewById(R.id.userAgmt);
        userPayAgmt = findViewById(R.id.userPayAgmt);
        userAgmt.setOnClickListener(this);
        userPayAgmt.setOnClickListener(this);
        consent = findViewById(R.id.consent);
        pwdImager1 = findViewById(R.id.pwdImager1);
        pwdImager1.setImageResource(R.drawable.nolook);
        pwdImager1.setOnClickListener(this);

        ImageView xuanze_t = findViewById(R.id.xuanze_t);
        xuanze_z = findViewById(R.id.xuanze_z);
        xuanze_t.setOnClickListener(this);
        xuanze_z.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getcode:// 获取验证码
                String phoneString = phone.getText().toString();
                // The button is disabled until a getcode callback re-enables it on failure, or
                // until the countdown finishes after a success.
                if (!phoneString.equals("") && OkhttpUtils.isMobile(phoneString)) {
                    getCode(phoneString);
                    getcode.setClickable(false);
                    Toast.makeText(this, "正在获取验证码", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            // Both the arrow and the label open the account-type chooser.
            case R.id.xuanze_t:
            case R.id.xuanze_z:
                Logintype();
                break;
            case R.id.Switch:
                switchTheLogin();
                break;
            case R.id.pwdImager1://密码可见
                // PwdLook tracks the state because a transformation method cannot easily be
                // queried; 0 masks the text and 1 shows it.
                if (PwdLook == 0) {
                    PwdLook = 1;
                    pwdImager1.setImageResource(R.drawable.look);
                    pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else if (PwdLook == 1) {
                    PwdLook = 0;
                    pwdImager1.setImageResource(R.drawable.nolook);
                    pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.userAgmt:
                // The colour follows the current account type, so the agreement page matches the
                // login theme.
                Intent i = new Intent(LoginActivity.this, DealActivity.class);
                Bundle b = new Bundle();
                b.putInt("player", 0);
                if (Logintype == 3) {
                    b.putInt("color", 1);
                }
                if (Logintype == 1) {
                    b.putInt("color", 0);
                }
                i.putExtra("result", b);
                startActivity(i);
                break;
            case R.id.userPayAgmt:
                // Same as the user-agreement branch, but "player" 1 selects the privacy agreement.
                Intent u = new Intent(LoginActivity.this, DealActivity.class);
                Bundle x = new Bundle();
                x.putInt("player", 1);
                if (Logintype == 3) {
                    x.putInt("color", 1);
                }
                if (Logintype == 1) {
                    x.putInt("color", 0);
                }
                u.putExtra("result", x);
                startActivity(u);
                break;
            case R.id.loginButton://登陆
                theLoginRequest();
                break;

        }
    }

    public void Logintype() {
        // Options come from R.array.languages; index 0 selects type 3 and index 1 selects type 1.
        // Logintype is set before ColorLind because ColorLind reads it.
        new AlertDialog.Builder(this)
                .setItems(R.array.languages, new DialogInterface.OnClickListener() {  //设置选项
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Logintype = 3;
                            ColorLind();
                            xuanze_z.setText("商户登录");
                        }
                        if (which == 1) {
                            Logintype = 1;
                            ColorLind();
                            xuanze_z.setText("合作商登录");
                        }
                    }
                })
                .show();
    }

    public void switchTheLogin() {
        // Toggles between the two modes. The button text names the mode it would switch to, not
        // the current one.
        if (SwitchTheLogin == 0) {
            SwitchTheLogin = 1;
            Switch.setText(R.string.code_login);
            CodeFrame.setVisibility(View.GONE);
            PwdFrame.setVisibility(View.VISIBLE);
        } else if (SwitchTheLogin == 1) {
            SwitchTheLogin = 0;
            Switch.setText(R.string.pwd_login);
            CodeFrame.setVisibility(View.VISIBLE);
            PwdFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Login needs the consent box ticked and non-empty fields. Code mode sends logintype "1" with
     * the typed code as "pwd" and also needs a received Code. Password mode sends "0" with the
     * password. The type 3 and type 1 branches are identical; Logintype is only ever set to these
     * two values.
     */
    public void theLoginRequest() {
        //从控件中获取值
        String phones = phone.getText().toString();
        String pwds = pwd.getText().toString();
        String codes = code.getText().toString();
        //发起请求
        if (SwitchTheLogin == 0) {
            if (consent.isChecked()) {
                if (Logintype == 3) {
                    if (!phones.equals("") && !codes.equals("") && !Code.equals("")) {
                        UserPWDLogin(String.valueOf(Logintype), "1", phones, codes);
                        // The callbacks dismiss the dialog field, so a loading dialog is shown for
                        // the request.
                        dialog = new CustomDialog(this);
                        dialog.show();
                    } else {
                        Toast.makeText(this, "请输入完整", Toast.LENGTH_SHORT).show();
                    }
                }
                if (Logintype == 1) {
                    if (!phones.equals("") && !codes.equals("") && !Code.equals("")) {
                        UserPWDLogin(String.valueOf(Logintype), "1", phones, codes);
                        dialog = new CustomDialog(this);
                        dialog.show();
                    } else {
                        Toast.makeText(this, "请输入完整", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, "请同意用户协议和用户隐私协议", Toast.LENGTH_SHORT).show();
            }

        } else if (SwitchTheLogin == 1) {
            if (consent.isChecked()) {
                if (Logintype == 3) {
                    if (!phones.equals("") && !pwds.equals("")) {
                        UserPWDLogin(String.valueOf(Logintype), "0", phones, pwds);
                        dialog = new CustomDialog(this);
                        dialog.show();
                    } else {
                        Toast.makeText(this, "请输入完整", Toast.LENGTH_SHORT).show();
                    }
                }
                if (Logintype == 1) {
                    if (!phones.equals("") && !pwds.equals("")) {
                        UserPWDLogin(String.valueOf(Logintype), "0", phones, pwds);
                        dialog = new CustomDialog(this);
                        dialog.show();
                    } else {
                        Toast.makeText(this, "请输入完整", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, "请同意用户协议和用户隐私协议", Toast.LENGTH_SHORT).show();
            }

        }
    }

    public void ColorLind() {
        // Type 3 uses the orange theme and logo_c, and type 1 uses the blue theme and logo_l.
        // Other values leave the views unchanged.
        if (Logintype == 3) {
            logo.setImageResource(R.drawable.logo_c);
            loginButton.setBackground(getDrawable(R.drawable.loginbutton_0));
            getcode.setTextColor(getResources().getColor(R.color.orange));
            Switch.setTextColor(getResources().getColor(R.color.orange));
            userAgmt.setTextColor(getResources().getColor(R.color.orange));
            userPayAgmt.setTextColor(getResources().getColor(R.color.orange));
        } else if (Logintype == 1) {
            logo.setImageResource(R.drawable.logo_l);
            loginButton.setBackground(getDrawable(R.drawable.loginbutton_1));
            getcode.setTextColor(getResources().getColor(R.color.blue));
            Switch.setTextColor(getResources().getColor(R.color.blue));
            userAgmt.setTextColor(getResources().getColor(R.color.blue));
            userPayAgmt.setTextColor(getResources().getColor(R.color.blue));
        }
    }

    // 获取验证码
    public void getCode(String phones) {
        //创建Okhttp对象
        okhttpUtils = new OkhttpUtils();
        // Shown here and dismissed by PostCodeString or PostCodeNoString.
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject params = new JSONObject();
        try {
            // Sent as a number. UserPWDLogin sends its "type" as a string.
            params.put("type", Logintype);
            params.put("phone", phones);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener sends the raw response body to Ok, or sends the exception to No when the
        // request fails.
        OkhttpUtils.httpAppPost("common/getcode", params, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                PostCodeString(response);
            }

            @Override
            public void No(Exception e) {
                PostCodeNoString(e);
            }
        });

    }

    // 用户登录
    public void UserPWDLogin(String type, String logintype, String phones, String pwds) {
        //创建Okhttp对象
        okhttpUtils = new OkhttpUtils();
        JSONObject params = new JSONObject();
        try {
            // Carries the same value as Logintype, or the saved loginType during automatic login.
            params.put("type", type);//类型：1合作商，3商户
            params.put("logintype", logintype);//类型：0密码，1短信
            params.put("phone", phones);
            params.put("pwd", pwds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/login", params, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                // type is passed through so PostString can choose the next screen without reading
                // Logintype, which may have changed since the request was sent.
                PostString(response, type);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }

    // 获取登录信息
    public void PostString(String response, String type) {
        try {
            // json.get throws JSONException when "code", "msg" or "data" is missing; the catch
            // then shows a generic failure.
            JSONObject json = new JSONObject(response);
            String code = json.get("code").toString();
            String msg = json.get("msg").toString();
            // Only code "200" logs in. The 301, 500 and other branches do the same thing and show
            // the server's msg.
            if (code.equals("200")) {
                // Type 3 always opens MainActivity. finish() removes the login screen from the
                // back stack.
                if (type.equals("3")) {
                    dialog.dismiss();
                    JSONObject jsonObject1 = (JSONObject) json.get("data");
                    mySharedPreferences.SPFStore(jsonObject1, type, this);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (type.equals("1")) {
                    dialog.dismiss();
                    JSONObject jsonObject1 = (JSONObject) json.get("data");
                    // For type 1, isStaff "0" opens HomeActivity, "1" opens StaffHomePageActivity,
                    // and anything else stays on this screen with an error toast.
                    String isStaff = jsonObject1.get("isStaff").toString();
                    if (isStaff.equals("0")) {
                        mySharedPreferences.SPFStore(jsonObject1, type, this);
                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (isStaff.equals("1")) {
                        mySharedPreferences.SPFStore(jsonObject1, type, this);
                        Intent intent = new Intent(LoginActivity.this, StaffHomePageActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(this, "账号信息异常，无法登陆", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    // 获取验证码信息
    public void PostCodeString(String response) {

        try {
            JSONObject json = new JSONObject(response);
            String code = json.get("code").toString();
            String msg = json.get("msg").toString();
            // On success the button stays disabled because time.start() takes over the label.
            // Every failure path re-enables it so the user can retry.
            if (code.equals("200")) {
                dialog.dismiss();
                Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                // Holds the server's "data" value; theLoginRequest only checks that it is
                // non-empty.
                Code = json.get("data").toString();
                time.start();
            } else if (code.equals("301")) {
                dialog.dismiss();
                getcode.setClickable(true);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                dialog.dismiss();
                getcode.setClickable(true);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                getcode.setClickable(true);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            dialog.dismiss();
            getcode.setClickable(true);
            Toast.makeText(this, "验证码发送失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();

        }
    }

    // 获取登录信息失败
    public void PostNoString(Exception e) {
        dialog.dismiss();
        // Also refills the phone field from saved data, so a failed automatic login still leaves
        // the number in place.
        SharedPreferences sp = getSharedPreferences("UserData", 0);
        if (sp.getString("phone", null) != null) {
            phone.setText(sp.getString("phone", null));
        }
        Toast.makeText(this, "联网请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    // 获取验证码信息失败
    public void PostCodeNoString(Exception e) {
        // Re-enables the button, because onClick disabled it before the request and no countdown
        // has started.
        dialog.dismiss();
        getcode.setClickable(true);
        Toast.makeText(this, "联网请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    // 历史登录
    public void HistoryLogin() {
        // Automatic login happens only when phone, password and loginType are all saved. It always
        // uses password mode "0", whatever mode is shown on screen.
        SharedPreferences sp = getSharedPreferences("UserData", 0);
        if (sp.getString("phone", null) != null && sp.getString("password", null) != null &&
                sp.getString("loginType", null) != null) {
            phone.setText(sp.getString("phone", null));
            // Shown before UserPWDLogin so the callbacks have this dialog to dismiss.
            dialog = new CustomDialog(this);
            dialog.show();
            UserPWDLogin(sp.getString("loginType", null), "0",
                    sp.getString("phone", null),
                    sp.getString("password", null));
        }
    }


    /**
     * Drives the resend button. While it runs the button stays disabled and shows the remaining
     * seconds; when it finishes the button is re-enabled.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {  //计时完毕时触发
            getcode.setClickable(true);
            getcode.setText("重新获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {  //计时过程显示
            getcode.setClickable(false);
            // Integer division floors the seconds, so 45300 ms left shows "(45)秒后可重新发送".
            getcode.setText("(" + millisUntilFinished / 1000 + ")秒后可重新发送");
        }
    }

}

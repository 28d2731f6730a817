/*
 * Collects a new password in two fields, checks that the two entries match, and sends it to the
 * server. The dialog is centered and cannot be cancelled. Each field has an eye icon that switches
 * it between masked and plain text. Submit checks both fields, then AlterPWD shows a loading
 * CustomDialog and posts the stored account id and the new password to edit/resetPass. The
 * callbacks route to PostString or PostNoString, which use the dialog and mySharedPreferences
 * fields that AlterPWD sets. Those two handlers are only valid after AlterPWD has run.
 */
package com.zalletra.miandian.uitls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalletra.miandian.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PassWordDialog extends Dialog {
    private MySharedPreferences mySharedPreferences;
    private CustomDialog dialog;
    private Context context;
    private EditText putpwd, putpwd0;
    private ImageView pwdImge, pwdImge0;
    private Button TiJiao;
    /**
     * Visibility state of putpwd: 0 means masked and 1 means plain text. Any other value makes the
     * eye toggle do nothing. PwdLookt does the same for putpwd0.
     */
    private int PwdLook = 0;
    private int PwdLookt = 0;

    public PassWordDialog(Context context) {
        super(context, R.style.pwds_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false); //点击Dialog外部区域不关闭Dialog
        setCancelable(false);//返回键不关闭Dialog
        setContentView(R.layout.pwds_dialog);
        putpwd = findViewById(R.id.zhszw_putpwd);
        putpwd0 = findViewById(R.id.zhszw_putpwd0);
        pwdImge = findViewById(R.id.zhszw_pwdImager);
        // The icon starts as the closed eye, matching PwdLook 0, so the first tap reveals the
        // text.
        pwdImge.setImageResource(R.drawable.nolook);
        pwdImge.setOnClickListener((View view) -> {
            if (PwdLook == 0) {
                PwdLook = 1;//睁眼
                pwdImge.setImageResource(R.drawable.look);//设置图片为睁眼
                putpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else if (PwdLook == 1) {
                PwdLook = 0;//闭眼
                pwdImge.setImageResource(R.drawable.nolook);//设置图片为闭眼
                putpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        pwdImge0 = findViewById(R.id.zhszw_pwdImager0);
        pwdImge0.setImageResource(R.drawable.nolook);
        pwdImge0.setOnClickListener((View view) -> {
            if (PwdLookt == 0) {
                PwdLookt = 1;//睁眼
                pwdImge0.setImageResource(R.drawable.look);//设置图片为睁眼
                putpwd0.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else if (PwdLookt == 1) {
                PwdLookt = 0;//闭眼
                pwdImge0.setImageResource(R.drawable.nolook);//设置图片为闭眼
                putpwd0.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        TiJiao = findViewById(R.id.tijiao);
        // Checks run in order: first field empty, then second field empty, then mismatch. Only two
        // equal, non-empty strings reach AlterPWD. For example, "abc" and "abd" only show the
        // mismatch toast and send nothing.
        TiJiao.setOnClickListener((View view) -> {
            String pw = putpwd.getText().toString();
            String pw0 = putpwd0.getText().toString();
            if (pw.equals("")) {
                Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
            } else {
                if (pw0.equals("")) {
                    Toast.makeText(getContext(), "请再次输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    if (pw.equals(pw0)) {
                        AlterPWD(pw0);
                    } else {
                        Log.i("两次密码不一致", "onClick: ");
                        Toast.makeText(getContext(), "两次密码不一致", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;//设置位置在中间
        // Uses integer division. On a 1080×1920 screen the width is 1080 - 1920/10 = 888 px.
        params.width = ScreenUitls.getWidthInPx(context) - ScreenUitls.getHeightInPx(context) / 10;            //宽度为屏幕宽减去屏幕高的1/10
        getWindow().getAttributes().dimAmount = 0.5f; //调节灰色背景的亮度。0-1。
    }

    //修改密码
    public void AlterPWD(String pw0) {
        // The loading dialog is kept in a field so that either callback can dismiss it.
        // mySharedPreferences is created here and reused by PostString to save the password.
        new OkhttpUtils();
        dialog = new CustomDialog(getContext());
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        JSONObject object = new JSONObject();
        // If a put throws, the exception is only printed and the request still goes out with
        // whatever keys were added.
        try {
            object.put("id", mySharedPreferences.getID(getContext()));
            object.put("pwd", pw0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server reply goes to PostString, and a request failure goes to PostNoString. Both
        // receive the same pw0 flow, so the saved password is the one that was sent.
        OkhttpUtils.httpAppPost("edit/resetPass", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String s) {
                PostString(s, pw0);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }

    /**
     * Parses the reply and reads code with get().toString(), so a numeric 200 and the string "200"
     * both match. A missing code or msg, or a body that is not JSON, throws JSONException and ends
     * in the generic failure toast.
     */
    public void PostString(String s, String pw0) {
        try {
            // 新建一个JSONObject对象，解析返回的数据
            JSONObject jsonObject = new JSONObject(s);
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            // On success the loader closes, both fields are cleared, and the password is stored
            // locally. This dialog then closes. Every other code only closes the loader and shows
            // the server's msg, leaving this dialog open so the user can retry.
            if (code.equals("200")) {
                dialog.dismiss();
                putpwd.setText("");
                putpwd0.setText("");
                // Keeps the locally stored password in step with the one the server just accepted.
                mySharedPreferences.setPassWord(getContext(), pw0);
                dismiss();
                Toast.makeText(getContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
            } else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(getContext(), "密码修改失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * A failed request closes only the loader and logs the exception, so the user can submit again
     * from the still-open dialog.
     */
    public void PostNoString(Exception e) {
        dialog.dismiss();
        Log.i("失败：<<<<<<<<<<<<", "PostNoString: " + e);
        Toast.makeText(getContext(), "联网请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

}

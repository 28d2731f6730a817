/*
 * Changes a partner's phone number in two steps, each checked with a verification code. The
 * launching intent supplies the current phone and the partner id. In the first step the user
 * requests a code for the current phone and must type back the value the getcode endpoint
 * returned. In the second the user enters a new phone, requests a code for it and confirms in a
 * dialog. PostCodeString stores each returned code in Code or NCode and starts the matching
 * countdown, while XYB, the two cards and the button label track which step is showing.
 */
package com.zalletra.miandian.cooperativepartner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HeZuoShangPhoneXGActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One loading dialog field shared by getCode and AlterPhone; each call replaces it, and every
     * reply path dismisses the latest one.
     */
    private CustomDialog dialog;

    private TextView getphone, getcode, getncode;
    private EditText putphone, putcode, putncode;
    private Button TiJiao;
    private String Phone,ID;
    /**
     * true while the first step (current-phone code) is showing, false once that code has matched;
     * the submit branch of onClick switches on it.
     */
    private boolean XYB = true;
    /**
     * cardView0 holds the first step and cardView1 the second; the submit and success paths keep
     * exactly one of them visible.
     */
    private CardView cardView0, cardView1;
    /**
     * Code and NCode hold the codes returned for the current and new phone, and NPhone the number
     * NCode was requested for; all stay null until a request succeeds.
     */
    private String Code, NCode, NPhone;

    /**
     * Countdowns for the two request buttons, created on each click and started only after the
     * server confirms the code was sent.
     */
    private TimeCount time;
    private TimenewCount ntime;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_hezuoshangphonexg);
        //设置系统状态栏背景色
        StatusBarUtil.setColorNoTranslucent(HeZuoShangPhoneXGActivity.this, getResources().getColor(R.color.blue, getTheme()));

        Intent intent = getIntent();
        // Requires a "result" bundle in the launching intent; if it is absent, getBundleExtra
        // returns null and the next line throws.
        Bundle bundle = intent.getBundleExtra("result");
        Phone = bundle.getString("phone");
        ID = bundle.getString("HZSID");

        MyFindByID();
    }

    public void MyFindByID() {
        getphone = findViewById(R.id.zhsz_getphone);
        getphone.setText(Phone);
        getcode = findViewById(R.id.zhsz_getcode);
        getcode.setOnClickListener(this);
        getncode = findViewById(R.id.zhsz_getncode);
        getncode.setOnClickListener(this);

        putphone = findViewById(R.id.zhsz_putphone);
        putcode = findViewById(R.id.zhsz_putcode);
        putncode = findViewById(R.id.zhsz_putncode);

        TiJiao = findViewById(R.id.zhsz_TijiaoButton);
        TiJiao.setOnClickListener(this);

        cardView0 = findViewById(R.id.phonexg_r1);
        cardView1 = findViewById(R.id.phonexg_r2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zhsz_getcode:
                // A fresh 60-second timer with 1-second ticks replaces the old one on every click,
                // even when the phone is empty; it is started only in PostCodeString.
                time = new TimeCount(60000, 1000);
                String phone = getphone.getText().toString();
                if (!phone.equals("")) {
                    getCode(phone, 0);
                    // Stays disabled until the countdown ends or a request fails, which keeps
                    // requests from overlapping.
                    getcode.setClickable(false);
                    Toast.makeText(HeZuoShangPhoneXGActivity.this, "获取验证码", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(HeZuoShangPhoneXGActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.zhsz_getncode:
                ntime = new TimenewCount(60000, 1000);
                String nphone = putphone.getText().toString();
                if (!nphone.equals("")) {
                    // Clearing NCode forgets any earlier code, and NPhone records which number
                    // this code is for; if the user requests a code for number A and then types B,
                    // the confirm step rejects it.
                    NCode = null;
                    NPhone = nphone;
                    getCode(nphone, 1);
                    getncode.setClickable(false);
                    Toast.makeText(HeZuoShangPhoneXGActivity.this, "获取验证码", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(HeZuoShangPhoneXGActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.zhsz_TijiaoButton:
                if (XYB == true) {
                    String ncode = putcode.getText().toString();
                    if (!ncode.equals("")) {
                        // Code is null until a request for the current phone succeeds, and equals
                        // then returns false, so submitting early shows the wrong-code message.
                        if (ncode.equals(Code)) {
                            XYB = false;
                            cardView0.setVisibility(View.GONE);
                            cardView1.setVisibility(View.VISIBLE);
                            TiJiao.setText("保存");
                        } else {
                            Toast.makeText(HeZuoShangPhoneXGActivity.this, "验证码不正确", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(HeZuoShangPhoneXGActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The dialog cannot be dismissed by back or an outside touch, so the user must
                    // pick confirm or cancel; cancel leaves the second step as it is.
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("您确定要修改手机号吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String ncode = putncode.getText().toString();
                                    String phone = putphone.getText().toString();
                                    if (!phone.equals("")) {
                                        if (!ncode.equals("")) {
                                            // Both the typed code and the typed phone must equal
                                            // what was stored when the new-phone code was
                                            // requested.
                                            if (ncode.equals(NCode) && phone.equals(NPhone)) {
                                                AlterPhone(phone);
                                            } else {
                                                Toast.makeText(HeZuoShangPhoneXGActivity.this, "验证码不正确", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(HeZuoShangPhoneXGActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(HeZuoShangPhoneXGActivity.this, "请输入新手机号", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
                break;
        }
    }

    //获取验证码
    public void getCode(final String msg, final int type) {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject json = new JSONObject();
        try {
            // The body's type is always 1; the method's own type parameter only sets the edit
            // field: "" for the current phone (0) and "yes" for the new phone (1).
            json.put("type", 1);
            json.put("phone", msg);
            if (type == 0) {
                json.put("edit", "");
            }
            if (type == 1) {
                json.put("edit", "yes");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // type travels on to PostCodeString so the reply is stored for the right step.
        okhttpUtils.httpAppPost("common/getcode", json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String success) {
                PostCodeString(success, type);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }

    public void PostCodeString(String success, int type) {
        try {
            JSONObject rootBean = new JSONObject(success);
            String code = rootBean.get("code").toString();
            String affirm = rootBean.get("msg").toString();
            if (code.equals("200")) {
                dialog.dismiss();
                Toast.makeText(HeZuoShangPhoneXGActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                // type 0 stores Code and starts time, type 1 stores NCode and starts ntime; each
                // timer was created by the click that led here.
                if (type == 0) {
                    Code = rootBean.get("data").toString();
                    time.start();
                }
                if (type == 1) {
                    NCode = rootBean.get("data").toString();
                    ntime.start();
                }
            } else if (code.equals("301")) {
                dialog.dismiss();
                // Any failure re-enables both request buttons, whichever one was pressed.
                getcode.setClickable(true);
                getncode.setClickable(true);
                Toast.makeText(HeZuoShangPhoneXGActivity.this, affirm, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                getcode.setClickable(true);
                getncode.setClickable(true);
                Toast.makeText(HeZuoShangPhoneXGActivity.this, affirm, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            getcode.setClickable(true);
            getncode.setClickable(true);
            Toast.makeText(HeZuoShangPhoneXGActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls once the screen is gone.
        if (time != null) {
            time.cancel();
        }
        if (ntime != null) {
            ntime.cancel();
        }
    }

    /**
     * Shared failure path for network errors from both getCode and AlterPhone.
     */
    public void PostNoString(Exception e) {
        dialog.dismiss();
        getcode.setClickable(true);
        getncode.setClickable(true);
        Toast.makeText(HeZuoShangPhoneXGActivity.this, "联网请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    //修改手机号
    public void AlterPhone(final String msg) {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject json = new JSONObject();
        try {
            // ID is the partner id from the launching bundle; msg is the new phone, already
            // checked against NPhone.
            json.put("id", ID);
            json.put("phone", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("edit/restPartnerPhone", json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String success) {
                PostString(success, msg);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }

    public void PostString(String success, String msg) {
        try {
            JSONObject rootBean = new JSONObject(success);
            String code = rootBean.get("code").toString();
            String affirm = rootBean.get("msg").toString();
            if (code.equals("200")) {
                dialog.dismiss();
                // The form is reset to the first step, with inputs cleared and the new number
                // shown, before the screen closes.
                XYB = true;
                cardView0.setVisibility(View.VISIBLE);
                cardView1.setVisibility(View.GONE);
                TiJiao.setText("下一步");

                Toast.makeText(HeZuoShangPhoneXGActivity.this, "手机号修改成功", Toast.LENGTH_SHORT).show();
                putphone.setText("");
                putcode.setText("");
                putncode.setText("");
                getphone.setText(msg);
                // time is non-null here: reaching the second step needs a matching Code, which is
                // only set after a current-phone request whose click created time.
                time.start();
                finish();

            } else if (code.equals("301")) {
                dialog.dismiss();
                getcode.setClickable(true);
                getncode.setClickable(true);
                Toast.makeText(HeZuoShangPhoneXGActivity.this, affirm, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                getcode.setClickable(true);
                getncode.setClickable(true);
                Toast.makeText(HeZuoShangPhoneXGActivity.this, affirm, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            getcode.setClickable(true);
            getncode.setClickable(true);
            Toast.makeText(HeZuoShangPhoneXGActivity.this, "手机号修改失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // The current-phone request button becomes usable again only when its 60 seconds run
            // out.
            getcode.setClickable(true);
            getcode.setText("重新获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            getcode.setClickable(false);
            // Integer division shows whole seconds left; e.g. 59,800 ms remaining shows (59).
            getcode.setText("(" + millisUntilFinished / 1000 + ")秒后可重新发送");
        }
    }

    /**
     * Same countdown as TimeCount, but it drives the new-phone button getncode.
     */
    class TimenewCount extends CountDownTimer {
        public TimenewCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            getncode.setClickable(true);
            getncode.setText("重新获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            getncode.setClickable(false);
            // Shows whole seconds left, e.g. 30,400 ms shows (30).
            getncode.setText("(" + millisUntilFinished / 1000 + ")秒后可重新发送");
        }
    }
}

/*
 * Runs a two-step flow for changing the phone number of the signed-in account. Step one requests a
 * verification code for the saved phone from common/getcode. When the typed code equals the one
 * the server returned, the first card is hidden and the second is shown. Step two requests a code
 * for a newly typed phone, asks for confirmation, checks the code and phone against that request,
 * then posts the new phone to edit/resetPass. On success the screen returns to step one and the
 * new phone is saved to shared preferences.
 */
package com.zalletra.miandian.merchanthomepage.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class XiuGaiShouJiHaoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * True while step one (verifying the saved phone) is active. onClick uses it to choose what
     * the submit button does, and PostString sets it back to true after a successful change.
     */
    private boolean XYB = true;
    private EditText putphone, putcode, putncode;
    private TextView getphone, getcode, getncode;
    private Button TiJiao;
    /**
     * Hold the data field of the getcode replies: Code for the saved phone, NCode for the new
     * phone. They stay null until a reply arrives, and null never equals typed text, so submitting
     * early only shows the wrong-code toast.
     */
    private String Code, NCode;
    /**
     * Phone number the latest new-phone code was requested for; saving requires the typed phone to
     * still equal it.
     */
    private String NPhone;
    private MySharedPreferences mySharedPreferences;
    /**
     * Progress dialog, replaced by each new request and dismissed on every reply and failure path.
     */
    private CustomDialog dialog;
    /**
     * cardView0 holds step one and cardView1 step two; onClick and PostString toggle them so only
     * one is visible.
     */
    private CardView cardView0, cardView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_xiugaishoujihao);
        StatusBarUtil.setColorNoTranslucent(this, this.getResources().getColor(R.color.orange, this.getTheme()));//橘色
       // Must exist before MyFindByID, which reads the saved phone through it.
       mySharedPreferences=new MySharedPreferences();
        MyFindByID();
    }

    @Override
    protected void onDestroy() {
        // Stops any running countdown so its onTick and onFinish no longer update the views of a
        // destroyed activity.
        if (time != null) {
            time.cancel();
        }
        if (ntime != null) {
            ntime.cancel();
        }
        super.onDestroy();
    }

    /**
     * Binds the views, shows the saved phone, and registers this activity as click listener for
     * both code buttons and the submit button; onCreate calls it once after setContentView.
     */
    public void MyFindByID() {
        //手机号
       getphone=(TextView)findViewById(R.id.zhsz_getphone);
       getphone.setText(mySharedPreferences.getPhone(this));
        getcode=(TextView)findViewById(R.id.zhsz_getcode);
        getcode.setOnClickListener(this);
        getncode=(TextView)findViewById(R.id.zhsz_getncode);
        getncode.setOnClickListener(this);
        putphone=(EditText)findViewById(R.id.zhsz_putphone);
        putcode=(EditText)findViewById(R.id.zhsz_putcode);
        putncode=(EditText)findViewById(R.id.zhsz_putncode);
        TiJiao=(Button)findViewById(R.id.zhsz_TijiaoButton);
        TiJiao.setOnClickListener(this);
        //隐藏显示
        cardView0=(CardView)findViewById(R.id.phonexg_r1);
        cardView1=(CardView)findViewById(R.id.phonexg_r2);
    }
    /**
     * Countdowns for the two code buttons; each is created on a click but started only after a
     * successful getcode reply, so either may be null, which onDestroy checks.
     */
    private TimeCount time;
    private TimenewCount ntime;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhsz_TijiaoButton:
                //提交代码如果 验证码正确 上面消失 下面出现！
                if(XYB){
                    String code=putcode.getText().toString();
                    if(!code.equals("")){
                        if(code.equals(Code)){
                            XYB=false;
                            cardView0.setVisibility(View.GONE);
                            cardView1.setVisibility(View.VISIBLE);
                            TiJiao.setText("保存");
                        }else{
                            Toast.makeText(this,"验证码不正确",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Step two goes through a confirmation dialog that only its buttons can close,
                    // since outside touches and back are both disabled.
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("您确定要修改手机号吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String code=putncode.getText().toString();
                                    String pusphone=putphone.getText().toString();
                                    if(!pusphone.equals("")){
                                        if(!code.equals("")){
                                            // Both values must match the latest new-phone request,
                                            // so changing the typed phone after requesting the
                                            // code blocks saving until a new code is requested.
                                            if(code.equals(NCode)&&pusphone.equals(NPhone)){
                                                AlterPhone(pusphone);
                                            }else{
                                                Toast.makeText(XiuGaiShouJiHaoActivity.this,"验证码不正确",Toast.LENGTH_SHORT).show();
                                            }
                                        }else{
                                            Toast.makeText(XiuGaiShouJiHaoActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(XiuGaiShouJiHaoActivity.this,"请输入新手机号",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.show();


                }

                break;

            case R.id.zhsz_getcode:
                //获取验证码！
                time = new TimeCount(60000, 1000);
                if(!mySharedPreferences.getPhone(this).equals("")&&OkhttpUtils.isMobile(mySharedPreferences.getPhone(this))){
                    getCode(mySharedPreferences.getPhone(this),0);
                    // Locks the button while the request is pending; the failure paths in
                    // PostCodeString and PostNoString unlock it.
                    getcode.setClickable(false);
                    Toast.makeText(this,"正在获取验证码",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.zhsz_getncode:
                //获取新手机号验证码！接口
                ntime = new TimenewCount(60000, 1000);
                String phone=putphone.getText().toString();
                if(!phone.equals("")&&OkhttpUtils.isMobile(phone)){
                    // Clearing NCode first means a code from an earlier request cannot be accepted
                    // for this phone while the new request is pending.
                    NCode=null;
                    NPhone=phone;
                    getCode(phone,1);
                    getncode.setClickable(false);
                    Toast.makeText(this,"正在获取验证码",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this,"请输入正确的新手机号",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            getcode.setClickable(false);//防止重复点击
            // Shows whole seconds left: 42,700 ms / 1000 gives 42, because integer division drops
            // the remainder.
            getcode.setText("(" + millisUntilFinished / 1000 + ")秒后可重新发送");

        }

        @Override
        public void onFinish() {
            getcode.setClickable(true);//按钮恢复可用
            getcode.setText("重新获取验证码");

        }
    }
    /**
     * Same countdown as TimeCount, but it drives the new-phone code button getncode.
     */
    class TimenewCount extends CountDownTimer {

        public TimenewCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            getncode.setClickable(false);//防止重复点击
            getncode.setText("(" + millisUntilFinished / 1000 + ")秒后可重新发送");

        }

        @Override
        public void onFinish() {
            getncode.setClickable(true);//按钮恢复可用
            getncode.setText("重新获取验证码");

        }
    }

    /**
     * Posts a code request for phone and passes the reply to PostCodeString with i, where 0 means
     * the saved phone and 1 the new phone; the request body is the same for both apart from the
     * phone.
     */
    public void getCode(String phone, int i){
        //获取验证码
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject objectt = new JSONObject();
        try {
            objectt.put("type", 1);
            objectt.put("phone", phone);
            objectt.put("edit", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/getcode", objectt, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String success) {
                PostCodeString(success,i);
            }

            @Override
            public void No(Exception No) {
                PostNoString(No);
            }
        });
    }

    /**
     * Only code 200 stores the data field and starts a timer. Every other code and any parse
     * failure dismiss the dialog and unlock both code buttons, whichever one was pressed.
     */
    public void PostCodeString(String success,int i) {
        try {
            JSONObject jsonObject = new JSONObject(success);
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            if (code.equals("200")) {
                dialog.dismiss();
                Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                // i selects which field and timer are used; any other value stores nothing and
                // starts no timer.
                if(i==0){
                    Code = jsonObject.get("data").toString();
                    //开始倒计时
                    time.start();
                }
                if(i==1){
                    NCode= jsonObject.get("data").toString();
                    //开始倒计时
                    ntime.start();
                }
            } else if (code.equals("301")) {
                // Handled the same way as the final else branch: the server's msg is shown.
                dialog.dismiss();
                getcode.setClickable(true);
                getncode.setClickable(true);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                getcode.setClickable(true);
                getncode.setClickable(true);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            getcode.setClickable(true);
            getncode.setClickable(true);
            Toast.makeText(this, "验证码发送失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * Failure handler for both requests when the network call itself fails: dismisses the dialog,
     * unlocks both code buttons and logs the exception.
     */
    public void PostNoString(Exception NO) {
        dialog.dismiss();
        getcode.setClickable(true);
        getncode.setClickable(true);
        Log.i("失败：<<<<<<<<<<<<", "PostNoString: "+NO);
        Toast.makeText(this, "联网请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
    //更换手机号接口
    public void AlterPhone(final String phone){
        // Sends the stored account id with the new phone; the phone is passed on to PostString so
        // it can be saved locally on success.
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("id", mySharedPreferences.getID(this));
            object.put("phone",phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("edit/resetPass", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String success) {
                PostString(success,phone);
            }

            @Override
            public void No(Exception No) {
                PostNoString(No);
            }
        });
    }
    /**
     * On any reply other than 200, or on a parse failure, a message is shown and step two stays
     * open so the user can retry.
     */
    public void PostString(String success,String phone) {
        try {
            JSONObject jsonObject = new JSONObject(success);
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            if (code.equals("200")) {
                dialog.dismiss();
                // Returns to step one so the next submit verifies a code again; the countdowns are
                // left running.
                XYB=true;
                cardView0.setVisibility(View.VISIBLE);
                cardView1.setVisibility(View.GONE);
                TiJiao.setText("下一步");
                Toast.makeText(this, "手机号修改成功", Toast.LENGTH_SHORT).show();
                putphone.setText("");
                putcode.setText("");
                putncode.setText("");
                // Saving must come before the read below, which redisplays the stored phone.
                mySharedPreferences.setPhone(this,phone);
                getphone.setText(mySharedPreferences.getPhone(this));
            } else if (code.equals("301")) {
                dialog.dismiss();
                getcode.setClickable(true);
                getncode.setClickable(true);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                getcode.setClickable(true);
                getncode.setClickable(true);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            getcode.setClickable(true);
            getncode.setClickable(true);
            Toast.makeText(this, "手机号修改失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


}

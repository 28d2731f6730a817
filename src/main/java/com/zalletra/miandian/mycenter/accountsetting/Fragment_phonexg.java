/*
 * Changes the account phone number in two steps inside one fragment. In the first step a code is
 * requested for the phone stored in MySharedPreferences, and the server's "data" field is kept in
 * code so the typed code can be compared locally. On a match, isfirst becomes false and card r1 is
 * swapped for r2, where a second code is requested for a typed new number and kept in ncode and
 * nphone. After a confirm dialog, AlterPhone posts the number, and PostString saves it and resets
 * the fragment to step one. Each request shows a CustomDialog that its response handler dismisses,
 * and each code button has a 60 s countdown.
 */
package com.zalletra.miandian.mycenter.accountsetting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_phonexg extends Fragment implements View.OnClickListener {
    private View view;
    private TextView phone;
    private TextView getcode;
    private TextView getncode;
    private EditText putphone;
    private EditText putcode;
    private EditText putncode;
    private Button sub;
    private CustomDialog customDialog;
    private TimeCount time;
    private TimenewCount ntime;
    private MySharedPreferences mySharedPreferences;
    /**
     * Code from the last successful step-one request. It is null until one succeeds, so
     * equals(code) fails before then.
     */
    private String code;
    private String ncode;
    /**
     * The number ncode was requested for. If the phone field is edited after requesting, the
     * step-two check fails.
     */
    private String nphone;
    /**
     * True while on step one (card r1), false on step two (card r2). onClick uses it to choose
     * what the submit button does.
     */
    private boolean isfirst=true;
    private CardView r1;
    private CardView r2;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_phonexg, container,false);
        mySharedPreferences=new MySharedPreferences();
        MyFindByID();
        return view;
    }
    @Override
    public void onDestroy() {
        // Stops running countdowns so their callbacks no longer update this fragment's views after
        // it is destroyed.
        if (time != null) {
            time.cancel();
        }
        if (ntime != null) {
            ntime.cancel();
        }
        super.onDestroy();
    }
    public void MyFindByID(){
        phone=view.findViewById(R.id.zhsz_getphone);
        phone.setText(mySharedPreferences.getPhone(getContext()));
        getcode=view.findViewById(R.id.zhsz_getcode);
        getcode.setOnClickListener(this);
        getncode=view.findViewById(R.id.zhsz_getncode);
        getncode.setOnClickListener(this);
        putphone=view.findViewById(R.id.zhsz_putphone);
        putcode=view.findViewById(R.id.zhsz_putcode);
        putncode=view.findViewById(R.id.zhsz_putncode);
        sub=view.findViewById(R.id.zhsz_TijiaoButton);
        sub.setOnClickListener(this);
        r1=view.findViewById(R.id.phonexg_r1);
        r2=view.findViewById(R.id.phonexg_r2);
    }
    /**
     * Countdown for the step-one code button. Each tick shows whole seconds left by integer
     * division, for example 42500 ms shows 42. onFinish makes the button clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            getcode.setClickable(false);
            getcode.setText("("+millisUntilFinished/1000+")秒后可重新发送");
        }
        @Override
        public void onFinish() {//计时完毕时触发
            getcode.setClickable(true);
            getcode.setText("重新获取验证码");
        }
    }
    /**
     * The same countdown pattern, driving the step-two code button getncode.
     */
    class TimenewCount extends CountDownTimer {
        public TimenewCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            getncode.setClickable(false);
            getncode.setText("("+millisUntilFinished/1000+")秒后可重新发送");
        }
        @Override
        public void onFinish() {//计时完毕时触发
            getncode.setClickable(true);
            getncode.setText("重新获取验证码");
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.zhsz_getcode:
                // A new timer is built on every tap but only started in PostCodeString after a
                // "200" reply. A failed request never starts a countdown.
                time = new TimeCount(60000,1000);// 构造CountDownTimer对象
                // Validates the stored phone rather than an input field. requireNonNull throws if
                // the fragment is detached.
                if(!mySharedPreferences.getPhone(Objects.requireNonNull(getContext())).equals("")&& OkhttpUtils.isMobile(mySharedPreferences.getPhone(getContext()))){
                    getCode(mySharedPreferences.getPhone(getContext()),0);
                    getcode.setClickable(false);
                    Toast.makeText(getContext(),"正在获取验证码",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(),"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.zhsz_getncode:
                ntime = new TimenewCount(60000,1000);// 构造CountDownTimer对象
                String ph = putphone.getText().toString();
                if(!ph.equals("")&& OkhttpUtils.isMobile(ph)){
                    // Clears the old step-two code so it cannot match while the new request is
                    // pending.
                    ncode=null;
                    nphone=ph;
                    getCode(ph,1);
                    getncode.setClickable(false);
                    Toast.makeText(getContext(),"正在获取验证码",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(),"请输入正确的新手机号",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.zhsz_TijiaoButton:
                if(isfirst){
                    String codes = putcode.getText().toString();
                    if(!codes.equals("")){
                        // Codes are compared only on the device. Nothing is sent to the server in
                        // step one.
                        if(codes.equals(code)){
                            isfirst=false;
                            r1.setVisibility(View.GONE);
                            r2.setVisibility(View.VISIBLE);
                            sub.setText("保存");
                        }else{
                            Toast.makeText(getContext(),"验证码不正确",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getContext(),"请输入验证码",Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    // Step two asks for confirmation first. The dialog cannot be dismissed by
                    // touch or back, only by its buttons.
                    AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setTitle("提示").
                            setMessage("您确定要修改手机号吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String ncodes = putncode.getText().toString();
                                    String ph = putphone.getText().toString();
                                    if(!ph.equals("")){
                                        if(!ncodes.equals("")){
                                            // Both the code and the number must equal the values
                                            // recorded when the code was requested.
                                            if(ncodes.equals(ncode)&&ph.equals(nphone)){
                                                    AlterPhone(ph);
                                            }else{
                                                Toast.makeText(getContext(),"验证码不正确",Toast.LENGTH_SHORT).show();
                                            }
                                        }else{
                                            Toast.makeText(getContext(),"请输入验证码",Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(getContext(),"请输入新手机号",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
                break;
        }
    }
    /**
     * Requests a verification code for number. b = 0 sends edit "" for the current phone, and b =
     * 1 sends edit "yes" for a new phone. Any other b sends no edit key. The loading dialog stays
     * up until PostCodeString or PostNoString dismisses it.
     */
    public void getCode(String number,int b){
        new OkhttpUtils();
        customDialog = new CustomDialog(getContext());
        customDialog.show();
        JSONObject js4 =new JSONObject();
        try {
            js4.put("type",1);
            js4.put("phone",number);
            if(b==0){
                js4.put("edit","");
            }
            if(b==1){
                js4.put("edit","yes");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/getcode", js4, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                // A null context means the fragment has detached, so the reply is dropped before
                // any view is touched.
                if (getContext() == null) return;//页面已关闭
                PostCodeString(result,b);
            }
            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                PostNoString(e);
            }
        });
    }
    /**
     * Handles the code reply. On "200" it keeps the loading state off and stores "data" as code (b
     * = 0) or ncode (b = 1), then starts that button's countdown. The button stays disabled until
     * the countdown's onFinish. The "301", other-code and parse-failure branches all dismiss the
     * dialog, re-enable both buttons and show a message.
     */
    public void PostCodeString(String result,int b){
        try {
            //进行解析
            JSONObject object = new JSONObject(result);
            // This local variable holds the reply status and hides the field, which is why the
            // field is written through this.code.
            String code = object.get("code").toString();
            String msg = object.get("msg").toString();
            //判断
            if (code.equals("200")) {
                //加载界面
               customDialog.dismiss();
               Toast.makeText(getContext(),"验证码发送成功",Toast.LENGTH_SHORT).show();
               if(b==0){
                   this.code=object.get("data").toString();
                   time.start();
               }
                if(b==1){
                    this.ncode=object.get("data").toString();
                    ntime.start();
                }
            }
            else if(code.equals("301")){
                customDialog.dismiss();
                getcode.setClickable(true);
                getncode.setClickable(true);
                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
            }
            else{
                customDialog.dismiss();
                getcode.setClickable(true);
                getncode.setClickable(true);
                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e) {
            customDialog.dismiss();
            getcode.setClickable(true);
            getncode.setClickable(true);
            Toast.makeText(getContext(),"验证码发送失败",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Shared network-failure handler for both requests. It dismisses the loading dialog and
     * re-enables both code buttons.
     */
    public void PostNoString(Exception e){
        customDialog.dismiss();
        getcode.setClickable(true);
        getncode.setClickable(true);
        Log.i("失败：<<<<<<<<<<<<", "PostNoString: "+e);
        Toast.makeText(getContext(),"联网请求失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }
    /**
     * Posts the user id from preferences and the new number to "edit/resetPass". PostString or
     * PostNoString handles the reply.
     */
    public void AlterPhone(String number){
        new OkhttpUtils();
        customDialog = new CustomDialog(getContext());
        customDialog.show();
        //提交数据
        JSONObject js4 =new JSONObject();
        try {
            js4.put("id",mySharedPreferences.getID(getContext()));
            js4.put("phone",number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("edit/resetPass", js4, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                if (getContext() == null) return;//页面已关闭
                PostString(result,number);
            }
            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                PostNoString(e);
            }
        });
    }
    /**
     * On "200" it returns to step one, clears all three inputs, stores the new phone and
     * redisplays it from preferences. Other replies keep step two open with both code buttons
     * re-enabled.
     */
    public void PostString(String result,String putphones){
        try {
            //进行解析
            JSONObject object = new JSONObject(result);
            String code = object.get("code").toString();
            String msg = object.get("msg").toString();
            //判断
            if (code.equals("200")) {
                //加载界面
                customDialog.dismiss();
                isfirst=true;
                r1.setVisibility(View.VISIBLE);
                r2.setVisibility(View.GONE);
                sub.setText("下一步");
                Toast.makeText(getContext(),"手机号修改成功",Toast.LENGTH_SHORT).show();
                putphone.setText("");putncode.setText("");putcode.setText("");
                mySharedPreferences.setPhone(getContext(),putphones);
                phone.setText(mySharedPreferences.getPhone(getContext()));
                // time is non-null here, because step two is reached only after a successful
                // step-one request, which built it. Restarting it locks the step-one button for
                // another 60 s.
                time.start();
            }
            else if(code.equals("301")){
                customDialog.dismiss();
                getcode.setClickable(true);
                getncode.setClickable(true);
                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
            }
            else{
                customDialog.dismiss();
                getcode.setClickable(true);
                getncode.setClickable(true);
                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e) {
            customDialog.dismiss();
            getcode.setClickable(true);
            getncode.setClickable(true);
            Toast.makeText(getContext(),"手机号修改失败",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}

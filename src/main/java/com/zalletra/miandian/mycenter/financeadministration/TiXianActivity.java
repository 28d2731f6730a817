/*
 * Withdrawal screen: loads the account's withdrawable balance, fee percentage and bound WeChat,
 * Alipay and bank-card accounts from "common/getFinance", then lets the user enter an amount and
 * pick one payout channel. A TextWatcher on the amount field recomputes the fee and net labels on
 * every edit, and the "withdraw all" link fills the field with the balance. Submitting runs a
 * chain: the empty and minimum checks in onClick, a confirmation dialog, Decide for the balance
 * and binding checks, then AddWithdrawal, which posts the label texts to "edit/addWithdrawal" and
 * reloads the balance on success. KTXYE, SXF and the three binding flags are written by the load
 * callback and read by these later steps.
 */
package com.zalletra.miandian.mycenter.financeadministration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.squareup.picasso.Picasso;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.RoundImageView;
import com.zalletra.miandian.uitls.ScreenUitls;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TiXianActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView FanHui,LooK;
    /**
     * 0 means the balance is shown and 1 means it is masked; the eye icon flips it, and the load
     * callback reads it so a reload keeps the mask.
     */
    private int qLook=0;//记录开关
    /**
     * Numeric balance from the last successful load, read by Decide and the "withdraw all" button;
     * it stays 0 until a load succeeds.
     */
    private double KTXYE=0;//可提现余额
    /**
     * Fee as a percentage, not a fraction: a value of 0.6 means 0.6% of the entered amount.
     */
    private double SXF=0;//手续费
    private Button TiJiao;//提交
    private TextView QBTX,KTXJE,TXSXF,SJDZ,sxftext;//全部提现，可提现金额，提现手续费，实际到账
    private RefreshLayout refreshLayout;//刷新控件
    private CustomDialog dialog;//dialog
    private MySharedPreferences mySharedPreferences;
    private EditText TiXianJinE;//提现金额输入框
    private CheckBox ZFB,WX,YHK;
    /**
     * Each flag is set to true by the load callback when the matching account data is present;
     * Decide refuses a channel whose flag is still false.
     */
    private boolean boolean_ZFB=false,boolean_WX=false,boolean_YHK=false;//支付宝，微信，银行卡 是否绑定
    private RoundImageView ZFBhead,WXhead;//支付宝，微信头像
    private TextView ZFBName,WXName,YHKH;//支付宝,微信昵称,银行卡号
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_tixian);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
        // Must run before getFinancing, because the request callback writes to the views looked up
        // here.
        MyFindByID();
        getFinancing();//网络请求，获取自己账户信息
    }

    /*
    * 初始化
    * */
    public void MyFindByID(){
        sxftext=(TextView)findViewById(R.id.sxftext);
        ZFBhead=(RoundImageView)findViewById(R.id.m2_1);
        WXhead=(RoundImageView)findViewById(R.id.m1_1);
        ZFBName=(TextView)findViewById(R.id.zhifubao);
        WXName=(TextView)findViewById(R.id.weixin);
        YHKH=(TextView)findViewById(R.id.yinhangka);
        LooK=(ImageView)findViewById(R.id.caiwuguanli_look);
        // These listeners read views such as KTXJE and TiXianJinE that are assigned further down
        // this method; that works because they only run on a user tap, after the whole method has
        // finished.
        LooK.setOnClickListener(new View.OnClickListener() {//查看—^—
            @Override
            public void onClick(View view) {
                // Each tap switches between showing String.valueOf(KTXYE) and the fixed mask text.
                if (qLook==1){
                    qLook=0;
                    LooK.setImageResource(R.drawable.look);
                    KTXJE.setText(String.valueOf(KTXYE));
                }else if(qLook==0){
                    qLook=1;
                    LooK.setImageResource(R.drawable.nolook);
                    KTXJE.setText("****");
                }
            }
        });
        KTXJE=(TextView)findViewById(R.id.ktxje);
        FanHui=(ImageView)findViewById(R.id.tixian_fanhui);
        FanHui.setOnClickListener(this);
        TiJiao=(Button)findViewById(R.id.tixian_tijiao);
        TiJiao.setOnClickListener(this);
        QBTX=(TextView)findViewById(R.id.tixian_qbtx);
        QBTX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the text fires the TextWatcher first. For a balance above 50 the values
                // below then overwrite the watcher's.
                TiXianJinE.setText(String.valueOf(KTXYE));
                // At a balance of 50 or less, only the watcher's result stays: zeros and a toast
                // below 50, the fee figures at exactly 50.
                if (KTXYE>50){
                    // Reads back the text just set instead of using KTXYE directly; with SXF 0.6
                    // and a balance of 200 the fee is 0.006 * 200, about 1.2, and the net about
                    // 198.8, each passed through ScreenUitls.RetainTow.
                    double ye=Double.parseDouble(TiXianJinE.getText().toString());
                    double dou=ScreenUitls.RetainTow((SXF/100)*ye);
                    double dou_=ScreenUitls.RetainTow(ye-dou);
                    TXSXF.setText(String.valueOf(dou));
                    SJDZ.setText(String.valueOf(dou_));
                }
            }
        });
        SJDZ=(TextView)findViewById(R.id.tixian_shijidaozhang);
        TXSXF=(TextView)findViewById(R.id.tixian_shouxufei);
        TiXianJinE=(EditText)findViewById(R.id.tixian_je);
        TiXianJinE.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // An empty field, for example after a successful submit clears it, leaves the
                    // fee and net labels as they are.
                    if (!TiXianJinE.getText().toString().equals("")){
                        // The toast fires on every keystroke while the value is below 50, so
                        // typing "120" toasts after "1" and "12" and computes the fee only at
                        // "120"; text parseDouble rejects, such as a lone ".", throws into the
                        // catch below and leaves the labels unchanged.
                        if (Double.parseDouble(TiXianJinE.getText().toString())<50){
                            Toast.makeText(TiXianActivity.this,"不能小于最低提现金额",Toast.LENGTH_SHORT).show();
                            TXSXF.setText("0.0");
                            SJDZ.setText("0.0");
                        }else {
                            // Worked number: an amount of 100 with SXF 0.6 gives a fee of about
                            // 0.6 and a net of about 99.4, and these label texts are what
                            // AddWithdrawal later sends.
                            double dou=Double.parseDouble(TiXianJinE.getText().toString());
                            // Rounded here, like the "withdraw all" button.
                            double dou_ =ScreenUitls.RetainTow((SXF/100)*dou);
                            TXSXF.setText(String.valueOf(dou_));
                            SJDZ.setText(String.valueOf(ScreenUitls.RetainTow(dou-dou_)));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        ZFB=(CheckBox)findViewById(R.id.zhifubaoc);
        // Checking one channel unchecks the other two, so at most one is checked at a time; those
        // uncheck calls fire the sibling listeners with b false, which do nothing, so there is no
        // loop.
        ZFB.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b){
                WX.setChecked(false);
                YHK.setChecked(false);
            }
        });
        WX=(CheckBox)findViewById(R.id.weixinc);
        WX.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b){
                ZFB.setChecked(false);
                YHK.setChecked(false);
            }
        });
        YHK=(CheckBox)findViewById(R.id.yinhangkac);
        YHK.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b){
                ZFB.setChecked(false);
                WX.setChecked(false);
            }
        });
        refreshLayout=(RefreshLayout)findViewById(R.id.home_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // Pull-to-refresh reloads the same account data; getFinancing's callbacks call
        // finishRefresh to stop the header.
        refreshLayout.setOnRefreshListener(refreshLayout1 -> {
            dialog=new CustomDialog(TiXianActivity.this);
            getFinancing();//网络请求，获取自己账户信息
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tixian_fanhui://返回
                finish();
                break;
            case R.id.tixian_tijiao:
                // Submit requires non-empty text worth at least 50 by ScreenUitls.parseAmount;
                // only then does it show a confirmation quoting the current fee and net label
                // texts.
                if (!TiXianJinE.getText().toString().equals("")){
                    if (ScreenUitls.parseAmount(TiXianJinE.getText().toString())<50){
                        Toast.makeText(TiXianActivity.this,"不能小于最低提现金额",Toast.LENGTH_SHORT).show();
                    }else{
                        AlertDialog alertDialog = new AlertDialog.Builder(TiXianActivity.this)
                                .setTitle("提示")
                                .setMessage("提现金额："+TiXianJinE.getText().toString()+"\n手续费："+TXSXF.getText().toString()+"\n实际到账："+SJDZ.getText().toString()+"\n您确定提现吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    // Confirming passes control to Decide for the balance and
                                    // channel checks; the cancel button does nothing.
                                    public void onClick(DialogInterface dialog, int which) {
                                        Decide();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                        alertDialog.setCanceledOnTouchOutside(false);//在dialog以外不能取消dialog
                        alertDialog.setCancelable(false);//点击返回键不能取消dialog
                        alertDialog.show();
                    }
                }else{
                    Toast.makeText(TiXianActivity.this,"请输入提现金额",Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /*
    * 获取自己账户信息
    * */
    public void getFinancing(){
        // Each call shows a new CustomDialog that every callback branch dismisses; the body
        // carries the stored account id and account type.
        String url="common/getFinance";
        OkhttpUtils okhttpUtils=new OkhttpUtils();
        dialog=new CustomDialog(this);
        dialog.show();
        mySharedPreferences=new MySharedPreferences();
        String ID=mySharedPreferences.getAccountId(TiXianActivity.this);
        String type=mySharedPreferences.getAccountType(TiXianActivity.this);
        JSONObject json=new JSONObject();
        try {
            json.put("id",ID);
            json.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost(url, json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String json) {
                // Ends the refresh animation as successful whenever any response arrives, even one
                // with an error code.
                refreshLayout.finishRefresh(true);
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    String code=jsonObject.get("code").toString();
                    String msg=jsonObject.get("msg").toString();
                    if (code.equals("200")){
                        // getString and getJSONObject throw JSONException on a missing key; that
                        // lands in the catch below, which still dismisses the dialog, while labels
                        // set before the failing key keep their new values.
                        JSONObject jsonObject_data= (JSONObject) jsonObject.get("data");
                        // The label shows the raw server string unless masked, and KTXYE keeps the
                        // numeric value for comparisons.
                        KTXJE.setText(qLook==1?"****":jsonObject_data.getString("cashoutMoney"));
                        KTXYE=jsonObject_data.getDouble("cashoutMoney");
                        SXF=jsonObject_data.getDouble("brokerage");
                        sxftext.setText("3.提现时您选择的第三方账户(微信/支付宝)将被收取提现金额"+SXF+"%的手续费；");
                        // An empty string or a JSON null, which getString returns as the text
                        // "null", counts as not bound; a bound WeChat account shows its nickname
                        // and avatar and sets its flag.
                        if (jsonObject_data.getString("wxAppUser")!=null&&!jsonObject_data.getString("wxAppUser").equals("")&&!jsonObject_data.getString("wxAppUser").equals("null")){
                            JSONObject jsonObject_wxAppUser= (JSONObject) jsonObject_data.getJSONObject("wxAppUser");
                            WXName.setText(jsonObject_wxAppUser.getString("nickName"));
                            Picasso.with(TiXianActivity.this).load(jsonObject_wxAppUser.getString("avatar")).into(WXhead);
                            boolean_WX=true;
                        }
                        // Same test for the bank card; the encBankNo text is displayed exactly as
                        // received.
                        if (jsonObject_data.getString("encBankNo")!=null&&!jsonObject_data.getString("encBankNo").equals("")&&!jsonObject_data.getString("encBankNo").equals("null")){
                            YHKH.setText(jsonObject_data.getString("encBankNo"));
                            boolean_YHK=true;
                        }
                        if (jsonObject_data.getString("aliAppUser")!=null&&!jsonObject_data.getString("aliAppUser").equals("")&&!jsonObject_data.getString("aliAppUser").equals("null")){
                            JSONObject jsonObject_byzfb= (JSONObject) jsonObject_data.getJSONObject("aliAppUser");
                            ZFBName.setText(jsonObject_byzfb.getString("nickName"));
                            Picasso.with(TiXianActivity.this).load(jsonObject_byzfb.getString("avatar")).into(ZFBhead);
                            boolean_ZFB=true;
                        }
                        dialog.dismiss();
                    }else if (code.equals("301")){
                        dialog.dismiss();
                        Toast.makeText(TiXianActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }else if (code.equals("500")){
                        dialog.dismiss();
                        Toast.makeText(TiXianActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }else {
                        dialog.dismiss();
                        Toast.makeText(TiXianActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(TiXianActivity.this,"请求失败" , Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void No(Exception exception) {
                // On a network failure the refresh header ends as failed and KTXYE, SXF and the
                // labels keep their previous values.
                refreshLayout.finishRefresh(false);
                dialog.dismiss();
                Toast.makeText(TiXianActivity.this,"联网请求失败" , Toast.LENGTH_SHORT).show();
            }
        });
    }
    /*
    * 提交之前的判断
    * */
    public void Decide(){
        // The amount already passed the minimum of 50 in onClick; here it must not exceed KTXYE,
        // so 120 against a balance of 100 is refused.
        if (Double.parseDouble(TiXianJinE.getText().toString())>KTXYE){
            Toast.makeText(this,"可提现金额不足",Toast.LENGTH_SHORT).show();
        }else{
            // Channel codes sent to the server: WeChat "1", Alipay "2", bank card "3", the same
            // codes the record filter screen stores.
            if (ZFB.isChecked()){
                if (boolean_ZFB){
                    AddWithdrawal("2");
                }else{
                    Toast.makeText(this,"支付宝未绑定",Toast.LENGTH_SHORT).show();
                }
            }else if(WX.isChecked()){
                if (boolean_WX){
                    AddWithdrawal("1");
                }else{
                    Toast.makeText(this,"微信未绑定",Toast.LENGTH_SHORT).show();
                }
            }else if(YHK.isChecked()){
                if (boolean_YHK){
                    AddWithdrawal("3");
                }else{
                    Toast.makeText(this,"银行卡未绑定",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this,"请选择提现方式",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
    * 提交
    * */
    public void AddWithdrawal(String type_){
        // Sends the amount text as typed plus the fee and net exactly as shown in the labels, so
        // they are whatever the TextWatcher or the "withdraw all" button last wrote.
        String url="edit/addWithdrawal";
        OkhttpUtils okhttpUtils=new OkhttpUtils();
        dialog=new CustomDialog(this);
        dialog.show();
        mySharedPreferences=new MySharedPreferences();
        JSONObject json=new JSONObject();
        try {
            // getID and getAccountId are read separately and sent as id and accountId alongside
            // the account type.
            String ID=mySharedPreferences.getID(TiXianActivity.this);
            String accountId=mySharedPreferences.getAccountId(TiXianActivity.this);
            String accountType=mySharedPreferences.getAccountType(TiXianActivity.this);
            json.put("id",ID);
            json.put("accountId",accountId);
            json.put("accountType",accountType);
            json.put("applyAmount",TiXianJinE.getText().toString());
            json.put("amount",SJDZ.getText().toString());
            json.put("poundage",TXSXF.getText().toString());
            json.put("type",type_);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost(url, json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String json) {
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    String code=jsonObject.get("code").toString();
                    String msg=jsonObject.get("msg").toString();
                    if (code.equals("200")){
                        // Clearing the field fires the TextWatcher with empty text, which it
                        // ignores, so the labels are blanked here explicitly; getFinancing then
                        // reloads the balance and bindings.
                        TiXianJinE.setText("");
                        TXSXF.setText("");
                        SJDZ.setText("");
                        dialog.dismiss();
                        getFinancing();//网络请求，获取自己账户信息
                        Toast.makeText(TiXianActivity.this,"提现申请提交成功",Toast.LENGTH_SHORT).show();
                    }else{
                        dialog.dismiss();
                        Toast.makeText(TiXianActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(TiXianActivity.this,"请求失败" , Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void No(Exception exception) {
                // A network failure only dismisses the dialog and toasts; the entered amount and
                // labels stay for another try.
                dialog.dismiss();
                Toast.makeText(TiXianActivity.this,"联网请求失败" , Toast.LENGTH_SHORT).show();
                exception.printStackTrace();
            }
        });

    }

}

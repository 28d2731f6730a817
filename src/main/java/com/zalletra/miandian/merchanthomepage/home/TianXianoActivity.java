/*
 * Runs the merchant withdrawal screen: it loads the withdrawable balance, the fee percentage and
 * any bound WeChat, Alipay or bank card account from common/getFinance, then computes the fee and
 * net amount live as the user types an amount. onCreate wires the views through MyFindByID and
 * calls getFinancing. The submit button goes through onClick's checks and a confirmation dialog to
 * Decide, which picks the payout method and calls AddWithdrawal; a successful submission calls
 * getFinancing again. KTXYE, SXF and the boolean_* flags are set by getFinancing and read by the
 * fee code and Decide. The dialog field holds the current progress dialog, which the network
 * callbacks dismiss.
 */
package com.zalletra.miandian.merchanthomepage.home;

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

public class TianXianoActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView FanHui,LooK;
    private Button TiJiao;
    private TextView KTXJE,QBTX,SJDZ,TXSXF,WXName,ZFBName,YHKH,sxftext;
    private EditText TiXianJinE;
    private RoundImageView WXhead,ZFBhead;
    private CheckBox ZFB,WX,YHK;
    private RefreshLayout refreshLayout;
    /**
     * 0 shows the balance and 1 masks it as "****". Both the eye toggle and getFinancing read
     * this, so a reload keeps the masked state.
     */
    private int qLook=0;
    /**
     * KTXYE is the withdrawable balance and SXF is the fee as a percentage. Both are replaced on
     * each successful getFinancing reply. Until the first reply they stay 0.00, so any fee
     * computed before then is 0.
     */
    private double KTXYE=0.00,SXF=0.00;
    /**
     * Each flag is true only when the last successful getFinancing reply had that kind of account
     * bound. All three are reset to false first, so an account that was unbound since the last
     * load loses its flag. Decide reads them.
     */
    private boolean boolean_ZFB=false,boolean_WX=false,boolean_YHK=false;
    /**
     * Each request replaces this with a new progress dialog, and the callbacks dismiss whatever it
     * holds when they run.
     */
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//隐藏ActionBar;
        setContentView(R.layout.activity_tianxiano);

        StatusBarUtil.setColorNoTranslucent(this,
                getResources().getColor(R.color.orange ,getTheme()));

        // MyFindByID must run before getFinancing, because the request callbacks write into the
        // views it looks up.
        MyFindByID();
        getFinancing();
    }
    /**
     * 控件定义；
     * */
    public void MyFindByID(){
        sxftext=(TextView)findViewById(R.id.sxftext);
        ZFBhead=(RoundImageView)findViewById(R.id.m2_1);
        WXhead=(RoundImageView)findViewById(R.id.m1_1);
        ZFBName=(TextView)findViewById(R.id.zhifubao);
        WXName=(TextView)findViewById(R.id.weixin);
        YHKH=(TextView)findViewById(R.id.yinhangka);

        LooK=(ImageView)findViewById(R.id.caiwuguanli_look);
        LooK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state. For example, with qLook 0 a tap sets it to 1 and shows
                // "****". The next tap sets it back to 0 and shows KTXYE again, taken from the
                // stored double rather than from the server string.
                if (qLook==1) {
                    qLook=0;
                    LooK.setImageResource(R.drawable.look);
                    KTXJE.setText(String.valueOf(KTXYE));
                }
                else if (qLook==0) {
                    qLook=1;
                    LooK.setImageResource(R.drawable.nolook);
                    KTXJE.setText("****");
                }
            }
        });
        // This is looked up after the eye listener is attached. The listener only reads it on a
        // click, so by then it has been assigned.
        KTXJE=(TextView)findViewById(R.id.ktxje);

        FanHui=(ImageView)findViewById(R.id.tixian_fanhui);
        FanHui.setOnClickListener(this);
        TiJiao=(Button)findViewById(R.id.tixian_tijiao);
        TiJiao.setOnClickListener(this);

        QBTX=(TextView)findViewById(R.id.tixian_qbtx);
        QBTX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This setText fires the TextWatcher first, so the minimum check and the fee
                // calculation run before the branch below.
                TiXianJinE.setText(String.valueOf(KTXYE));
                // When KTXYE is exactly 50, the watcher has already filled in the fee and net
                // amount. Below 50, the watcher has shown the minimum-amount toast and zeros, so
                // this branch is skipped in both cases.
                if (KTXYE>50.00){
                    double Money = Double.parseDouble(TiXianJinE.getText().toString());
                    double sxf=ScreenUitls.RetainTow(Money*(SXF/100));
                    double sj=ScreenUitls.RetainTow(Money-sxf);
                    TXSXF.setText(String.valueOf(sxf));
                    SJDZ.setText(String.valueOf(sj));
                }
            }
        });
        SJDZ=(TextView)findViewById(R.id.tixian_shijidaozhang);
        TXSXF=(TextView)findViewById(R.id.tixian_shouxufei);
       TiXianJinE=(EditText)findViewById(R.id.tixian_je);
        TiXianJinE.addTextChangedListener(new TextWatcher() {  //这里用到的是通过TextWatcher监听输入框值的变化；
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text, such as after a successful submission clears the field, is skipped,
                // so clearing the field shows no toast.
                if (!TiXianJinE.getText().toString().equals("")) {
                    double input;
                    try {
                        input = Double.parseDouble(TiXianJinE.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // 50.00 is the minimum withdrawal. Below it, the fee and net amount are forced
                    // to 0.0, and those are the values the confirmation dialog would show.
                    if (input < 50.00) {
                        Toast.makeText(TianXianoActivity.this,"不能小于最低提现金额",Toast.LENGTH_SHORT).show();
                        TXSXF.setText("0.0");
                        SJDZ.setText("0.0");
                    } else {
                        // Worked example: with an amount of 200 and SXF 0.6, the fee is 200 *
                        // 0.006 = 1.2 and the net amount is 198.8. Each value is passed through
                        // ScreenUitls.RetainTow before display.
                        double Money = Double.parseDouble(TiXianJinE.getText().toString());
                        // Rounded here, like the full-amount button.
                        double sxf=ScreenUitls.RetainTow(Money*(SXF/100));
                        double sj=ScreenUitls.RetainTow(Money-sxf);
                        TXSXF.setText(String.valueOf(sxf));
                        SJDZ.setText(String.valueOf(sj));
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ZFB=(CheckBox)findViewById(R.id.zhifubaoc);
        // Checking one box unchecks the other two. Their listeners then fire with isChecked false
        // and do nothing, so the updates do not loop.
        ZFB.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                WX.setChecked(false);
                YHK.setChecked(false);
            }
        });
        WX=(CheckBox)findViewById(R.id.weixinc);
        WX.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                ZFB.setChecked(false);
                YHK.setChecked(false);
            }
        });
        YHK=(CheckBox)findViewById(R.id.yinhangkac);
        YHK.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                ZFB.setChecked(false);
                WX.setChecked(false);
            }
        });

        refreshLayout=(RefreshLayout)findViewById(R.id.home_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // Pull-to-refresh reloads the account data. getFinancing's callbacks end the refresh
        // animation through finishRefresh.
        refreshLayout.setOnRefreshListener((layout) -> {
            dialog = new CustomDialog(this);
            getFinancing();
        });

    }
    /**
     *左上角返回键点击事件和提现按钮点击事件实现；
     */
    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.tixian_fanhui://点击退出提现界面；
                finish();
                break;
            case R.id.tixian_tijiao://点击申请提现；
                if (TiXianJinE.getText().toString().equals("")) {//当提现金额为空时提醒输入不能为空；
                    Toast.makeText(TianXianoActivity.this,"请输入提现金额",Toast.LENGTH_SHORT).show();
                }
                else {
                    // Once the empty and minimum checks pass, the dialog shows the fee and net
                    // amount text already produced by the TextWatcher. Those strings are what the
                    // user agrees to and what AddWithdrawal sends.
                    if (ScreenUitls.parseAmount(TiXianJinE.getText().toString())<50.00){//当输入的提现金额低于50时提醒最低提现金额为50；
                        Toast.makeText(TianXianoActivity.this,"不能小于最低提现金额",Toast.LENGTH_SHORT).show();
                }else {
                        AlertDialog alertDialog = new AlertDialog.Builder(TianXianoActivity.this)
                                .setTitle("提示")
                                .setMessage("提现金额："+TiXianJinE.getText().toString()+
                                "\n手续费："+TXSXF.getText().toString()+
                                "\n实际到账："+SJDZ.getText().toString()+
                                "\n您确定提现吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Decide();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create();
                        // Together, these two settings force the user to choose between 确定 and 取消.
                        // Only 确定 leads on to Decide.
                        alertDialog.setCanceledOnTouchOutside(false); //设置点击屏幕Dialog不消失
                        alertDialog.setCancelable(false);//设置返回键不关闭Dialog
                        alertDialog.show();
                    }
                }
                break;
        }
    }
/**
 *获取用户账户信息；
 * */
    public void getFinancing() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);dialog.show();
        mySharedPreferences=new MySharedPreferences();
        // The account id and type stored in MySharedPreferences identify whose finances are
        // fetched and are sent as the JSON body.
        String id=mySharedPreferences.getAccountId(this);
        String type=mySharedPreferences.getAccountType(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",id);
            jsonObject.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url="common/getFinance";
        okhttpUtils.httpAppPost(url, jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                // finishRefresh runs on every reply, including the first load, when no pull
                // gesture started a refresh.
                refreshLayout.finishRefresh(true);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.get("code").toString();
                    String msg = jsonObject.get("msg").toString();
                    // Only "200" updates the screen. Every other code, including 301 and 500,
                    // dismisses the dialog and shows the server's msg; 301 and 500 are handled
                    // exactly like the final else.
                    if (code.equals("200")) {
                        JSONObject data = (JSONObject) jsonObject.get("data");
                        // The label shows the server's string form, while KTXYE stores the parsed
                        // double that the fee code and Decide use.
                        KTXJE.setText(qLook==1 ? "****" : data.getString("cashoutMoney"));
                        KTXYE=data.getDouble("cashoutMoney");
                        SXF=data.getDouble("brokerage");
                        sxftext.setText("3.提现时您选择的第三方账户(微信/支付宝)将被收取提现金额"+SXF+"%的手续费；");
                        boolean_WX=false;
                        boolean_YHK=false;
                        boolean_ZFB=false;
                        // org.json's getString returns "null" for a JSON null and throws
                        // JSONException when the key is absent. A missing key therefore lands in
                        // the catch below with the "请求失败" toast. These checks treat null, "" and
                        // "null" as "not bound".
                        if (data.getString("wxAppUser")!=null&&!data.getString("wxAppUser").equals("")&&!data.getString("wxAppUser").equals("null")) {
                            JSONObject data1 = data.getJSONObject("wxAppUser");
                            WXName.setText(data1.getString("nickName"));
                            // Picasso loads the avatar URL asynchronously into the RoundImageView,
                            // so the image may appear after the dialog closes.
                            Picasso.with(TianXianoActivity.this).load(data1.getString("avatar")).into(WXhead);
                            boolean_WX=true;
                        }
                        if (data.getString("encBankNo")!=null&&!data.getString("encBankNo").equals("")&&!data.getString("encBankNo").equals("null")) {
                            YHKH.setText(data.getString("encBankNo"));
                            boolean_YHK=true;
                        }
                        if (data.getString("aliAppUser")!=null&&!data.getString("aliAppUser").equals("")&&!data.getString("aliAppUser").equals("null")) {
                            JSONObject data2 = data.getJSONObject("aliAppUser");
                            ZFBName.setText(data2.getString("nickName"));
                            Picasso.with(TianXianoActivity.this).load(data2.getString("avatar")).into(ZFBhead);
                            boolean_ZFB=true;
                        }
                        // The dialog is dismissed only after every field has been applied. If a
                        // getString throws partway through, the catch dismisses it instead, and
                        // the fields set so far remain.
                        dialog.dismiss();
                     }
                    else if(code.equals("301")){
                        dialog.dismiss();
                        Toast.makeText(TianXianoActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    else if(code.equals("500")){
                        dialog.dismiss();
                        Toast.makeText(TianXianoActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    else{
                        dialog.dismiss();
                        Toast.makeText(TianXianoActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(TianXianoActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            @Override
            public void No(Exception e) {
                // finishRefresh(false) marks the pull refresh as failed. The balance, fee and
                // bound flags keep their previous values.
                refreshLayout.finishRefresh(false);
                dialog.dismiss();
                Toast.makeText(TianXianoActivity.this, "联网请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     *判断三种提现方式和可提现金额的正误；
     * */
    public void Decide(){
        // Decide is reached only after onClick's empty and minimum checks. It compares against
        // KTXYE from the last load, so a balance change on the server since then is not seen here.
        if (Double.parseDouble(TiXianJinE.getText().toString())>KTXYE){//当输入的提现金额大于可提现金额时显示可提现金额不足；
            Toast.makeText(TianXianoActivity.this,"可提现金额不足",Toast.LENGTH_SHORT).show();
        }
        else {
            // The way codes sent are "2" for ZFB, "1" for WX and "3" for YHK. The boxes are tested
            // in that order, and their listeners keep at most one of them checked through user
            // taps.
            if (ZFB.isChecked()==true){
                if (boolean_ZFB==true){
                    AddWithdrawal("2");
                }
                else {
                    Toast.makeText(TianXianoActivity.this,"支付宝未绑定",Toast.LENGTH_SHORT).show();
                }
            }
            else if (WX.isChecked()==true){
                if (boolean_WX==true){
                    AddWithdrawal("1");
                }
                else {
                    Toast.makeText(TianXianoActivity.this,"微信未绑定",Toast.LENGTH_SHORT).show();
                }
            }
            else if (YHK.isChecked()==true){
                if (boolean_YHK==true){
                    AddWithdrawal("3");
                }
                else {
                    Toast.makeText(TianXianoActivity.this,"银行卡未绑定",Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(TianXianoActivity.this,"请选择提现方式",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     *提现接口；
     * */
    public void AddWithdrawal(String way) {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        mySharedPreferences=new MySharedPreferences();
        JSONObject jsonObject = new JSONObject();
        try {
            // applyAmount is the raw input text. amount and poundage are the SJDZ and TXSXF
            // strings as displayed, not recomputed here.
            jsonObject.put("id",mySharedPreferences.getID(this));
            jsonObject.put("accountId",mySharedPreferences.getAccountId(this));
            jsonObject.put("accountType",mySharedPreferences.getAccountType(this));
            jsonObject.put("applyAmount",TiXianJinE.getText().toString());
            jsonObject.put("amount",SJDZ.getText().toString());
            jsonObject.put("poundage",TXSXF.getText().toString());
            jsonObject.put("type",way);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "edit/addWithdrawal";
        okhttpUtils.httpAppPost(url, jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                     String code = jsonObject.get("code").toString();
                     String msg = jsonObject.get("msg").toString();
                    // Clearing the input calls the TextWatcher, which skips empty text. The dialog
                    // is dismissed before getFinancing, because getFinancing puts a new dialog in
                    // the shared field and a later dismiss here would close that one instead.
                    if (code.equals("200")){
                        TiXianJinE.setText("");
                        TXSXF.setText("");
                        SJDZ.setText("");
                        dialog.dismiss();
                        getFinancing();
                        Toast.makeText(TianXianoActivity.this,"提现申请提交成功",Toast.LENGTH_SHORT).show();
                    }else {
                        dialog.dismiss();
                        Toast.makeText(TianXianoActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(TianXianoActivity.this,"请求失败",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void No(Exception e) {
                // On a network failure nothing is cleared or reloaded, so the entered amount and
                // computed fee stay on screen.
                dialog.dismiss();
                Toast.makeText(TianXianoActivity.this,"联网请求失败",Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        });
    }
}

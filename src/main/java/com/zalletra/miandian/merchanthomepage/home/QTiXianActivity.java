/*
 * Shows a merchant's balance figures and bound payout accounts, loaded by getFinancing from
 * common/getFinance on create, on pull-to-refresh and after each binding flow returns. The six
 * amount TextViews are mirrored in string fields, so the eye toggle (qLook) can mask them with
 * "****" and later restore them without a new request. getFinancing re-applies the mask when it
 * refreshes while hidden. Each of the three binding flows (WeChat, Alipay, bank card) first passes
 * a PhoneVerifyDialog. The Alipay flow chains getAuthTask, the SDK's authV2 on a worker thread,
 * mHandler on the main thread, and then putAuthTask.
 */
package com.zalletra.miandian.merchanthomepage.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.alipay.sdk.app.AuthTask;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.AuthResult;
import com.zalletra.miandian.uitls.BindBankCardActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.PhoneVerifyDialog;
import com.zalletra.miandian.uitls.RoundImageView;
import com.zalletra.miandian.uitls.StatusBarUtil;
import com.zalletra.miandian.wxapi.AppLocalReceiver;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QTiXianActivity extends AppCompatActivity implements View.OnClickListener {

    private Button QuTiXian;
    private TextView ktxje,wczje,ytxje,txzje,ydjje,yff;
    private ImageView FanHui;
    private ImageView LooK;
    private TextView TXJL;
    private CardView caiwuguanli_r5;
    private RefreshLayout refreshLayout;
    /**
     * Holds the most recently created loading dialog, replaced with a new CustomDialog by every
     * request method; callbacks dismiss through this field, so they act on the latest one
     * assigned.
     */
    CustomDialog dialog;

    /**
     * Name and binding-label views for the three payout accounts. getFinancing switches a binding
     * label to the change-binding caption once it finds that account bound, and otherwise leaves
     * the label's current text.
     */
    private TextView WXName;
    private TextView WXBD;
    private TextView ZFBName;
    private TextView ZFBBD;
    private TextView YHKH;
    private TextView YHKBD;

    private RoundImageView WXhead;//微信头像
    private RoundImageView ZFBhead;//支付宝头像

    /**
     * These six strings are plain-text copies of the amounts, written by getFinancing and read
     * back when the mask is turned off. They start at "0.0", so unmasking before the first
     * successful fetch shows zeros.
     */
    private String KTXYE = "0.0";//可提现金额
    private String WCZJE = "0.0";//未出账金额
    private String YTXJE = "0.0";//已提现金额
    private String TXZJE = "0.0";//提现中金额
    private String YDJJE = "0.0";//已冻结金额
    private String YFF = "0.0";//预扣费

    /**
     * Only 0 and 1 are ever assigned. onClick flips between them, and getFinancing checks for 1 to
     * re-mask freshly loaded values.
     */
    private int qLook = 0;//0表示显示，1表示隐藏

    //微信提现
    private IWXAPI api;//通信桥梁

    /**
     * Recreated in putAuthTask and getFinancing just before reading the account id and type sent
     * with each request.
     */
    private MySharedPreferences mySharedPreferences;

    // 支付宝提现
    private static final int SDK_AUTH_FLAG = 2;
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Built during construction on the main thread, so the no-argument Handler delivers to the
     * main looper. This is how the Alipay result produced on the worker thread in getAuthTask
     * reaches Toasts and putAuthTask.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    // The cast relies on getAuthTask being the only sender of SDK_AUTH_FLAG, and
                    // it always stores the Map returned by authV2 in msg.obj.
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(QTiXianActivity.this, QTiXianActivity.this.getString(R.string.auth_success), Toast.LENGTH_SHORT).show();
                        // On success, the auth code and user id go to putAuthTask, which binds
                        // them on the server; a failure ends the Alipay flow with only a toast.
                        putAuthTask(authResult);
                    } else {
                        Toast.makeText(QTiXianActivity.this, QTiXianActivity.this.getString(R.string.auth_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden before setContentView; the layout provides its own back control
        // (caiwuguanli_fanhui).
        getSupportActionBar().hide();

        // 创建微信API实例
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",false);

        setContentView(R.layout.activity_qtixiano);

        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.orange,getTheme()));//动态改变状态栏

        // Views must be looked up before getFinancing, whose callbacks write to them and call
        // finishRefresh on refreshLayout.
        MyFindByID();

        getFinancing();
    }

    /**
     * Binds all views and registers this activity as the click listener for every clickable one.
     * The name, avatar and bank-number views are display-only and get their text from
     * getFinancing.
     */
    public void MyFindByID(){
        ZFBhead = findViewById(R.id.m2_1);
        WXhead = findViewById(R.id.m1_1);

        ZFBName = findViewById(R.id.zhifubao);
        WXName = findViewById(R.id.weixin);

        YHKH = findViewById(R.id.yinhangka);

        WXBD = findViewById(R.id.wxgh);
        WXBD.setOnClickListener(this);

        ZFBBD = findViewById(R.id.zfbgh);
        ZFBBD.setOnClickListener(this);

        YHKBD = findViewById(R.id.yhkgh);
        YHKBD.setOnClickListener(this);

        ktxje = findViewById(R.id.ktxje);
        wczje = findViewById(R.id.wczje);
        ytxje = findViewById(R.id.ytxje);
        txzje = findViewById(R.id.txzje);
        ydjje = findViewById(R.id.ydjje);
        yff = findViewById(R.id.yff);

        caiwuguanli_r5 = findViewById(R.id.caiwuguanli_r5);
        caiwuguanli_r5.setOnClickListener(this);
        TXJL = findViewById(R.id.caiwuguanli_tixianjilu);
        TXJL.setOnClickListener(this);
        FanHui = findViewById(R.id.caiwuguanli_fanhui);
        FanHui.setOnClickListener(this);
        LooK = findViewById(R.id.caiwuguanli_look);
        LooK.setOnClickListener(this);
        QuTiXian = findViewById(R.id.caiwuguanli_qtxButton);
        QuTiXian.setOnClickListener(this);
        refreshLayout = findViewById(R.id.home_smartRefreshLayout);
        // 设置 Header 为经典风格
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // Pull-to-refresh reloads everything through getFinancing, which calls finishRefresh on
        // every response path and on network failure, so the header always stops.
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            dialog = new CustomDialog(this);
            getFinancing();
        });


    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The three binding cases act only when PhoneVerifyDialog reports
        // true, and otherwise toast a cancel notice.
        switch (v.getId()){
            case R.id.wxgh://微信绑定
                new PhoneVerifyDialog(this, obopen -> {
                    if(obopen){
                        dialog = new CustomDialog(this);
                        dialog.show();
                        // The SendAuth request hands off to WeChat, and the reply is not returned
                        // here.
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
                        req.state = "none";
                        api.sendReq(req);
                        // The reply is awaited through an AppLocalReceiver constructed with this
                        // class's name. When it fires, the dialog shown above is dismissed and
                        // getFinancing reloads, so the new WeChat name and avatar appear.
                        new AppLocalReceiver(this, QTiXianActivity.class.getName(), QTiXianActivity.class.getName())
                                .setOnReceiverListener(new AppLocalReceiver.OnReceiverListener() {
                                    @Override
                                    public void receiver(String action, Bundle extras) {
                                        dialog.dismiss();
                                        getFinancing();
                                    }
                                });
                    }else{
                        Toast.makeText(this,"取消验证",Toast.LENGTH_SHORT).show();
                    }
                }).show();
                break;
            case R.id.zfbgh://支付宝绑定
                new PhoneVerifyDialog(this, obopen -> {
                    if(obopen){
                        getAuthTask();
                    }else{
                        Toast.makeText(this,"取消验证",Toast.LENGTH_SHORT).show();
                    }
                }).show();
                break;
            case R.id.yhkgh://银行卡绑定
                new PhoneVerifyDialog(this, obopen -> {
                    if(obopen){
                        // Request code 8888 is matched in onActivityResult, which ignores
                        // resultCode. So even backing out of the bind screen without binding
                        // triggers a reload.
                        Intent intent = new Intent(this, BindBankCardActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("color","1");
                        intent.putExtra("result",bundle);
                        startActivityForResult(intent,8888);
                    }else{
                        Toast.makeText(this,"取消验证",Toast.LENGTH_SHORT).show();
                    }
                }).show();
                break;
            // Masking only changes the TextViews; the cached strings keep the real values.
            // Example: with qLook 0 and ktxje showing 12.50, a tap sets qLook 1 and shows "****";
            // a second tap restores 12.50 from KTXYE.
            case R.id.caiwuguanli_look:
                if(qLook == 1){
                    qLook = 0;
                    LooK.setImageResource(R.drawable.look);
                    ktxje.setText(KTXYE);
                    wczje.setText(WCZJE);
                    ytxje.setText(YTXJE);
                    txzje.setText(TXZJE);
                    ydjje.setText(YDJJE);
                    yff.setText(YFF);
                }else if(qLook ==0){
                    qLook = 1;
                    LooK.setImageResource(R.drawable.nolook);
                    ktxje.setText("****");
                    wczje.setText("****");
                    ytxje.setText("****");
                    txzje.setText("****");
                    ydjje.setText("****");
                    yff.setText("****");
                }
                break;
            // Opens the record screens or the withdrawal screen with plain startActivity, so
            // returning from them does not reload the figures here.
            case R.id.caiwuguanli_r5:
                Intent intent = new Intent(this, YuFuFeiRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.caiwuguanli_tixianjilu:
                Intent intent2 = new Intent(this, TiXianoJiluActivity.class);
                startActivity(intent2);
                break;
            case R.id.caiwuguanli_fanhui:
                finish();
                break;
            case R.id.caiwuguanli_qtxButton://提现
                Intent intentqtx = new Intent(this, TianXianoActivity.class);
                startActivity(intentqtx);
                break;
        }
    }


    /**
     * First step of Alipay binding. It fetches the auth info string from aliPay/getAuthInfo, then
     * runs authV2 on a new thread, and the result map comes back through mHandler with
     * SDK_AUTH_FLAG.
     */
    public void getAuthTask(){

        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();

        JSONObject params = new JSONObject();
        try {
            params.put("zfb","zfb");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("aliPay/getAuthInfo", params, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String postResult)  {
                try {
                    JSONObject jsonObject = new JSONObject(postResult);
                    String code = jsonObject.get("code").toString();
                    String msg = jsonObject.get("msg").toString();
                    // Only code 200 continues. 301, 500 and any other code are all handled the
                    // same way: dismiss the dialog and toast the server's msg.
                    if (code.equals("200")) {
                        // The data field is passed unchanged to authV2 as its info string; a
                        // missing data key throws and lands in the catch.
                        String info = jsonObject.getString("data");

                        Runnable authRunnable = () -> {
                            // 构造AuthTask 对象
                            AuthTask authTask = new AuthTask(QTiXianActivity.this);
                            // 调用授权接口，获取授权结果
                            Map<String, String> result = authTask.authV2(info, true);

                            Message msg1 = new Message();
                            msg1.what = SDK_AUTH_FLAG;
                            msg1.obj = result;
                            mHandler.sendMessage(msg1);
                        };
                        // 必须异步调用
                        Thread authThread = new Thread(authRunnable);
                        authThread.start();

                        // The dialog closes as soon as the thread starts, before authorization
                        // finishes; putAuthTask opens a new one when the result arrives.
                        dialog.dismiss();

                    }else if(code.equals("301")){
                        dialog.dismiss();
                        Toast.makeText(QTiXianActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }else if(code.equals("500")){
                        dialog.dismiss();
                        Toast.makeText(QTiXianActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }else {
                        dialog.dismiss();
                        Toast.makeText(QTiXianActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON or lacks code, msg or data, since get and
                    // getString throw on a missing key.
                    dialog.dismiss();
                    Toast.makeText(QTiXianActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            @Override
            public void No(Exception exception) {
                dialog.dismiss();
                Toast.makeText(QTiXianActivity.this, "联网请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Second step of Alipay binding. It sends the stored account id and type, together with the
     * auth code and user id from the SDK, to aliPay/bindAliUser. Code 200 triggers getFinancing,
     * so the Alipay name and avatar appear.
     */
    public void putAuthTask(AuthResult authResult){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        String id = mySharedPreferences.getAccountId(this);
        String type = mySharedPreferences.getAccountType(this);

        JSONObject params = new JSONObject();
        try {
            params.put("id",id);
            params.put("type",type);
            params.put("authCode",authResult.getAuthCode());
            params.put("user_id",authResult.getUserId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("aliPay/bindAliUser", params, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String postResult)  {
                try {
                    JSONObject jsonObject = new JSONObject(postResult);
                    String code = jsonObject.get("code").toString();
                    String msg = jsonObject.get("msg").toString();
                    if (code.equals("200")) {
                        dialog.dismiss();
                        getFinancing();
                    }else if(code.equals("301")){
                        dialog.dismiss();
                        Toast.makeText(QTiXianActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }else if(code.equals("500")){
                        dialog.dismiss();
                        Toast.makeText(QTiXianActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }else {
                        dialog.dismiss();
                        Toast.makeText(QTiXianActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(QTiXianActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            @Override
            public void No(Exception exception) {
                dialog.dismiss();
                Toast.makeText(QTiXianActivity.this, "联网请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads figures and bindings for the stored account id and type. It is called from onCreate,
     * pull-to-refresh, the WeChat receiver, a successful Alipay bind and onActivityResult.
     */
    public void getFinancing(){

        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        String id = mySharedPreferences.getAccountId(this);
        String type = mySharedPreferences.getAccountType(this);
        JSONObject params = new JSONObject();
        try {
            params.put("id",id);
            params.put("type",type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/getFinance", params, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String postResult)  {
                // Runs before parsing, so the refresh header stops even when the body fails to
                // parse.
                refreshLayout.finishRefresh(true);
                try {
                    JSONObject jsonObject = new JSONObject(postResult);
                    String code = jsonObject.get("code").toString();
                    String msg = jsonObject.get("msg").toString();
                    if (code.equals("200")) {
                        JSONObject jsonObject1 = (JSONObject)jsonObject.get("data");
                        ktxje.setText(jsonObject1.getString("cashoutMoney"));
                        wczje.setText(jsonObject1.getString("uncollected"));
                        // BigDecimal.valueOf goes through each double's shortest string form, so
                        // the printed difference has no binary rounding residue. Example: income
                        // 100.3 and cashoutMoney 20.1 give 80.2.
                        BigDecimal dytxdsktx = BigDecimal.valueOf(jsonObject1.getDouble("income")).subtract(BigDecimal.valueOf(jsonObject1.getDouble("cashoutMoney")));
                        ytxje.setText(dytxdsktx.toPlainString());//总收入减去可提现金额
                        txzje.setText(jsonObject1.getString("withdrawaling"));
                        ydjje.setText(jsonObject1.getString("frozenMoney"));
                        yff.setText(jsonObject1.getString("preCost"));

                        // These are read back from the TextViews so the cache holds exactly the
                        // text just set.
                        KTXYE = ktxje.getText().toString();
                        WCZJE = wczje.getText().toString();
                        YTXJE = ytxje.getText().toString();
                        TXZJE = txzje.getText().toString();
                        YDJJE = ydjje.getText().toString();
                        YFF = yff.getText().toString();
                        // With the mask on, fresh values reach only the cache and the views are
                        // re-masked, so a refresh never reveals hidden amounts.
                        if (qLook == 1) {
                            for (TextView tv : new TextView[]{ktxje, wczje, ytxje, txzje, ydjje, yff}) {
                                tv.setText("****");
                            }
                        }

                        // Each binding block updates views only when its field is neither empty
                        // nor the text "null" (how getString renders a JSON null). An absent key
                        // throws into the catch, and in that case the dialog is still dismissed
                        // there.
                        if (!jsonObject1.getString("wxAppUser").equals("") &&jsonObject1.getString("wxAppUser") != null&& !jsonObject1.getString("wxAppUser").equals("null")) {
                            // getJSONObject requires the field to be a JSON object; a plain string
                            // value throws and is caught below.
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("wxAppUser");
                            WXName.setText(jsonObject2.getString("nickName"));//微信名称
                            // Picasso loads the avatar URL asynchronously into the round image
                            // view, so the name may show before the picture.
                            Picasso.with(QTiXianActivity.this).load(jsonObject2.getString("avatar")).into(WXhead);//微信头像
                            WXBD.setText("更换绑定");
                        }
                        if (!jsonObject1.getString("encBankNo").equals("") && jsonObject1.getString("encBankNo") != null && !jsonObject1.getString("encBankNo").equals("null")) {
                            YHKH.setText(jsonObject1.getString("encBankNo"));//银行卡号
                            YHKBD.setText("更换绑定");
                        }
                        if (!jsonObject1.getString("aliAppUser").equals("") && jsonObject1.getString("aliAppUser") != null && !jsonObject1.getString("aliAppUser").equals("null")) {
                            JSONObject jsonObject3 = jsonObject1.getJSONObject("aliAppUser");
                            ZFBName.setText(jsonObject3.getString("nickName"));//支付宝名称
                            Picasso.with(QTiXianActivity.this).load(jsonObject3.getString("avatar")).into(ZFBhead);//支付宝头像
                            ZFBBD.setText("更换绑定");
                        }
                        dialog.dismiss();
                    }else if(code.equals("301")){
                        dialog.dismiss();
                        Toast.makeText(QTiXianActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }else if(code.equals("500")){
                        dialog.dismiss();
                        Toast.makeText(QTiXianActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }else {
                        dialog.dismiss();
                        Toast.makeText(QTiXianActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(QTiXianActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            @Override
            public void No(Exception exception) {
                refreshLayout.finishRefresh(true);
                dialog.dismiss();
                Toast.makeText(QTiXianActivity.this, "联网请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 8888){
            getFinancing();
        }
    }
}

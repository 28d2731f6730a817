/*
 * Shows the logged-in account's finance page: five money figures and the WeChat, bank card and
 * Alipay binding state, all filled from one "common/getFinance" POST carrying the account id and
 * type read through MySharedPreferences. getFinancing runs on create, on pull-to-refresh, when an
 * activity started with request code 8888 returns, when the WeChat rebind listener fires and after
 * a successful Alipay bind. Each rebind option first needs a PhoneVerifyDialog pass. Alipay
 * binding is a chain: getAuthTask fetches an auth string, an AuthTask on a worker thread posts its
 * result to mHandler, and putAuthTask sends the resulting code to the server. The cached amount
 * strings and qLook together drive the show/hide toggle.
 */
package com.zalletra.miandian.mycenter.financeadministration;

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

/**
 * 我的-->财务管理
 */
public class CaiWuGuanLiActivity extends AppCompatActivity implements View.OnClickListener {
    //显示头像的裁剪为圆形的图片
    private RoundImageView ZFBhead, WXhead;
    //显示昵称的控件
    private TextView ZFBName, WXName;
    //显示银行卡号的控件
    private TextView YHKH;
    //绑定按钮上的文字控件
    private TextView WXBD, ZFBBD, YHKBD;
    //可提现金额、未出账金额、已提现金额、提现中金额、已冻结金额 的数值文字控件
    private TextView ktxje, wczje, ytxje, txzje, ydjje;
    //提现记录的按钮
    private TextView TXJL;
    //返回图标和查看图标
    private ImageView FanHui, LooK;
    //去提现的按钮
    private Button QuTiXian;
    //访问网络的弹窗和等待微信授权的弹窗
    private CustomDialog dialog, dialogs;
    //可提现余额的值
    private String KTXYE = "0.0";
    //未出账金额的值
    private String WCZJE = "0.0";
    //已提现金额的值
    private String YTXJE = "0.0";
    //提现中金额的值
    private String TXZJE = "0.0";
    //已冻结金额的值
    private String YDJJE = "0.0";
    //查看图标的标志
    private int qLook = 0;


    /**
     * Pull-to-refresh container; getFinancing ends its refresh animation with true as soon as any
     * reply arrives and with false on a network failure.
     */
    private RefreshLayout refreshLayout;

    /**
     * Replaced by a new instance in putAuthTask and getFinancing each time, just before the
     * account id and type are read.
     */
    private MySharedPreferences mySharedPreferences;

    //微信接口
    private IWXAPI api;

    /**
     * The what value the Alipay worker thread puts on its Message; mHandler acts only on this
     * value and ignores any other.
     */
    private static final int SDK_AUTH_FLAG = 2;  //阿里认证标志

    /**
     * Order matters here: the layout must be set before MyFindByID looks up views, and the views
     * must exist before getFinancing, because its reply callback writes straight into them.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // This IWXAPI is what the WeChat rebind branch in onClick uses to send its SendAuth
        // request.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        setContentView(R.layout.activity_caiwuguanli);
        // Tints the status bar with the blue color resource, resolved against the current theme.
        StatusBarUtil.setColorNoTranslucent
                (CaiWuGuanLiActivity.this, getResources().getColor(R.color.blue, getTheme()));
        //获取控件
        MyFindByID();
        getFinancing();
    }

    /**
     * 获取控件
     */
    public void MyFindByID() {

        // Round avatar views; getFinancing loads the Alipay and WeChat avatar URLs into them with
        // Picasso when an account is bound.
        ZFBhead = findViewById(R.id.m2_1);
        WXhead = findViewById(R.id.m1_1);

        ZFBName = findViewById(R.id.zhifubao);
        WXName = findViewById(R.id.weixin);

        YHKH = findViewById(R.id.yinhangka);

        WXBD = findViewById(R.id.wxgh);
        // The three binding texts are all clickable and routed to onClick by view id, where each
        // first opens phone verification before its own rebind flow.
        WXBD.setOnClickListener(this);

        ZFBBD = findViewById(R.id.zfbgh);
        ZFBBD.setOnClickListener(this);

        YHKBD = findViewById(R.id.yhkgh);
        YHKBD.setOnClickListener(this);

        //各种金额数值
        ktxje = findViewById(R.id.ktxje);
        wczje = findViewById(R.id.wczje);
        ytxje = findViewById(R.id.ytxje);
        txzje = findViewById(R.id.txzje);
        ydjje = findViewById(R.id.ydjje);

        //提现记录控件
        TXJL = findViewById(R.id.caiwuguanli_tixianjilu);
        TXJL.setOnClickListener(this);
        //返回和查看控件
        FanHui = findViewById(R.id.caiwuguanli_fanhui);
        FanHui.setOnClickListener(this);

        LooK = findViewById(R.id.caiwuguanli_look);
        LooK.setOnClickListener(this);
        //去提现按钮
        QuTiXian = findViewById(R.id.caiwuguanli_qtxButton);
        QuTiXian.setOnClickListener(this);
        //获取刷新标识控件
        refreshLayout = findViewById(R.id.home_smartRefreshLayout);
        //添加经典样式的刷新标识
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        //刷新监听
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            dialog = new CustomDialog(CaiWuGuanLiActivity.this);
            //刷新操作
            getFinancing();
        });
    }

    /**
     * 各种点击事件
     */
    @Override
    public void onClick(View v) {
        // Dispatch by clicked view id; an id with no case falls to default and does nothing.
        switch (v.getId()) {
            case R.id.caiwuguanli_fanhui:
                //返回
                finish();
                break;
            case R.id.caiwuguanli_look:
                //查看切换
                if (qLook == 1) {
                    qLook = 0;
                    LooK.setImageResource(R.drawable.look);
                    ktxje.setText(KTXYE);
                    wczje.setText(WCZJE);
                    ytxje.setText(YTXJE);
                    txzje.setText(TXZJE);
                    ydjje.setText(YDJJE);
                } else if (qLook == 0) {
                    qLook = 1;
                    LooK.setImageResource(R.drawable.nolook);
                    ktxje.setText("****");
                    wczje.setText("****");
                    ytxje.setText("****");
                    txzje.setText("****");
                    ydjje.setText("****");
                }
                break;
            case R.id.caiwuguanli_qtxButton:
                //去提现
                Intent intenttixian = new Intent(CaiWuGuanLiActivity.this, TiXianActivity.class);
                // Request code 8888 is shared with the bank card binding, so onActivityResult
                // reloads the figures when either screen returns.
                startActivityForResult(intenttixian, 8888);
                break;
            case R.id.caiwuguanli_tixianjilu:
                //提现记录
                Intent intentj = new Intent(CaiWuGuanLiActivity.this, TiXianJilLuActivity.class);
                startActivity(intentj);
                break;
            //微信更换绑定
            case R.id.wxgh:
                //开启手机验证弹窗
                PhoneVerifyDialog phoneverifydialog = new PhoneVerifyDialog(CaiWuGuanLiActivity.this, new PhoneVerifyDialog.PhoneVerifyListener() {
                    @Override
                    public void PhoneVerifyPassBack(boolean ispass) {
                        // Only a passed verification starts the WeChat flow: the wait dialog is
                        // shown, the auth request is sent, and a receiver is set up to learn when
                        // the flow ends.
                        if (ispass) {
                            dialogs = new CustomDialog(CaiWuGuanLiActivity.this);
                            dialogs.show();
                            //微信的换绑
                            final SendAuth.Req req = new SendAuth.Req();
                            // Scope and state are fixed strings sent unchanged in the auth
                            // request.
                            req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
                            req.state = "none";
                            api.sendReq(req);
                            // The receiver is built with this class's name for both name
                            // arguments; the broadcast name and bundle given to its listener are
                            // not read here.
                            AppLocalReceiver localReceiver = new AppLocalReceiver(CaiWuGuanLiActivity.this, CaiWuGuanLiActivity.class.getName(),CaiWuGuanLiActivity.class.getName());
                            localReceiver.setOnReceiverListener(new AppLocalReceiver.OnReceiverListener() {
                                @Override
                                public void receiver(String broadcast, Bundle bundle) {
                                    // Closes the wait dialog opened at the start of this branch,
                                    // then reloads so the new WeChat nickname and avatar appear.
                                    dialogs.dismiss();

                                    getFinancing();

                                }
                            });
                        }else {
                            // A failed or cancelled verification only shows a toast; the binding
                            // stays as it was.
                            Toast.makeText(CaiWuGuanLiActivity.this, "取消验证", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                phoneverifydialog.show();
                break;
            //银行卡换绑
            case R.id.yhkgh:
                //开启手机验证弹窗
                PhoneVerifyDialog phoneverifynydialog = new PhoneVerifyDialog(CaiWuGuanLiActivity.this, ispass -> {
                    if (ispass) {
                        // Passes a Bundle under the key "result" holding "color" = "0" to the bank
                        // card binding screen.
                        Intent intent = new Intent(CaiWuGuanLiActivity.this, BindBankCardActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("color", "0");
                        intent.putExtra("result", bundle);
                        startActivityForResult(intent, 8888);
                    }else {
                        Toast.makeText(CaiWuGuanLiActivity.this, "取消验证", Toast.LENGTH_SHORT).show();
                    }
                });
                phoneverifynydialog.show();

                break;
                //支付宝
            case R.id.zfbgh:
                //开启手机验证弹窗
                PhoneVerifyDialog phoneverifyzbdialog = new PhoneVerifyDialog(CaiWuGuanLiActivity.this, ispass -> {
                    if (ispass) {
                        //获取支付宝认证的字符串
                        getAuthTask();
                    }else {
                        Toast.makeText(CaiWuGuanLiActivity.this, "取消验证", Toast.LENGTH_SHORT).show();
                    }
                });
                phoneverifyzbdialog.show();
                break;
            default:
                break;
        }

    }

    //阿里认证
    //获取认证信息
    public void getAuthTask(){
        //访问网络的工具
        new OkhttpUtils();
        //访问网络的弹窗
        dialog = new CustomDialog(CaiWuGuanLiActivity.this);
        // First Alipay step: while the loading dialog is up, the fixed body below is posted to
        // aliPay/getAuthInfo, and on code 200 the reply's data string becomes the input to
        // AuthTask.
        dialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("zfb", "zfb");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // code and msg are read with get, so a reply missing either key throws JSONException,
        // which the catch below turns into a generic failure toast.
        OkhttpUtils.httpAppPost("aliPay/getAuthInfo", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String code = jsonObject.get("code").toString();
                    String msg = jsonObject.get("msg").toString();
                    //接受返回的信息，并且解析
                    if (code.equals("200")) {
                        //接收成功
                        String data = jsonObject.getString("data");

                        // authV2 blocks until the Alipay flow finishes, so it runs on a new
                        // thread; its result map is handed back through mHandler rather than
                        // touching views from that thread.
                        Runnable authRunnable = () -> {
                            // 构造AuthTask 对象
                            AuthTask authTask = new AuthTask(CaiWuGuanLiActivity.this);

                            // 调用授权接口，获取授权结果
                            Map<String, String> result = authTask.authV2(data, true);

                            Message msg1 = new Message();
                            msg1.what = SDK_AUTH_FLAG;
                            msg1.obj = result;
                            mHandler.sendMessage(msg1);
                        };
                        // 在子线程中调用
                        Thread authThread = new Thread(authRunnable);
                        authThread.start();
                        // The dialog closes right after the thread starts, so no loading dialog is
                        // shown while the Alipay flow runs.
                        dialog.dismiss();

                    } else if (code.equals("301")) {
                        // Codes 301, 500 and any other non-200 code are handled alike: close the
                        // dialog and show the server's msg.
                        dialog.dismiss();
                        Toast.makeText(CaiWuGuanLiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else if (code.equals("500")) {
                        dialog.dismiss();
                        Toast.makeText(CaiWuGuanLiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        Toast.makeText(CaiWuGuanLiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(CaiWuGuanLiActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void No(Exception ex) {
                // Network failure: the dialog closes and a fixed toast is shown; nothing is
                // retried.
                dialog.dismiss();
                Toast.makeText(CaiWuGuanLiActivity.this, "联网请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 支付宝登录认证事件处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // mHandler was created with no explicit looper, so it delivers on the thread that
            // built the activity, which is where the Toast and putAuthTask run.
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // Binding goes ahead only when the status is "9000" and the result code is
                    // "200" together; either alone counts as failure and only a toast is shown.
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(CaiWuGuanLiActivity.this, getString(R.string.auth_success), Toast.LENGTH_SHORT).show();
                        // 传给后台
                        putAuthTask(authResult);

                    } else {
                        // 授权失败
                        Toast.makeText(CaiWuGuanLiActivity.this, getString(R.string.auth_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    //向后台传凭证，获取信息
    public void putAuthTask(AuthResult authResult){
        //访问网络的工具
        new OkhttpUtils();
        //访问网络的弹窗
        dialog = new CustomDialog(CaiWuGuanLiActivity.this);
        // Second Alipay step: the account id and type plus the auth code and user id from
        // AuthResult are posted to aliPay/bindAliUser.
        dialog.show();

        mySharedPreferences = new MySharedPreferences();
        String Id = mySharedPreferences.getAccountId(CaiWuGuanLiActivity.this);//获取登陆者的信息
        String Type = mySharedPreferences.getAccountType(CaiWuGuanLiActivity.this);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", Id);
            jsonObject.put("type", Type);
            jsonObject.put("authCode", authResult.getAuthCode());
            // A JSONException from any put is only printed, and the request is still sent with
            // whatever fields were added.
            jsonObject.put("user_id", authResult.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkhttpUtils.httpAppPost("aliPay/bindAliUser", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String code = jsonObject.get("code").toString();
                    String msg = jsonObject.get("msg").toString();
                    //接受返回的信息，并且解析
                    if (code.equals("200")) {
                        //接收成功
                        dialog.dismiss();
                        // On success the page reloads so the new Alipay nickname and avatar come
                        // from getFinancing; the success toast was already shown by mHandler.
                        getFinancing();
                    } else if (code.equals("301")) {
                        dialog.dismiss();
                        Toast.makeText(CaiWuGuanLiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else if (code.equals("500")) {
                        dialog.dismiss();
                        Toast.makeText(CaiWuGuanLiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        Toast.makeText(CaiWuGuanLiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(CaiWuGuanLiActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void No(Exception ex) {
                dialog.dismiss();
                Toast.makeText(CaiWuGuanLiActivity.this, "联网请求失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 获取财务管理的所有信息
     */
    public void getFinancing() {
        //访问网络的工具
        new OkhttpUtils();
        //访问网络的弹窗
        dialog = new CustomDialog(CaiWuGuanLiActivity.this);
        // Every call creates and shows a new dialog and stores it in the shared field, which the
        // callbacks below later dismiss.
        dialog.show();
        mySharedPreferences = new MySharedPreferences();

        // The request identifies the account by the stored id and type; these are the only two
        // fields sent.
        String Id = mySharedPreferences.getAccountId(CaiWuGuanLiActivity.this);//获取登陆者的信息
        String Type = mySharedPreferences.getAccountType(CaiWuGuanLiActivity.this);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", Id);
            jsonObject.put("type", Type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkhttpUtils.httpAppPost("common/getFinance", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                //刷新完成
                refreshLayout.finishRefresh(true);
                // The refresh has already been marked successful at this point, whatever code
                // follows and even if parsing fails.
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String code = jsonObject.get("code").toString();
                    String msg = jsonObject.get("msg").toString();
                    //接受返回的信息，并且解析
                    if (code.equals("200")) {
                        //接收成功
                        JSONObject data = (JSONObject) jsonObject.get("data");

                        // Amounts are shown exactly as the server's strings, except the withdrawn
                        // amount, which is computed.
                        ktxje.setText(data.getString("cashoutMoney"));
                        wczje.setText(data.getString("uncollected"));
                        // The withdrawn amount is computed here, not read from the reply: income
                        // minus withdrawable minus pending. For example, 100 - 30 - 20 shows
                        // "50.0", because each value is read as a double before the exact subtraction.
                        ytxje.setText(BigDecimal.valueOf(data.getDouble("income")).subtract(BigDecimal.valueOf(data.getDouble("cashoutMoney"))).subtract(BigDecimal.valueOf(data.getDouble("withdrawaling"))).toPlainString());
                        txzje.setText(data.getString("withdrawaling"));
                        ydjje.setText(data.getString("frozenMoney"));

                        // The cache is read back from the views before any masking, so it always
                        // holds real values; masking then reapplies "****" if qLook is 1, keeping
                        // the hidden state across reloads.
                        KTXYE = ktxje.getText().toString();
                        WCZJE = wczje.getText().toString();
                        YTXJE = ytxje.getText().toString();
                        TXZJE = txzje.getText().toString();
                        YDJJE = ydjje.getText().toString();
                        if (qLook == 1) {
                            ktxje.setText("****");
                            wczje.setText("****");
                            ytxje.setText("****");
                            txzje.setText("****");
                            ydjje.setText("****");
                        }

                        //绑定昵称
                        //判断有没有绑定微信
                        if (!data.getString("wxAppUser").equals("")
                                && data.getString("wxAppUser") != null
                                && !data.getString("wxAppUser").equals("null")) {

                            // Reached only when wxAppUser's string form is non-empty and not
                            // "null"; org.json renders a JSON null as "null", and a missing key
                            // throws into the catch. When unbound, nothing is reset, so the views
                            // keep their earlier text.
                            JSONObject jsonwx = data.getJSONObject("wxAppUser");
                            //绑定了微信，获取微信的昵称和头像
                            WXName.setText(jsonwx.getString("nickName"));
                            // Picasso loads the avatar URL in the background and sets it on the
                            // view when it arrives.
                            Picasso.with(CaiWuGuanLiActivity.this).load(jsonwx.getString("avatar")).into(WXhead);
                            //按钮文字
                            WXBD.setText("更换绑定");

                        }
                        //银行卡
                        //判断有没有绑定银行卡
                        if (!data.getString("encBankNo").equals("")
                                && data.getString("encBankNo") != null
                                && !data.getString("encBankNo").equals("null")) {
                            //绑定过
                            YHKH.setText(data.getString("encBankNo"));
                            // The card number is shown as the server sends it in encBankNo, and
                            // the button then offers a rebind.
                            YHKBD.setText("更换绑定");
                        }
                        //支付宝
                        if (!data.getString("aliAppUser").equals("")
                                && data.getString("aliAppUser") != null
                                && !data.getString("aliAppUser").equals("null")) {
                            // Same check as WeChat: the Alipay user object is parsed only when
                            // bound.
                            JSONObject jsonali = data.getJSONObject("aliAppUser");
                            //绑定了支付宝，获取阿里的昵称和头像
                            ZFBName.setText(jsonali.getString("nickName"));
                            // Loaded the same way as the WeChat avatar, into the Alipay round
                            // view.
                            Picasso.with(CaiWuGuanLiActivity.this).load(jsonali.getString("avatar")).into(ZFBhead);
                            //按钮文字
                            ZFBBD.setText("更换绑定");
                        }
                        // Dismissed only after every view is set; a JSONException partway jumps to
                        // the catch, which dismisses instead, leaving the earlier views already
                        // updated.
                        dialog.dismiss();

                    } else if (code.equals("301")) {
                        // Non-200 codes leave all amounts and bindings as they were and show the
                        // server's msg.
                        dialog.dismiss();
                        Toast.makeText(CaiWuGuanLiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else if (code.equals("500")) {
                        dialog.dismiss();
                        Toast.makeText(CaiWuGuanLiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        Toast.makeText(CaiWuGuanLiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Also reached when a required key such as income or frozenMoney is missing
                    // from data.
                    dialog.dismiss();
                    Toast.makeText(CaiWuGuanLiActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void No(Exception ex) {
                //刷新结束
                refreshLayout.finishRefresh(false);

                // Network failure also ends the pull-to-refresh as failed before closing the
                // dialog.
                dialog.dismiss();
                Toast.makeText(CaiWuGuanLiActivity.this, "联网请求失败", Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * Reloads after the withdraw or bank card screen returns, since either may change the amounts
     * or the card shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so a cancelled return also triggers a reload.
        if (requestCode == 8888) {
            getFinancing();
        }
    }
}

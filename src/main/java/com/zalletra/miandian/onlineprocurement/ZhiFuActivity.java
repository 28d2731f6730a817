/*
 * Runs the payment screen for one order, whose ID and total arrive in the "result" bundle of the
 * starting intent. The user picks WeChat or Alipay with two checkboxes that clear each other, and
 * the confirm button posts the order to that provider's server endpoint. On the Alipay path, the
 * server's order string goes to PayTask.payV2 on a worker thread, and mHandler receives the result
 * back on the main thread. On the WeChat path, Signature builds and signs a PayReq from the
 * server's data, sends it through api, and registers a receiver for the outcome. Both success
 * paths finish the activity held in TiJiaoDingDanActivity.TJDD as well as this one.
 */
package com.zalletra.miandian.onlineprocurement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.PayResult;
import com.zalletra.miandian.uitls.ScreenUitls;
import com.zalletra.miandian.uitls.StatusBarUtil;
import com.zalletra.miandian.wxapi.AppLocalReceiver;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiFuActivity extends AppCompatActivity implements View.OnClickListener {
    private String OrderID;
    private TextView XZF;
    private Double total;
    private ImageView FanHui;
    private CheckBox WX,ZFB;
    private Button XYB;//确认交易按钮
    /**
     * Tag that getAliOrderInfo puts on the result message, so that mHandler handles only Alipay
     * results.
     */
    private int SDK_PAY_FLAG = 1;
    /**
     * Progress dialog that each request creates anew; the network callbacks dismiss it on every
     * outcome.
     */
    private CustomDialog dialog;
    /**
     * Created in onCreate and used in Signature to send the PayReq to WeChat.
     */
    private IWXAPI api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();  //隐藏标题栏
        setContentView(R.layout.activity_zhifu);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme())); //设置状态栏背景颜色

        // Must be created before any click can reach Signature, which calls api.sendReq.
        api = WXAPIFactory.createWXAPI (this, "YOUR_WX_APP_ID", false);

        // The starting intent must carry a "result" bundle, or bd is null and the next line
        // throws. A missing "total" key reads as 0.0.
        Bundle bd=getIntent().getBundleExtra("result");
        OrderID=bd.getString("OrderID");
        total=bd.getDouble("total");
        MyFindByID();

    }
    public void MyFindByID(){
        XZF = (TextView) findViewById(R.id.jine);
        // Concatenating the Double uses Double.toString, so 12.0 shows as "￥12.0" and 12.5 as
        // "￥12.5".
        XZF.setText("￥"+total);
        FanHui = (ImageView) findViewById(R.id.zhifu_fanhui);
        FanHui.setOnClickListener(this);
        WX = (CheckBox)findViewById(R.id.checkbox0);
        // ZFB is assigned only further down, but this listener runs only on later user taps, when
        // ZFB is already set.
        WX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked==true){
                    // Unchecking ZFB fires its own listener with isChecked false, which does
                    // nothing, so the two listeners cannot loop. Unchecking one box never checks
                    // the other, so both may be empty.
                    ZFB.setChecked(false);
                }
            }
        });
        ZFB = (CheckBox)findViewById(R.id.checkbox1);
        ZFB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked==true){
                    WX.setChecked(false);
                }
            }
        });
        XYB = (Button)findViewById(R.id.zhifu_xyb);
        XYB.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.zhifu_fanhui:
                new AlertDialog.Builder(ZhiFuActivity.this)
                        .setMessage("确定退出支付吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ZhiFuActivity.this.finish();
                    }
                }).show();
                break;
            case R.id.zhifu_xyb:
                // ZFB is tested first. With neither box checked, the toast below asks the user to
                // choose a payment method.
                if (ZFB.isChecked()){
                      getAliOrderInfo();
                }else if (WX.isChecked()){
                      getWXOrderInfo();
                }else {
                    Toast.makeText(this,"请选择支付方式",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    //后台请求微信后台生成的支付参数
    public void getWXOrderInfo(){
        OkhttpUtils wxhttp=new OkhttpUtils();
        dialog=new CustomDialog(this);
        dialog.show();
        JSONObject data=new JSONObject();
        try {
            data.put("outTradeNo",OrderID);
            // put only throws for a non-finite number such as NaN. In that case the keys after it
            // are skipped, but the request is still sent.
            data.put("total_fee",total);
            data.put("body","免电设备采购");
            data.put("detail","免电设备采购");
            data.put("attach","在线采购");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url="wxPay/wxUnifiedorder";
        OkhttpUtils.httpAppPost(url, data, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String s) {
                try {
                    dialog.dismiss();
                    JSONObject obj=new JSONObject(s);
                    // The code is compared as a string, so both a numeric 200 and the text "200"
                    // are treated as success.
                    String code=obj.get("code").toString();
                    String message=obj.get("msg").toString();
                    if (code.equals("200")){
                        JSONObject datas= (JSONObject) obj.getJSONObject("data");
                        // Signature throws JSONException when nonceStr, package or timeStamp is
                        // missing; the catch below reports that as a failure to open WeChat pay.
                        Signature(datas);
                    }else {
                        Toast.makeText(ZhiFuActivity.this,message,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(ZhiFuActivity.this,"拉起微信支付失败",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void No(Exception e) {
                dialog.dismiss();
                Toast.makeText(ZhiFuActivity.this,"请求支付失败",Toast.LENGTH_SHORT).show();
            }
        });
    }
    //后台请求支付宝后台生成的支付参数
    public void getAliOrderInfo(){
        OkhttpUtils wxhttp=new OkhttpUtils();
        dialog=new CustomDialog(this);
        dialog.show();
        JSONObject data=new JSONObject();
        try {
            data.put("order",OrderID);
            data.put("total_amount",total);
            data.put("subject","免电设备采购");
            data.put("body","免电设备采购");
            data.put("params","在线采购");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url="aliPay/aliPaytrade";
        OkhttpUtils.httpAppPost(url, data, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String s) {
                // The dialog is closed before parsing, so it is gone even when the server reports
                // an error code.
                dialog.dismiss();
                try {
                    JSONObject obj=new JSONObject(s);
                    String code=obj.get("code").toString();
                    String message=obj.get("msg").toString();
                    if (code.equals("200")){

                        JSONObject datas= (JSONObject) obj.getJSONObject("data");
                        // The "body" field of the server's data is passed unchanged to payV2 as
                        // the order string.
                        String zhifubao = datas.getString("body");
                        //调起支付宝支付
                        Runnable payRunnable = () -> {
                            PayTask alipay = new PayTask(ZhiFuActivity.this);
                            // payV2 blocks until the user leaves the Alipay flow, which is why it
                            // runs on payThread and not on the UI thread.
                            Map<String, String> result = alipay.payV2(zhifubao, true);

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            // The Message carries the result map to mHandler, which was created on
                            // the main thread, so the toasts and finish calls run there.
                            mHandler.sendMessage(msg);

                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }else {
                        Toast.makeText(ZhiFuActivity.this,message,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(ZhiFuActivity.this,"拉起支付宝支付失败",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void No(Exception e) {
                dialog.dismiss();
                Toast.makeText(ZhiFuActivity.this,"请求支付失败",Toast.LENGTH_SHORT).show();
            }
        });
    }
    //支付宝支付反馈消息
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the Map built in payRunnable; PayResult reads the status and result from
            // it.
            if (msg.what==SDK_PAY_FLAG) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                /**
                 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    Toast.makeText(ZhiFuActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    // Success closes the TiJiaoDingDanActivity instance as well as this screen. On
                    // failure this screen stays open, so the user can pick a method and confirm
                    // again.
                    TiJiaoDingDanActivity.TJDD.finish();
                    ZhiFuActivity.this.finish();
                } else {
                    // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    Toast.makeText(ZhiFuActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen closes only through the dialog's
        // confirm button. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //监听到返回按钮点击事件，弹出确认是否退出支付对话框

                new AlertDialog.Builder(ZhiFuActivity.this)
                        .setMessage("确定退出支付吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ZhiFuActivity.this.finish();
                    }
                }).show();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //微信支付签名
    public void Signature(JSONObject datas) throws JSONException {
        final String appid="YOUR_WX_APP_ID";
        final String mchid="YOUR_WX_MCH_ID";
        final String re_appid="&noncestr=";
        String key="&key=YOUR_WX_API_KEY";  //商户API密匙
        String noncestr = datas.getString("nonceStr"); // 随机字符串
        // Keeps the text after the last '=': "prepay_id=abc" gives "abc". With no '=', lastIndexOf
        // returns -1, so the whole value is used.
        String prepay_id = datas.getString("package").substring(datas.getString("package").lastIndexOf("=")+1); // 预付单号
        String timestamp = datas.getString("timeStamp"); // 秒级时间戳

        // The keys appear in alphabetical order (appid, noncestr, package, partnerid, prepayid,
        // timestamp), and each value must equal the matching PayReq field set below. Otherwise the
        // signature will not match the request.
        String sign_str="appid="+appid+re_appid+noncestr+"&package=Sign=WXPay&partnerid="+mchid+"&prepayid="+prepay_id+"&timestamp="+timestamp;
        String stringSignTemp=sign_str+key;//拼接api密匙
        // The MD5 of the string with the key appended is upper-cased before it is placed in
        // request.sign.
        String sign=ScreenUitls.MD5(stringSignTemp).toUpperCase();
        PayReq request = new PayReq();
        request.appId=appid;//appid
        request.partnerId=mchid;//商户号
        request.prepayId=prepay_id;//预付单号
        request.packageValue="Sign=WXPay";//扩展字段，暂填写固定值Sign=WXPay
        request.nonceStr=noncestr;//随机字符串
        request.timeStamp=timestamp;//时间戳
        request.sign=sign;//签名
        api.sendReq(request);//发起微信支付请求
        // Registered after sendReq. The callback shows the bundle's "msg" text and closes both
        // screens whatever that text says.
        new AppLocalReceiver(this,ZhiFuActivity.class.getName(),ZhiFuActivity.class.getName()).setOnReceiverListener(new AppLocalReceiver.OnReceiverListener() {
            @Override
            public void receiver(String action, Bundle bundle) {
                Toast.makeText(ZhiFuActivity.this,bundle.getString("msg"),Toast.LENGTH_SHORT).show();
                TiJiaoDingDanActivity.TJDD.finish();
                ZhiFuActivity.this.finish();
            }
        });
    }
}

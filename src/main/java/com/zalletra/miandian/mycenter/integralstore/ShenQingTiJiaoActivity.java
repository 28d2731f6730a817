/*
 * Pays for a points-exchange order. It reads the amount ("postMan") and order id ("id") from the
 * "result" bundle, shows the amount, and lets the user pick WeChat Pay or Alipay with two mutually
 * exclusive checkboxes. The next-step button posts the order to the server endpoint for the chosen
 * method. For Alipay, the returned order string goes to PayTask on a worker thread, and the result
 * comes back to mHandler. For WeChat, the returned prepay data is signed in Signature and sent
 * through IWXAPI, and an AppLocalReceiver callback reports the outcome. On success, both paths
 * finish XiangPingtaiDHActivity.xptdh and then this screen. The back icon and the back key both
 * ask for confirmation before leaving.
 */
package com.zalletra.miandian.mycenter.integralstore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class ShenQingTiJiaoActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView XZF;
    private ImageView FanHui;
    private CheckBox WX,ZFB;
    private Button XYB;
    private Double total;
    private String OrderID;
    private CustomDialog dialog;
    private IWXAPI api; //微信支付API

    /**
     * Tags messages carrying an Alipay result so handleMessage can pick them out.
     */
    private int SDK_PAY_FLAG = 1;
    /**
     * Created with the no-argument constructor while the activity is being built on the main
     * thread. Its handleMessage therefore runs on the UI thread, where Toast and finish are
     * allowed.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == SDK_PAY_FLAG){
                // msg.obj is the result map that payV2 returned in the worker thread.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus(); //结果编号
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(ShenQingTiJiaoActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
                    // Requires XiangPingtaiDHActivity.xptdh to still refer to an instance. That
                    // screen is closed together with this one.
                    XiangPingtaiDHActivity.xptdh.finish();
                    finish();
                } else {
                    //支付失败
                    Toast.makeText(ShenQingTiJiaoActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_shenqingtijiao);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme()));

        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",false);
        Bundle bundle = getIntent().getBundleExtra("result");
        // Bundle.getDouble yields 0.0 if "postMan" is absent.
        total = bundle.getDouble("postMan");
        OrderID = bundle.getString("id");

        MyFindByID();
    }

    public void MyFindByID(){
        XZF = findViewById(R.id.jine);
        // Concatenating the Double gives, for example, "￥12.5" for 12.5 and "￥10.0" for 10.
        XZF.setText("￥"+total);
        FanHui = findViewById(R.id.zhifu_fanhui);
        FanHui.setOnClickListener(this);
        WX = findViewById(R.id.checkbox0);
        // Neither box starts checked, so the next-step button toasts until the user picks a
        // method.
        WX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    ZFB.setChecked(false);
                }
            }
        });
        ZFB = findViewById(R.id.checkbox1);
        ZFB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    WX.setChecked(false);
                }
            }
        });
        XYB = findViewById(R.id.zhifu_xyb);
        XYB.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.zhifu_fanhui:
                new AlertDialog.Builder(this).setMessage("确定退出支付吗？").setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //什么都不做
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
                break;
            case R.id.zhifu_xyb:
                // Alipay is tested first. Because the listeners keep at most one box checked, this
                // order does not change the outcome.
                if (ZFB.isChecked()){
                    getAliOrderInfo();
                }else {
                    if (WX.isChecked()){
                        getWXOrderInfo();
                    }else {
                        Toast.makeText(this,"请选择支付方式",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    //生成微信订单
    public void getWXOrderInfo(){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("outTradeNo",OrderID);
            // total is sent as a JSON number taken from the Double, not as a formatted string.
            object.put("total_fee",total);
            object.put("body","免电设备采购");
            object.put("detail","免电设备采购");
            object.put("attach","积分兑换");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("wxPay/wxUnifiedorder", object,new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String string) {
                try {
                    // The dialog is dismissed before parsing, so it closes on every outcome of a
                    // successful request.
                    dialog.dismiss();
                    JSONObject object = new JSONObject(string);
                    Log.i("成功：<<<<<<<<<<<<","PostString: "+object);
                    String code = object.get("code").toString();
                    String msg = object.get("msg").toString();
                    if (code.equals("200")){
                        // The data object must contain "package", "nonceStr" and "timeStamp",
                        // which Signature reads.
                        JSONObject data = object.getJSONObject("data");
                        Signature(data);
                    }else {
                        Toast.makeText(ShenQingTiJiaoActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(ShenQingTiJiaoActivity.this,"拉起微信支付失败",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            @Override
            public void No(Exception e) {
                dialog.dismiss();
                Toast.makeText(ShenQingTiJiaoActivity.this,"请求支付失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    //生成支付宝订单
    public void getAliOrderInfo(){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order",OrderID);
            jsonObject.put("total_amount",total);
            jsonObject.put("subject","免电设备采购");
            jsonObject.put("body","免电设备采购");
            jsonObject.put("params","积分兑换");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("aliPay/aliPaytrade", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String string) {
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(string);
                    String code = object.get("code").toString();
                    String msg = object.get("msg").toString();
                    if (code.equals("200")){
                        JSONObject data = object.getJSONObject("data");
                        String orderInfo = data.getString("body");
                        // payV2 blocks until the Alipay flow returns, so it runs on its own
                        // thread. Its result is handed back through mHandler rather than touching
                        // the UI from that thread.
                        Runnable payRunnable = () -> {
                            PayTask alipay = new PayTask(ShenQingTiJiaoActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Message msg1 = new Message();   //注意Message的引用包
                            msg1.what = SDK_PAY_FLAG;
                            msg1.obj = result;
                            mHandler.sendMessage(msg1);
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }else {
                        Toast.makeText(ShenQingTiJiaoActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(ShenQingTiJiaoActivity.this,"拉起支付宝支付失败",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            @Override
            public void No(Exception e) {
                dialog.dismiss();
                Toast.makeText(ShenQingTiJiaoActivity.this,"请求支付失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    //重写返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen stays open unless "确定" is tapped.
        // Other keys get the default handling.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            new AlertDialog.Builder(this).setMessage("确定退出支付吗？").setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //什么都不做
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Builds and sends the WeChat Pay request. The prepay id is the text after the last '=' in
     * "package". It is joined with nonceStr, timeStamp and fixed values into a key=value string,
     * "&key=" is appended, and the MD5 of the result, uppercased, becomes the sign. The PayReq
     * fields must carry exactly the values used in that string, or the signature will not match
     * them.
     */
    public void Signature(JSONObject data) throws JSONException {
        String jss = data.getString("package");
        // For "prepay_id=wx123" this yields "wx123". With no '=', lastIndexOf returns -1, so the
        // whole string is kept.
        String substring = jss.substring(jss.lastIndexOf("=") + 1);
        String nonceStr = data.getString("nonceStr");
        String timeStamp = data.getString("timeStamp");
        // Parameters are listed in alphabetical order of key name. The package value here is the
        // literal "Sign=WXPay", which is also set on req.packageValue below.
        String canshu = "appid=YOUR_WECHAT_APP_ID&noncestr="+nonceStr+"&package=Sign=WXPay&partnerid=YOUR_WECHAT_PARTNER_ID" +
                "&prepayid="+substring+"&timestamp="+timeStamp;
        String canshuStr = canshu+"&key=YOUR_WECHAT_API_KEY";
        Log.i("签名","Signature: "+canshu);
        //签名
        String sign = ScreenUitls.MD5(canshuStr).toUpperCase(); //MD5加密并转换为大写
        Log.i("签名","sign: "+sign);

        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
        req.prepayId = substring;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;

        // sendReq hands the request to the WeChat app and returns at once. The outcome arrives
        // later through the receiver set up below.
        api.sendReq(req);

        // The receiver is set up right after the request is sent.
        AppLocalReceiver appLocalReceiver = new AppLocalReceiver(this,ShenQingTiJiaoActivity.class.getName(),ShenQingTiJiaoActivity.class.getName());
        appLocalReceiver.setOnReceiverListener(new AppLocalReceiver.OnReceiverListener() {
            @Override
            public void receiver(String intentAction, Bundle bundle) {
                // Whatever message the bundle carries is shown, and both screens then close. The
                // callback does not inspect the bundle for a success flag.
                Toast.makeText(ShenQingTiJiaoActivity.this,bundle.getString("msg"),Toast.LENGTH_SHORT).show();
                XiangPingtaiDHActivity.xptdh.finish();
                finish();
            }
        });
    }
}

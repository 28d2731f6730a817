/*
 * Shows the details of one order and lets the user open a refund request for it. onCreate takes
 * orderId from the intent's "result" bundle. getOrderDetails posts that id, with the stored
 * account id and type, to "common/orderDetails". PostString copies the reply's data fields into
 * the text views. The Tksq button passes only the order id to OrderRefundDialog, so opening it
 * does not depend on the details having loaded. The loading CustomDialog is shown before the
 * request and dismissed in both the reply and failure callbacks.
 */
package com.zalletra.miandian.myorder;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.OrderRefundDialog;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DingDanXiangQingYActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One view per displayed order attribute, bound in MyFindByID and written only from
     * PostString.
     */
    private TextView dingdh,zfddh,ddzt,cjdname,cjcwh,cjjgsn,cjtime,cjbbh,userid,ddqudao,ddtype,zjfs,ghname,ghcwh,ghjgsn,ghtime,
            zjtime,dddj,sfje,yhje,tkje,wdsy,ddcjsj,ddzfsj;
    private Button Tksq;
    private ImageView FanHui;

    private CustomDialog dialog;
    /**
     * Replaced by the reply's data object on a 200 response; in this class only PostString reads
     * it.
     */
    private JSONObject json=new JSONObject();
    /**
     * Order id from the launching bundle, sent as usedId and passed to OrderRefundDialog; it is
     * null if the bundle lacks orderId.
     */
    private String ID;
    private MySharedPreferences mySharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_dingdanxiangqingy);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue));
        mySharedPreferences=new MySharedPreferences();

        // Binding happens before the bundle check, right after setContentView, so the views exist
        // by the time PostString writes to them.
        MyFindByID();

        Bundle bundle = getIntent().getBundleExtra("result");
        // With no bundle there is no order to load, so the activity shows a failure toast and
        // closes without a request.
        if (bundle == null) {
            Toast.makeText(this, "加载信息失败", Toast.LENGTH_SHORT).show();
            finish();
        }else{
            ID = bundle.getString("orderId");
            MyFindByID();
            getOrderDetails(ID);
        }
    }

    /**
     * Binds the display views and registers this activity as click listener on FanHui and Tksq;
     * findViewById only finds them after setContentView has inflated the layout.
     */
    public void MyFindByID(){
        dingdh = (TextView)findViewById(R.id.dingdanxiangqingy_ddh);
        zfddh = (TextView)findViewById(R.id.dingdanxiangqingy_zfddh);
        ddzt = (TextView)findViewById(R.id.mengdianxingxiy_ddzt);
        userid = (TextView)findViewById(R.id.dingdanxiangqingy_userid);
        ddqudao = (TextView)findViewById(R.id.dingdanxiangqingy_ddqd);
        ddtype = (TextView)findViewById(R.id.dingdanxiangqingy_ddlx);
        zjfs = (TextView)findViewById(R.id.dingdanxiangqingy_zjfs);
        cjdname = (TextView)findViewById(R.id.dingdanxiangqingy_mdmc);
        cjtime = (TextView)findViewById(R.id.dingdanxiangqingy_czsj);
        cjbbh = (TextView)findViewById(R.id.mengdianxingxiy_cdbbh);
        cjjgsn = (TextView)findViewById(R.id.dingdanxiangqingy_sbbh);
        cjcwh = (TextView)findViewById(R.id.dingdanxiangqingy_cwbh);
        ghname = (TextView)findViewById(R.id.dingdanxiangqingy_gmdmc);
        ghtime = (TextView)findViewById(R.id.dingdanxiangqing_gczsj);
        ghjgsn = (TextView)findViewById(R.id.mengdianxingxiy_ghsbbh);
        ghcwh = (TextView)findViewById(R.id.dingdanxiangqingy_gcwbh);
        zjtime = (TextView) findViewById(R.id.dingdanxiangqingy_zjsc);
        dddj = findViewById(R.id.dingdanxiangqingy_dddj);
        sfje = (TextView)findViewById(R.id.mengdianxingxiy_sfje);
        yhje = (TextView)findViewById(R.id.dingdanxiangqingy_yhje);
        tkje = (TextView)findViewById(R.id.dingdanxiangqingy_tkje);
        wdsy = (TextView)findViewById(R.id.dingdanxiangqingy_wdsy);
        ddcjsj = (TextView)findViewById(R.id.dingdanxiangqingy_ddcjsj);
        ddzfsj = (TextView)findViewById(R.id.dingdanxiangqingy_zfsj);

        FanHui=(ImageView)findViewById(R.id.dingdanxiangqingy_fanhui);
        FanHui.setOnClickListener(this);
        Tksq=(Button)findViewById(R.id.dingdanxiangqing_tksq);
        Tksq.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only Tksq and FanHui are registered with this listener, so these two ids are the only
        // cases that can arrive.
        switch (view.getId()){
            case R.id.dingdanxiangqing_tksq:
                // A new refund dialog is built on each click with just the order id, which is null
                // if the bundle had no orderId.
                OrderRefundDialog orderRefundDialog=new OrderRefundDialog(DingDanXiangQingYActivity.this,ID);
                orderRefundDialog.show();
                break;
            case R.id.dingdanxiangqingy_fanhui:
                finish();
                break;

        }
    }

    /**
     * Shows the loading dialog, then sends the order id with the account id and type from
     * MySharedPreferences; the result reaches PostString on a reply or PostNoString on a transport
     * error.
     */
    public void getOrderDetails(String id){
        OkhttpUtils okhttpUtils=new OkhttpUtils();
        dialog=new CustomDialog(DingDanXiangQingYActivity.this);
        dialog.show();
        JSONObject jsonObject=new JSONObject();
        // If put fails, the error is only printed and the request still goes out with the fields
        // added so far.
        try {
            jsonObject.put("usedId",id);//订单ID
            jsonObject.put("id",mySharedPreferences.getAccountId(DingDanXiangQingYActivity.this));
            jsonObject.put("type", mySharedPreferences.getAccountType(DingDanXiangQingYActivity.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("common/orderDetails", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String s) {
                PostString(s);
            }
            @Override
            public void No(Exception ex) {
                PostNoString(ex);
            }
        });
    }
    /**
     * Code "200" writes data into the views; 301, 500 and any other code toast the server's msg. A
     * JSONException, whether from malformed text or a missing key, stops the remaining writes and
     * shows a generic retry toast.
     */
    public void PostString(String s) {
        try {
            // Dismissing before any parsing means that a reply which fails in the JSONObject
            // constructor still closes the dialog; the later dismiss calls repeat it.
            dialog.dismiss();
            JSONObject jsonObject=new JSONObject(s);
            // Both keys are read with get(), so a reply without code or msg goes straight to the
            // catch.
            String code=jsonObject.get("code").toString();
            String msg=jsonObject.get("msg").toString();
            if (code.equals("200")){
                //正确返回数据
                json=jsonObject.getJSONObject("data");
                // Blank is shown both for an empty orderNumber and for the literal text "null".
                if (json.getString("orderNumber").equals("")||json.getString("orderNumber").equals("null")){
                    dingdh.setText("");
                }else {
                    dingdh.setText(json.getString("orderNumber"));
                }
                zfddh.setText(json.getString("transactionId"));
                // Status values "0" through "7" each set one label; anything else leaves ddzt
                // unchanged.
                if (json.getString("status").equals("0")){
                    ddzt.setText("未支付");
                }
                if (json.getString("status").equals("1")){
                    ddzt.setText("支付成功");
                }
                if (json.getString("status").equals("2")){
                    ddzt.setText("转入退款");
                }
                if (json.getString("status").equals("3")){
                    ddzt.setText("退款成功");
                }
                if (json.getString("status").equals("4")){
                    ddzt.setText("退款异常");
                }
                if (json.getString("status").equals("5")){
                    ddzt.setText("退款关闭");
                }
                if (json.getString("status").equals("6")){
                    ddzt.setText("已关闭");
                }
                if (json.getString("status").equals("7")){
                    ddzt.setText("支付失败(其他原因，如银行返回失败)");
                }
                userid.setText(json.getString("userId"));
                // source "1" or "2" picks the channel label; other values leave ddqudao as it was.
                if (json.getString("source").equals("1")){
                    ddqudao.setText("微信");
                }
                if (json.getString("source").equals("2")){
                    ddqudao.setText("支付宝");
                }
                // The mode checks share lines but are separate ifs; each compares against a
                // different value, so at most one sets ddtype.
                if (json.getString("mode").equals("1")){
                    ddtype.setText("押金");
                }
                if (json.getString("mode").equals("2")){
                    ddtype.setText("支付宝预授权");
                }if (json.getString("mode").equals("3")){
                    ddtype.setText("微信支付分");
                } if (json.getString("mode").equals("4")){
                    ddtype.setText("支付宝支付");
                } if (json.getString("mode").equals("5")){
                    ddtype.setText("微信支付");
                }
                // This type comes from the reply's data and selects the zjfs label for "1" to "3".
                if (json.getString("type").equals("1")){
                    zjfs.setText("押金");
                }
                if (json.getString("type").equals("2")){
                    zjfs.setText("机柜租赁费用");
                }
                if (json.getString("type").equals("3")){
                    zjfs.setText("线租借费用");
                }

                cjdname.setText(json.getString("loanStore"));
                cjtime.setText(json.getString("loanTime"));
                cjbbh.setText(json.getString("batteryId"));
                cjjgsn.setText(json.getString("loandev"));
                cjcwh.setText(json.getString("loanStock"));

                ghname.setText(json.getString("returnStore"));
                ghtime.setText(json.getString("retrunTime"));
                ghjgsn.setText(json.getString("returnDev"));
                ghcwh.setText(json.getString("returnStock"));
                // usingTime is read as a whole-number string, e.g. "125"; any other value, such
                // as "12.5" or null, leaves the duration blank.
                try {
                    zjtime.setText(OkhttpUtils.conversion(Long.valueOf(json.getString("usingTime"))));
                } catch (NumberFormatException e) {
                    zjtime.setText("");
                }

                dddj.setText(json.getString("mealContent"));
                sfje.setText(json.getString("amountPaid"));
                yhje.setText(json.getString("discountAmount"));
                tkje.setText(json.getString("refundAmount"));
                // getDouble accepts a number or a numeric string and the text shows its double
                // form, e.g. 12 displays as "12.0"; a non-numeric value throws here.
                wdsy.setText(""+json.getDouble("meIncome"));
                ddcjsj.setText(json.getString("createdTime"));
                ddzfsj.setText(json.getString("payTime"));

                dialog.dismiss();
            }else if (code.equals("301")){
                dialog.dismiss();
                Toast.makeText(DingDanXiangQingYActivity.this,msg, Toast.LENGTH_SHORT).show();
            }else if (code.equals("500")){
                dialog.dismiss();
                Toast.makeText(DingDanXiangQingYActivity.this,msg, Toast.LENGTH_SHORT).show();
            }else {
                dialog.dismiss();
                Toast.makeText(DingDanXiangQingYActivity.this,msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Unlike a non-200 code, a parse failure shows a fixed retry message because there may
            // be no msg to display.
            dialog.dismiss();
            //请求数据失败
            Toast.makeText(DingDanXiangQingYActivity.this,"请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Network-level failure: dismisses the loading dialog, logs the exception and asks the user to
     * retry, with no order data written.
     */
    public void PostNoString(Exception ex) {
        dialog.dismiss();
        Log.i("错误：",ex.toString());
        //联网请求数据失败
        Toast.makeText(DingDanXiangQingYActivity.this,"联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}

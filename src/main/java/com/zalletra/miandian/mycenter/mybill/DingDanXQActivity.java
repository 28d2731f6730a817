/*
 * Shows the details of one order, identified by the "orderId" string in the "result" bundle extra.
 * onCreate binds every view in MyFindByID before getOrderDetails posts to "common/orderDetails",
 * because the response handler writes into those fields. getOrderDetails shows a progress dialog,
 * and either PostString (response received) or PostNoString (request failed) dismisses it.
 * PostString turns numeric codes for status, source, mode and type into fixed Chinese labels and
 * copies the remaining fields as text.
 */
package com.zalletra.miandian.mycenter.mybill;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DingDanXQActivity extends AppCompatActivity {
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;
    private String ID;

    private ImageView FanHui; //返回

    private TextView dingdh; //订单号
    private TextView zfddh;  //支付订单号
    private TextView ddzt;   //订单状态
    private TextView userid; //用户ID
    private TextView ddqudao;//订单渠道
    private TextView ddtype; //订单类型
    private TextView zjfs;   //租借方式
    private TextView cjdname;    //租借门店名称
    private TextView cjtime; //租借门店时间
    private TextView cjbbh;  //充电宝编号
    private TextView cjjgsn; //租借机柜SN
    private TextView cjcwh;  //租借舱位号
    private TextView ghname; //归还门店名称
    private TextView ghtime; //归还门店时间
    private TextView ghjgsn; //归还机柜SN
    private TextView ghcwh;  //归还舱位号
    private TextView zjtime; //租借时长
    private TextView dddj;   //套餐档位
    private TextView sfje;   //实付金额
    private TextView yhje;   //优惠金额
    private TextView tkje;   //退款金额
    private TextView wdsy;   //我的分成
    private TextView ddcjsj; //订单创建时间
    private TextView ddzfsj; //订单支付时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_dingdanxq);
        mySharedPreferences = new MySharedPreferences();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue, getTheme()));

        // Without the bundle the activity closes right away, before any view is bound or any
        // request is sent.
        Bundle extras = this.getIntent().getBundleExtra("result");
        if (extras == null) {
            Toast.makeText(this, "加载信息失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ID = extras.getString("orderId");
            // The order matters: PostString writes into the TextView fields, which stay null until
            // MyFindByID has run.
            MyFindByID();
            getOrderDetails(ID);
        }
    }

    public void MyFindByID() {
        //--返回
        FanHui = findViewById(R.id.dingdanxiangqingy_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //--订单号
        dingdh = findViewById(R.id.dingdanxiangqingy_ddh);
        //--支付订单号
        zfddh = findViewById(R.id.dingdanxiangqingy_zfddh);
        //--订单状态
        ddzt = findViewById(R.id.mengdianxingxiy_ddzt);
        //--用户ID
        userid = findViewById(R.id.dingdanxiangqingy_userid);
        //--订单渠道
        ddqudao = findViewById(R.id.dingdanxiangqingy_ddqd);
        //--订单类型
        ddtype = findViewById(R.id.dingdanxiangqingy_ddlx);
        //--租借方式
        zjfs = findViewById(R.id.dingdanxiangqingy_zjfs);
        //--租借门店名称
        cjdname = findViewById(R.id.dingdanxiangqingy_mdmc);
        //--租借时间
        cjtime = findViewById(R.id.dingdanxiangqingy_czsj);
        //--充电宝ID
        cjbbh = findViewById(R.id.mengdianxingxiy_cdbbh);
        //--租借SN
        cjjgsn = findViewById(R.id.dingdanxiangqingy_sbbh);
        //--租借舱位号
        cjcwh = findViewById(R.id.dingdanxiangqingy_cwbh);
        //--归还门店名称
        ghname = findViewById(R.id.dingdanxiangqingy_gmdmc);
        //--归还时间
        ghtime = findViewById(R.id.dingdanxiangqing_gczsj);
        //--归还SN
        ghjgsn = findViewById(R.id.mengdianxingxiy_ghsbbh);
        //--归还舱位号
        ghcwh = findViewById(R.id.dingdanxiangqingy_gcwbh);
        //--租借时长
        zjtime = findViewById(R.id.dingdanxiangqingy_zjsc);
        //--套餐类型(套餐档位)
        dddj = findViewById(R.id.dingdanxiangqingy_dddj);
        //--实付金额
        sfje = findViewById(R.id.mengdianxingxiy_sfje);
        //--优惠金额
        yhje = findViewById(R.id.dingdanxiangqingy_yhje);
        //--退款金额
        tkje = findViewById(R.id.dingdanxiangqingy_tkje);
        //--我的分成
        wdsy = findViewById(R.id.dingdanxiangqingy_wdsy);
        //--订单创建时间
        ddcjsj = findViewById(R.id.dingdanxiangqingy_ddcjsj);
        //--订单支付时间
        ddzfsj = findViewById(R.id.dingdanxiangqingy_zfsj);
    }

    /**
     * The dialog created here is kept in a field so that whichever callback runs can dismiss it.
     */
    public void getOrderDetails(String string) {
        new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject jsonValue = new JSONObject();
        try {
            // The order id goes under the key "usedId", next to the stored account id and account
            // type.
            jsonValue.put("usedId", string);
            jsonValue.put("id", mySharedPreferences.getAccountId(this));
            jsonValue.put("type", mySharedPreferences.getAccountType(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Success hands the raw body to PostString, and a transport failure hands the exception to
        // PostNoString.
        OkhttpUtils.httpAppPost("common/orderDetails", jsonValue, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String string) {
                PostString(string);
            }
            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }

    /**
     * Any JSONException thrown partway through leaves the views filled so far, skips the rest and
     * goes to the catch block, which dismisses the dialog and shows a generic toast.
     */
    public void PostString(String string) {
        try {
            JSONObject JO = new JSONObject(string);
            // Reading through get().toString() lets both a JSON number 200 and a string "200"
            // match, and a missing "code" or "msg" key throws into the catch block.
            String code = JO.get("code").toString();
            String mag = JO.get("msg").toString();
            if (code.equals("200")) {
                JSONObject data = JO.getJSONObject("data");
                // org.json returns the text "null" for a JSON null, so this shows a blank order
                // number for both an empty value and a null one.
                if (data.getString("orderNumber").equals("")
                        || data.getString("orderNumber").equals("null")) {
                    dingdh.setText("");
                } else {
                    dingdh.setText(data.getString("orderNumber")); }

                zfddh.setText(data.getString("transactionId"));

                // Each check is separate and at most one can match. A status outside 0 to 7 leaves
                // whatever text the view already had, and the same holds for source, mode and type
                // below.
                if (data.getString("status").equals("0")) { ddzt.setText("未支付"); }
                if (data.getString("status").equals("1")) { ddzt.setText("支付成功"); }
                if (data.getString("status").equals("2")) { ddzt.setText("转入退款"); }
                if (data.getString("status").equals("3")) { ddzt.setText("退款成功"); }
                if (data.getString("status").equals("4")) { ddzt.setText("退款异常"); }
                if (data.getString("status").equals("5")) { ddzt.setText("退款关闭"); }
                if (data.getString("status").equals("6")) { ddzt.setText("已关闭"); }
                if (data.getString("status").equals("7")) { ddzt.setText("支付失败(其他原因，如银行返回失败)"); }

                userid.setText(data.getString("userId"));

                if (data.getString("source").equals("1")) { ddqudao.setText("微信"); }
                if (data.getString("source").equals("2")) { ddqudao.setText("支付宝"); }

                if (data.getString("mode").equals("1")) { ddtype.setText("押金"); }
                if (data.getString("mode").equals("2")) { ddtype.setText("支付宝预授权"); }
                if (data.getString("mode").equals("3")) { ddtype.setText("微信支付分"); }
                if (data.getString("mode").equals("4")) { ddtype.setText("支付宝支付"); }
                if (data.getString("mode").equals("5")) { ddtype.setText("微信支付"); }

                // The same "1" value means deposit in both the mode and type mappings, but each is
                // written to its own view.
                if (data.getString("type").equals("1")) { zjfs.setText("押金"); }
                if (data.getString("type").equals("2")) { zjfs.setText("机柜租赁费用"); }
                if (data.getString("type").equals("3")) { zjfs.setText("线租借费用"); }

                cjdname.setText(data.getString("loanStore"));       //租借门店名称
                cjtime.setText(data.getString("loanTime"));         //租借时间
                cjbbh.setText(data.getString("batteryId"));         //充电宝ID
                cjjgsn.setText(data.getString("loandev"));          //租借机柜SN
                cjcwh.setText(data.getString("loanStock"));         //租借舱位号
                ghname.setText(data.getString("returnStore"));      //归还门店名称
                ghtime.setText(data.getString("retrunTime"));       //归还时间
                ghjgsn.setText(data.getString("returnDev"));        //归还SN
                ghcwh.setText(data.getString("returnStock"));       //归还舱位号
                // usingTime is expected to be a whole-number string, such as "3600". Any other
                // value, such as an empty or null one, leaves the duration blank.
                try {
                    zjtime.setText(OkhttpUtils.conversion(Long.valueOf(data.getString("usingTime"))));        //租借时长
                } catch (NumberFormatException e) {
                    zjtime.setText("");
                }
                dddj.setText(data.getString("mealContent"));        //套餐档位
                sfje.setText(data.getString("amountPaid"));         //实付金额
                yhje.setText(data.getString("discountAmount"));     //优惠金额
                tkje.setText(data.getString("refundAmount"));       //退款金额
                // The income is read as a double, so a value of 5 shows as "5.0", and a
                // non-numeric value throws into the catch block.
                wdsy.setText(data.getDouble("meIncome") + "");                          //我的分成
                ddcjsj.setText(data.getString("createdTime"));      //订单创建时间
                ddzfsj.setText(data.getString("payTime"));          //订单支付时间

                // The dialog is dismissed only after every field has been set, so the loading
                // overlay stays up until the page is filled.
                dialog.dismiss();
            } else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(this, mag, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(this, mag, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(this, mag, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Runs when no usable response arrives. It logs the exception and shows a network failure
     * toast, and the fields keep their layout defaults.
     */
    public void PostNoString(Exception e) {
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

}

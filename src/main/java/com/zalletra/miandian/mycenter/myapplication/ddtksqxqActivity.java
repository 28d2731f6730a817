/*
 * Shows one refund request in detail. onCreate reads "usedId" and "id" from the "result" bundle,
 * then posts the id to "common/refundDetails". The Ok callback maps the reply's "data" fields onto
 * the views, including channel, mode and audit-status codes turned into labels and the price with
 * a yuan suffix. Failures and parse errors only dismiss the loading dialog and show a toast. The
 * detail button sends the stored UsedId as "orderId" to DingDanXQActivity.
 */
package com.zalletra.miandian.mycenter.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.mycenter.mybill.DingDanXQActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ddtksqxqActivity extends AppCompatActivity {
    private TextView Ddh;
    private TextView Store;
    private TextView Ddqd;
    private TextView Dalx;
    private TextView SQtkje;
    private TextView SQtime;
    private TextView SPtime;
    private TextView Ddzt;
    private TextView SQyy;
    private TextView jjyy;
    private TextView Jjyy;
    private ImageView FanHui;
    private Button CKXQ;
    /**
     * ID goes into the request body; UsedId is kept only for the detail button.
     */
    private String ID,UsedId;
    //加载框
    private CustomDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//去除上方标题栏
        setContentView(R.layout.activity_ddtksqxq);
        StatusBarUtil.setColorNoTranslucent(ddtksqxqActivity.this, getResources().getColor(R.color.blue, getTheme()));//全局设置
        //控件绑定ID
        MyFindByID();
        //打开当前页面传递进来的数据
        Bundle bundle = getIntent().getBundleExtra("result");
        // Unlike the display, the order number here is not set until the reply arrives.
        if (bundle != null) {
            UsedId = bundle.getString("usedId");
            ID = bundle.getString("id");

        } else {
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
            // finish() does not end onCreate, so the request below is still sent after the
            // activity is marked to close.
            finish();
        }
        //加载当前数据
        getRefundDetails(ID);
    }

    public void MyFindByID() {
        Ddh=findViewById(R.id.ddh);
        Store=findViewById(R.id.name);
        Ddqd=findViewById(R.id.name1);
        Dalx=findViewById(R.id.name2);
        SQtkje=findViewById(R.id.sqtkje);
        // The request time view is time1 and the audit time view is time0, the reverse of their
        // order in the field list; time2 shows the audit status.
        SQtime=findViewById(R.id.time1);
        SPtime=findViewById(R.id.time0);
        Ddzt=findViewById(R.id.time2);
        SQyy=findViewById(R.id.sqyy);
        // jjyy is the rejection label view (t9) and Jjyy holds the rejection text; they differ
        // only by the case of the first letter.
        jjyy=findViewById(R.id.t9);
        Jjyy=findViewById(R.id.jjyy);

        FanHui=findViewById(R.id.ddsqxq_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        CKXQ=findViewById(R.id.ckxq);
        CKXQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ddtksqxqActivity.this, DingDanXQActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderId",UsedId);
                intent.putExtra("result",bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * @param id
     * 退款申请详情
     * */
    public void getRefundDetails(String id){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        //弹出加载框图
        dialog = new CustomDialog(ddtksqxqActivity.this);
        dialog.show();
        JSONObject object = new JSONObject();
        try {
            // The body is {"id": id}; a put failure is only logged.
            object.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/refundDetails", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String returnValue) {
                /**
                 * 解析Json数据
                 * */
                try {
                    JSONObject jsonObject_one = new JSONObject(returnValue);
                    // A reply missing "code" or "msg" throws here and goes to the catch.
                    String code = jsonObject_one.get("code").toString();
                    String msg = jsonObject_one.get("msg").toString();
                    if (code.equals("200")){
                        //请求回的数据
                        JSONObject jsonObject = (JSONObject)jsonObject_one.get("data");
                        Ddh.setText(jsonObject.getString("id"));
                        Store.setText(jsonObject.getString("storeName"));
                        if (jsonObject.getString("channel").equals("1")){
                            Ddqd.setText("微信");
                        }
                        if (jsonObject.getString("channel").equals("2")){
                            Ddqd.setText("支付宝");
                        }
                        if (jsonObject.getString("mode").equals("1")){
                            Dalx.setText("押金租借");
                        }
                        if (jsonObject.getString("mode").equals("2")){
                            Dalx.setText("免押租借");
                        }
                        if (jsonObject.getString("mode").equals("3")){
                            Dalx.setText("线租借");
                        }
                        // The price string is shown as sent, with the yuan sign added; for example
                        // "12.5" shows as "12.5元".
                        SQtkje.setText(jsonObject.getString("price")+"元");
                        // The request time key here is "createdTime", not the "createTime" that
                        // the order-end screen reads.
                        SQtime.setText(jsonObject.getString("createdTime"));
                        // The audit time is set without the empty or "null" check used for remark,
                        // so a JSON null shows as the text "null".
                        SPtime.setText(jsonObject.getString("auditTime"));
                        // auditStatus "1" means under review, "2" approved and "3" rejected; other
                        // values leave the layout text.
                        if (jsonObject.getString("auditStatus").equals("1")){
                            Ddzt.setText("审核中");
                        }
                        if (jsonObject.getString("auditStatus").equals("2")){
                            Ddzt.setText("已通过");
                        }
                        if (jsonObject.getString("auditStatus").equals("3")){
                            Ddzt.setText("已拒绝");
                        }
                        SQyy.setText(jsonObject.getString("reason"));

                        // getString turns a JSON null into "null", so only a remark that is
                        // non-empty and not "null" fills the rejection label and text.
                        if (jsonObject.getString("remark").equals(null)||jsonObject.getString("remark").equals("")||jsonObject.getString("remark").equals("null")||jsonObject.getString("remark")==null){

                        }else {
                        jjyy.setText("拒绝原因");
                        Jjyy.setText(jsonObject.getString("remark"));
                    }

                        //消除等待框
                        dialog.dismiss();
                    }else {
                        //消除等待框
                        dialog.dismiss();
                        // A non-200 code shows the server's msg.
                        Toast.makeText(ddtksqxqActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    //消除等待框
                    dialog.dismiss();
                    Toast.makeText(ddtksqxqActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            @Override
            public void No(Exception exception) {
                //消除等待框
                dialog.dismiss();
                // Network failures are logged and shown as a generic retry message.
                Log.i("错误：", exception.toString());
                Toast.makeText(ddtksqxqActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

}

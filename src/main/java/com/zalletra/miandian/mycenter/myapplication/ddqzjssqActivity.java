/*
 * Shows one order-end request in detail. onCreate reads "usedId" and "id" from the "result" bundle
 * of the launching Intent, then posts the id to "common/orderEndDetails". The Ok callback fills
 * the text views from the reply's "data" object and turns numeric channel and mode codes into
 * labels. No, and any JSON parse error, only dismiss the loading dialog and show a toast. usedId
 * is set in onCreate and read later by the button click, which forwards it as "orderId" to
 * DingDanXQActivity.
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

public class ddqzjssqActivity extends AppCompatActivity {
    private TextView Ddh;
    private TextView name;
    private TextView Dqd;
    private TextView dtype;
    private TextView zjtime;
    private TextView qztime;
    private TextView sptime;
    private TextView syuany;
    private TextView jjyy;
    private TextView jyuany;
    private ImageView FanHui;
    private Button CKXQ;
    /**
     * ID is the request id sent to the server and shown as the order number; usedId is only passed
     * on to the order detail screen.
     */
    private String ID,usedId;
    //加载框
    private CustomDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//去除上方标题栏
        setContentView(R.layout.activity_ddqzjssq);
        StatusBarUtil.setColorNoTranslucent(ddqzjssqActivity.this, getResources().getColor(R.color.blue, getTheme()));//全局设置
        //控件绑定ID
        MyFindByID();
        //打开当前页面传递进来的数据
        Bundle bundle = getIntent().getBundleExtra("result");
        // Without the bundle only a toast is shown; the activity stays open and the request below
        // is still sent, with ID unset.
        if (bundle != null) {
            usedId = bundle.getString("usedId");
            ID = bundle.getString("id");
            // Shows the id at once, so a number is visible while the request runs; a successful
            // reply overwrites it with data.id.
            Ddh.setText(ID);
        } else {
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
        }
        //加载当前数据
        getOrderEndDetails(ID);
    }

    /**
     * Binds views and attaches the click handlers; it must run after setContentView, because
     * findViewById searches the layout set there.
     */
    public void MyFindByID() {
        Ddh=findViewById(R.id.ddh);
        name=findViewById(R.id.name);
        // Field names do not follow the layout ids: name1 shows the channel, name2 the mode, t11
        // the reason, t10 the rejection label and t9 the rejection text.
        Dqd=findViewById(R.id.name1);
        dtype=findViewById(R.id.name2);
        zjtime=findViewById(R.id.time0);
        qztime=findViewById(R.id.time1);
        sptime=findViewById(R.id.time2);
        syuany=findViewById(R.id.t11);
        jjyy=findViewById(R.id.t10);
        jyuany=findViewById(R.id.t9);


        FanHui=findViewById(R.id.ddsqxq_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        CKXQ=findViewById(R.id.ckxq);
        // usedId is read when the button is clicked, not when the listener is set, so the value
        // stored by onCreate is the one sent.
        CKXQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ddqzjssqActivity.this, DingDanXQActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderId",usedId);
                intent.putExtra("result",bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * @param id
     * 订单结束原因申请详情
     * */
    public void getOrderEndDetails(String id){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        //弹出加载框图
        dialog = new CustomDialog(ddqzjssqActivity.this);
        dialog.show();
        // The request body is {"id": id}; if put fails, the catch only logs and the empty object
        // is posted anyway.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/orderEndDetails", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String returnValue) {
                /**
                 * 解析Json数据
                 * */
                try {
                    JSONObject jsonObject_one = new JSONObject(returnValue);
                    // code and msg are read with get, so a reply missing either throws
                    // JSONException and reaches the catch below.
                    String code = jsonObject_one.get("code").toString();
                    String msg = jsonObject_one.get("msg").toString();
                    if (code.equals("200")){
                        //请求回的数据
                        JSONObject jsonObject = (JSONObject)jsonObject_one.get("data");
                        Ddh.setText(jsonObject.getString("id"));
                        name.setText(jsonObject.getString("storeName"));
                        // Channel "1" and "2" each select one payment-channel label; any other
                        // value leaves the view with its layout text.
                        if (jsonObject.getString("channel").equals("1")){
                            Dqd.setText("微信");
                        }
                        if (jsonObject.getString("channel").equals("2")){
                            Dqd.setText("支付宝");
                        }
                        // Mode "1" means deposit rental, "2" deposit-free rental, and "3" a third
                        // rental label; other values change nothing.
                        if (jsonObject.getString("mode").equals("1")){
                            dtype.setText("押金租借");
                        }
                        if (jsonObject.getString("mode").equals("2")){
                            dtype.setText("免押租借");
                        }
                        if (jsonObject.getString("mode").equals("3")){
                            dtype.setText("线租借");
                        }
                        zjtime.setText(jsonObject.getString("usingTime"));
                        qztime.setText(jsonObject.getString("createTime"));
                        // getString returns the text "null" for a JSON null, so the audit time is
                        // shown only when it is non-empty and not the literal "null"; otherwise
                        // sptime keeps its layout text.
                        if (jsonObject.getString("auditTime").equals(null)||jsonObject.getString("auditTime").equals("")||jsonObject.getString("auditTime").equals("null")||jsonObject.getString("auditTime")==null){

                        }else {
                            sptime.setText(jsonObject.getString("auditTime"));

                        }

                        syuany.setText(jsonObject.getString("reason"));
                        // The same test applies to remark: only a real remark switches on the
                        // rejection label and fills in its text.
                        if (jsonObject.getString("remark").equals(null)||jsonObject.getString("remark").equals("")||jsonObject.getString("remark").equals("null")||jsonObject.getString("remark")==null){

                        }else {
                            jjyy.setText("拒绝原因");
                            jyuany.setText(jsonObject.getString("remark"));
                        }
                        //消除等待框
                        dialog.dismiss();
                    }else {
                        //消除等待框
                        dialog.dismiss();
                        // Any code other than "200" shows the server's own msg text.
                        Toast.makeText(ddqzjssqActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    //消除等待框
                    dialog.dismiss();
                    Toast.makeText(ddqzjssqActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            @Override
            public void No(Exception exception) {
                //消除等待框
                dialog.dismiss();
                // Network failures are logged and shown as a generic retry message.
                Log.i("错误：", exception.toString());
                Toast.makeText(ddqzjssqActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * Shows one account's income statistics for a period chosen on the previous screen, split into
 * direct figures and subordinate figures. onCreate reads the "day" value from the incoming
 * "result" bundle, binds the twelve text fields and then sends account id, account type and day to
 * the "common/countDetails" endpoint. The success callback parses the reply into the fields, and
 * the failure callback reports the error. A loading dialog is shown when the request starts and is
 * dismissed on every outcome path.
 */
package com.zalletra.miandian.mycenter.incomestatistics;

import android.content.Intent;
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

//收益数据详细
public class ShouYiShujuXQActivity extends AppCompatActivity {

    //收益数据详细
    private TextView ZYDDL;     //直营订单量
    private TextView ZYYYE;     //直营营业额
    private TextView ZYSY;      //直营收益
    private TextView ZYTKS;     //直营退款数
    private TextView ZYTKJE;    //直营退款金额
    private TextView ZYTKKCSY;  //直营退款扣佣收益

    private TextView XJDDL;     //下级订单量
    private TextView XJYYE;     //下级营业额
    private TextView XJGXSY;    //下级贡献收益
    private TextView XJTKS;     //下级退款数
    private TextView XJTKJE;    //下级退款金额
    private TextView XJTKKCSY;  //下级退款扣佣收益

    private CustomDialog dialog;                    //提示弹窗
    private MySharedPreferences mySharedPreferences;//读取账户信息

    /**
     * Filled from the bundle key "day", which gives 0 if the key is absent, and sent unchanged as
     * "day" in the request body.
     */
    private int Day;    //天
    private ImageView FanHui;   //返回

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//隐藏标题栏
        setContentView(R.layout.activity_shouyishujuxq);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme()));

        Intent intent = getIntent();
        Bundle result = intent.getBundleExtra("result");    //接收上一个页面的信息
        // A missing bundle ends the screen. finish() does not stop onCreate, so the else branch is
        // what keeps the lookups and the request from running.
        if(result == null){
            Toast.makeText(ShouYiShujuXQActivity.this,"加载信息失败",Toast.LENGTH_SHORT).show();
            finish();
        }else {
            Day = result.getInt("day");
            // Must run before getCountDetails, because PostString writes into these fields and
            // they would still be null otherwise.
            MyFindByID();   //查找控件
            getCountDetails();  //收益数据
        }
    }
    //查找控件
    public void MyFindByID(){
        ZYDDL = findViewById(R.id.t1);
        ZYYYE = findViewById(R.id.t2);
        ZYSY = findViewById(R.id.t3);
        ZYTKS = findViewById(R.id.t4);
        ZYTKJE = findViewById(R.id.t5);
        ZYTKKCSY = findViewById(R.id.t6);

        XJDDL = findViewById(R.id.t11);
        XJYYE = findViewById(R.id.t12);
        XJGXSY = findViewById(R.id.t13);
        XJTKS = findViewById(R.id.t14);
        XJTKJE = findViewById(R.id.t15);
        XJTKKCSY = findViewById(R.id.t16);

        FanHui = findViewById(R.id.sysjxq_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //收益数据
    public void getCountDetails(){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // Kept in a field so both callbacks can dismiss it.
        dialog = new CustomDialog(ShouYiShujuXQActivity.this);
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",mySharedPreferences.getAccountId(ShouYiShujuXQActivity.this));
            jsonObject.put("type",mySharedPreferences.getAccountType(ShouYiShujuXQActivity.this));
            jsonObject.put("day",Day);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Ok receives the raw response body and No receives the exception, so parsing and error
        // display stay in PostString and PostNoString.
        okhttpUtils.httpAppPost("common/countDetails", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override//成功后调用
            public void Ok(String str) {
                PostString(str);
            }

            @Override//失败后调用
            public void No(Exception exception) {
                PostNoString(exception);
            }
        });
    }
    //收益数据
    public void PostString(String str){
        try {
            JSONObject jsonObject = new JSONObject(str);
            // The code is compared as text, so a numeric 200 and a string "200" both match after
            // toString.
            String code =jsonObject.get("code").toString();  //状态码
            String msg = jsonObject.get("msg").toString();//提示信息

            // For example, code 200 with directCount 5 shows "5(笔)" in ZYDDL. A missing key makes
            // getString throw into the catch below, so fields set before that key keep their new
            // values.
            if(code.equals("200")){
                JSONObject data = jsonObject.getJSONObject("data");
                ZYDDL.setText(data.getString("directCount")+"(笔)");
                ZYYYE.setText(data.getString("directTurnover")+"(元)");
                ZYSY.setText(data.getString("directIncome")+"(元)");
                ZYTKS.setText(data.getString("directRefundCount")+"(笔)");
                ZYTKJE.setText(data.getString("directRefundAmount")+"(元)");
                ZYTKKCSY.setText(data.getString("directRefundIncome")+"(元)");

                // The second group uses the unprefixed keys for subordinate orders. 笔 marks counts
                // and 元 marks amounts in yuan.
                XJDDL.setText(data.getString("count")+"(笔)");
                XJYYE.setText(data.getString("turnover")+"(元)");
                XJGXSY.setText(data.getString("income")+"(元)");
                XJTKS.setText(data.getString("refundCount")+"(笔)");
                XJTKJE.setText(data.getString("refundAmount")+"(元)");
                XJTKKCSY.setText(data.getString("refundIncome")+"(元)");

                dialog.dismiss();
            }else if(code.equals("301")){
                dialog.dismiss();
                Toast.makeText(ShouYiShujuXQActivity.this,msg,Toast.LENGTH_SHORT).show();
            }else if(code.equals("500")){
                dialog.dismiss();
                Toast.makeText(ShouYiShujuXQActivity.this,msg,Toast.LENGTH_SHORT).show();
            }else{
                dialog.dismiss();
                Toast.makeText(ShouYiShujuXQActivity.this,msg,Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(ShouYiShujuXQActivity.this,"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    //收益数据
    public void PostNoString(Exception exception){
        // Dismissing here keeps the loading dialog from staying on screen after a network failure.
        dialog.dismiss();
        Log.i("错误：",exception.toString());
        Toast.makeText(ShouYiShujuXQActivity.this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }
}

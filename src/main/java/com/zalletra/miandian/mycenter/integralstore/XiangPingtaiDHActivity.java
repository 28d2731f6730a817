/*
 * Builds a points-redemption order that the platform fulfils, with postage worked out from the
 * chosen items. onCreate reads the point balance from the launching intent, MyFindByID wires the
 * views and must run first, and MyListAdapter lists items with a nonzero count while summing their
 * point cost and postage. The address picker, launched with request code 10, sets the flag that
 * the submit button checks. newOrder posts the order, and PostString or PostNoString handle the
 * reply. When the total is 3000 points or less, a successful reply opens a follow-up screen
 * carrying the postage and the id the server returns.
 */
package com.zalletra.miandian.mycenter.integralstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.zalletra.miandian.R;
import com.zalletra.miandian.onlineprocurement.ShouHuoDiZhiActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiangPingtaiDHActivity extends AppCompatActivity {

    /**
     * Static handle on the live instance, set in onCreate and cleared in onDestroy only while it
     * still refers to this instance.
     */
    public static Activity xptdh;
    private ImageView FanHui;
    private CardView SHDZ;
    private RelativeLayout R1,R2,R3;
    private TextView name,phone,diqu,dizhi,xhjf,yf,yh;
    private EditText syjf;
    private Button QDYH;
    private MySharedPreferences mySharedPreferences;
    private CustomDialog dialog;
    private ListView List;
    private JSONArray jsonArray;
    private Map<Integer,Integer> map;
    private ArrayList<HashMap<String, Object>> listItem;
    private String msyjf;
    private boolean Addres = false;
    /**
     * postMan is the summed postage of the chosen items; discounts equals postMan when the point
     * total exceeds 3000, and is 0 otherwise.
     */
    private Double postMan = 0.0,discounts = 0.0;

    private int integral = 0;
    /**
     * integral is the computed point cost; Integral is the balance from the "point" extra and caps
     * the amount the user may enter.
     */
    private int Integral = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_xiangpingtaidh);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue));
        Bundle bundle = this.getIntent().getBundleExtra("result");
        // Requires a "result" bundle extra; a missing "point" key yields 0.
        Integral = bundle.getInt("point");
        xptdh = this;
        MyFindByID();
        try {
            MyListAdapter();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (xptdh == this) {
            xptdh = null;
        }
        super.onDestroy();
    }

    public void MyFindByID(){
        R1 = (RelativeLayout)findViewById(R.id.namephone);
        R2 = (RelativeLayout)findViewById(R.id.diqu);
        R3 = (RelativeLayout)findViewById(R.id.dizhi);

        name = (TextView)findViewById(R.id.name);
        phone = (TextView)findViewById(R.id.phone);
        diqu = (TextView)findViewById(R.id.diqut);
        dizhi = (TextView)findViewById(R.id.dizhit);
        xhjf = (TextView)findViewById(R.id.jf);
        yf = (TextView)findViewById(R.id.yf);
        yh = (TextView)findViewById(R.id.yh);

        FanHui = findViewById(R.id.xpydh_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiangPingtaiDHActivity.this.finish();
            }
        });

        SHDZ = (CardView)findViewById(R.id.xpydh_r2);
        SHDZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(XiangPingtaiDHActivity.this, ShouHuoDiZhiActivity.class);
                startActivityForResult(i,10);
            }
        });

        List = (ListView)findViewById(R.id.xpydh_list);

        QDYH = findViewById(R.id.queding);
        QDYH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: address chosen, amount not empty, amount parses as
                // an int, amount not above Integral. Parse failures and amounts over the balance
                // share one message.
                if(Addres){
                    msyjf = syjf.getText().toString().trim();
                    if(msyjf.equals("")){
                        Toast.makeText(XiangPingtaiDHActivity.this, "请输入使用积分",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int c;
                    try {
                        c = Integer.parseInt(msyjf);
                    } catch (NumberFormatException e) {
                        Toast.makeText(XiangPingtaiDHActivity.this, "积分不足",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Example: with a balance of 2000, the entry "2500" is refused and "1500"
                    // proceeds to newOrder.
                    if(c <= Integral) {
                        newOrder();
                    }else{
                        Toast.makeText(XiangPingtaiDHActivity.this, "积分不足",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(XiangPingtaiDHActivity.this, "请选择收货地址！",Toast.LENGTH_SHORT).show();
                }
            }
        });
        syjf = findViewById(R.id.syjf);
        // Copies the entered amount into xhjf on each edit, so the points label follows the typed
        // value.
        syjf.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String ss = s.toString();
                xhjf.setText(ss.trim());
            }
        });
    }
    /**
     * Walks positions 0 to map.size()-1 of the shared count map and skips zero counts; the keys
     * must run consecutively from 0 and match jsonArray indexes. Each kept row adds count times
     * the item's integral to integral, and count times its postMan to postMan. It then recomputes
     * the postage and discount labels from the running totals, so the pass for the last row
     * decides what is shown.
     */
    public void MyListAdapter() throws JSONException {
        jsonArray = JiFenShangChengActivity.jsonArray;
        map = JFSCApadpter.map;
        listItem = new ArrayList<>();
        for (int i = 0; i < map.size(); i++){
            if (map.get(i)>0){
                HashMap<String, Object> map1 = new HashMap<>();
                JSONObject jb = jsonArray.getJSONObject(i);
                map1.put("id",jb.getString("id"));
                map1.put("title",jb.getString("itemName"));
                map1.put("num", map.get(i));
                integral += map.get(i) * jb.getInt("integral");
                xhjf.setText(String.valueOf(integral));
                syjf.setText(String.valueOf(integral));
                // Example: item A is 2 at 1000 points and 5.0 postage, then item B is 1 at 1500
                // and 8.0. After A, integral is 2000 and postMan is 10.0, so yf shows 10.0 and yh
                // shows 0.0. After B, integral is 3500 and postMan is 18.0, so yf shows 0 and yh
                // shows 18.0.
                postMan += map.get(i) * jb.getDouble("postMan");
                // The test is strictly greater, so a total of exactly 3000 still shows full
                // postage.
                if(integral>3000){
                    yf.setText(String.valueOf(0));
                }else{
                    yf.setText(String.valueOf(postMan));
                }
                // Reset on each row, so a total that has not yet crossed 3000 keeps a discount of
                // 0.
                discounts = 0.0;
                if(integral>3000){
                    discounts = postMan;
                }
                yh.setText(String.valueOf(discounts));
                listItem.add(map1);
            }
        }
        SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,//数据源
                R.layout.jfdhsb_list, //ListItem的XML布局实现
                new String[] {"title","num"},
                new int[] {R.id.title, R.id.sl});
        List.setAdapter(listItemAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with data is accepted regardless of resultCode; the locals shadow the fields,
        // hence the this. below.
        if (requestCode == 10 && data != null){
            String name = data.getStringExtra("name");
            String phone = data.getStringExtra("phone");
            String diqu = data.getStringExtra("province");
            String dizhi = data.getStringExtra("detail");

            Addres = true;
            R1.setVisibility(View.VISIBLE);
            R2.setVisibility(View.VISIBLE);
            R3.setVisibility(View.VISIBLE);
            this.name.setText(name);
            this.phone.setText(phone);
            this.diqu.setText(diqu);
            this.dizhi.setText(dizhi);
        }
    }
    /**
     * Uses the same body shape as the partner flow, but with type 0, no converId, and postam and
     * discount taken from MyListAdapter's totals. postam always carries the full postage, and any
     * waiver is expressed through discount.
     */
    public void newOrder() {
        final OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(XiangPingtaiDHActivity.this);
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("address",diqu.getText().toString()+dizhi.getText().toString());
            bodyObject.put("phone",phone.getText().toString());
            bodyObject.put("name",name.getText().toString());
            bodyObject.put("type",0);
            bodyObject.put("id",mySharedPreferences.getAccountId(XiangPingtaiDHActivity.this));
            bodyObject.put("amount",msyjf);
            bodyObject.put("realpay",msyjf);
            bodyObject.put("postam",postMan);
            bodyObject.put("discount",discounts);
            bodyObject.put("list",new JSONArray(listItem));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("订单信息：", "newOrder: "+bodyObject);
        // The response body goes to PostString and a failure goes to PostNoString.
        OkhttpUtils.httpAppPost("edit/pointsConvert", bodyObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                PostString(str);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }
    /**
     * Compares code as text. On 200 the follow-up screen receives postMan, with the server's msg
     * as its id. That check uses the computed total integral, not the typed amount, and this
     * screen always finishes whether or not the follow-up screen opens. Other codes show msg, and
     * unparsable replies show a generic message.
     */
    public void PostString(String str) {
        try{
            JSONObject jsonObject = new JSONObject(str);
            Object code = jsonObject.get("code");
            Object msg = jsonObject.get("msg");
            if (code.toString().equals("200")){
                dialog.dismiss();
                // postage is only waived above 3000 points
                if (integral <= 3000){
                    Intent i = new Intent(XiangPingtaiDHActivity.this,ShenQingTiJiaoActivity.class);
                    Bundle b = new Bundle();
                    b.putDouble("postMan",postMan);
                    b.putString("id",msg.toString());
                    i.putExtra("result",b);
                    startActivity(i);
                }
                Toast.makeText(XiangPingtaiDHActivity.this, "申请提交成功", Toast.LENGTH_SHORT).show();
                finish();
            } else if (code.toString().equals("301")) {
                dialog.dismiss();
                Toast.makeText(XiangPingtaiDHActivity.this,msg.toString(),Toast.LENGTH_SHORT).show();
            } else if(code.toString().equals("500")) {
                dialog.dismiss();
                Toast.makeText(XiangPingtaiDHActivity.this,msg.toString(),Toast.LENGTH_SHORT).show();
            } else{
                dialog.dismiss();
                Toast.makeText(XiangPingtaiDHActivity.this,msg.toString(),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(XiangPingtaiDHActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Logs the exception and shows a generic network-failure message.
     */
    public void PostNoString(Exception e) {
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(XiangPingtaiDHActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

}

/*
 * Builds a points-redemption order whose goods ship from a chosen partner. onCreate reads the
 * user's point balance from the launching intent, MyFindByID wires the views, and MyListAdapter
 * lists the store items with a nonzero count while summing their point cost. Two pickers, launched
 * with request codes 10 and 20, return the address and the partner through onActivityResult and
 * set the flags that the submit button checks. Submitting posts the order through newOrder, and
 * PostString or PostNoString handle the reply; on success both this screen and the store screen
 * close. MyFindByID must run before MyListAdapter, because MyListAdapter writes to the views that
 * MyFindByID finds.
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

public class XiangHeZuoShangDHActivity extends AppCompatActivity {

    /**
     * Public static handle on the live instance so that other screens can reach it; onCreate sets
     * it and onDestroy clears it.
     */
    public static Activity xhzsdh;
    private ImageView FanHui;
    private CustomDialog dialog;
    private TextView fhhzs;
    private RelativeLayout FHHZS;
    private CardView SHDZ;
    private RelativeLayout R1, R2, R3;
    private TextView name,phone,diqu,dizhi,xhjf;
    private EditText syjf;
    private String msyjf;
    private String mname = "",mphone = "",mid = "";
    private Button QDYH;
    private MySharedPreferences mySharedPreferences;
    private ListView List;
    private JSONArray jsonArray;
    /**
     * Maps each item position to its chosen count and comes from JFSCApadpter.map; the positions
     * line up with the entries of jsonArray.
     */
    private Map<Integer,Integer> map;
    private ArrayList<HashMap<String, Object>> listItem;
    /**
     * Set once an address (request 10) or a partner (request 20) has come back; both must be true
     * before an order can be submitted.
     */
    private Boolean MSHDZ = false,MHZS =false;
    private JiFenShangChengActivity jfsc = new JiFenShangChengActivity();
    /**
     * integral is the summed point cost of the chosen items; Integral is the balance passed in
     * under "point", which is the upper limit for the entered amount.
     */
    private int integral = 0;
    private int Integral = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_xianhezuoshangdh);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue));
        // Requires a "result" bundle extra; a missing "point" key reads as 0, so any positive
        // entry is then refused.
        Bundle bundle = this.getIntent().getBundleExtra("result");
        Integral = bundle.getInt("point");
        xhzsdh = this;
        MyFindByID();
        try {
            MyListAdapter();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only while the field still points at this instance, so destroying an older
        // instance cannot wipe the handle of a newer one.
        if (xhzsdh == this) {
            xhzsdh = null;
        }
        super.onDestroy();
    }

    public void MyFindByID(){
        fhhzs = (TextView) findViewById(R.id.xzfhhzs);

        R1 = (RelativeLayout)findViewById(R.id.namephone);
        R2 = (RelativeLayout)findViewById(R.id.diqu);
        R3 = (RelativeLayout)findViewById(R.id.dizhi);

        name = (TextView)findViewById(R.id.name);
        phone = (TextView)findViewById(R.id.phone);
        diqu = (TextView)findViewById(R.id.diqut);
        dizhi = (TextView)findViewById(R.id.dizhit);

        FanHui = findViewById(R.id.xhzsdh_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiangHeZuoShangDHActivity.this.finish();
            }
        });

        FHHZS = (RelativeLayout)findViewById(R.id.xhzsdh_hzs);
        FHHZS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(XiangHeZuoShangDHActivity.this, HeZuoShangLieBiaoActivity.class);
                // The partner list answers with request code 20; see onActivityResult.
                startActivityForResult(i,20);
            }
        });

        SHDZ = (CardView)findViewById(R.id.xhzsdh_r2);
        SHDZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(XiangHeZuoShangDHActivity.this, ShouHuoDiZhiActivity.class);
                startActivityForResult(i,10);
            }
        });

        List = (ListView)findViewById(R.id.xhzsdh_list);

        QDYH = findViewById(R.id.queding);
        QDYH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: address, partner, non-empty amount, parsable
                // integer, amount not above the balance. Each failure shows a toast and stops, and
                // newOrder is called only when all of them pass, with msyjf already holding the
                // trimmed text that it sends.
                if (MSHDZ){
                    if (MHZS){
                        msyjf = syjf.getText().toString().trim();
                        if(!msyjf.equals("")){
                            int c;
                            try {
                                c = Integer.parseInt(msyjf);
                            } catch (NumberFormatException e) {
                                Toast.makeText(XiangHeZuoShangDHActivity.this, "积分不足",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Example: with a balance of 500, the entry "300" passes and the entry
                            // "600" is refused.
                            if(c <= Integral) {
                                newOrder();
                            }else{
                                Toast.makeText(XiangHeZuoShangDHActivity.this, "积分不足",Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(XiangHeZuoShangDHActivity.this, "请输入使用积分",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(XiangHeZuoShangDHActivity.this, "请选择发货合作商",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(XiangHeZuoShangDHActivity.this, "请选择收货地址",Toast.LENGTH_SHORT).show();
                }
            }
        });
        syjf = findViewById(R.id.syjf);
        xhjf = findViewById(R.id.xhjf);
        // Mirrors the entered amount into xhjf on every edit, so the shown total follows what the
        // user types rather than the computed cost.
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
     * Walks positions 0 to map.size()-1, so the count map needs consecutive keys from 0 that match
     * indexes in the store's jsonArray. Rows with a count of 0 are skipped. Each kept row stores
     * id, title and num, and the same maps are later sent as the order's list. Example: counts
     * {0:2, 1:0, 2:1} with per-item points 100, 80 and 50 give two rows and integral 2*100 + 1*50
     * = 250, shown in both xhjf and the amount box.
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
                // Keeps a running total. Writing syjf also fires its watcher, which copies the
                // same text into xhjf.
                integral += map.get(i) * jb.getInt("integral");
                xhjf.setText(String.valueOf(integral));
                syjf.setText(String.valueOf(integral));
                listItem.add(map1);
            }
        }
        // Only title and num are bound to the row layout; id stays in the map for the request
        // body.
        SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,//数据源
                R.layout.jfdhsb_list, //ListItem的XML布局实现
                new String[] {"title","num"},
                new int[] {R.id.title, R.id.sl});
        List.setAdapter(listItemAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that carries data counts as a choice, and resultCode is not consulted. The
        // local variables shadow the view fields, hence the this. below.
        if (requestCode == 10 && data != null){
            String name = data.getStringExtra("name");
            String phone = data.getStringExtra("phone");
            String diqu = data.getStringExtra("province");
            String dizhi = data.getStringExtra("detail");

            MSHDZ = true;
            R1.setVisibility(View.VISIBLE);
            R2.setVisibility(View.VISIBLE);
            R3.setVisibility(View.VISIBLE);
            this.name.setText(name);
            this.phone.setText(phone);
            this.diqu.setText(diqu);
            this.dizhi.setText(dizhi);
        }
        if (requestCode == 20 && data != null){
            // mid is sent as converId; mname is only displayed.
            mname = data.getStringExtra("name");
            mphone = data.getStringExtra("phone");
            mid = data.getStringExtra("id");

            MHZS = true;
            fhhzs.setText(mname);
        }
    }
    /**
     * Shows a progress dialog, builds the JSON body and posts it; whichever callback runs
     * dismisses the dialog. The address is the region and detail text joined with no separator,
     * amount and realpay both carry the typed string, type is 1, and postage and discount are
     * fixed at 0.
     */
    public void newOrder() {
        final OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(XiangHeZuoShangDHActivity.this);
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("address",diqu.getText().toString()+dizhi.getText().toString());
            bodyObject.put("phone",phone.getText().toString());
            bodyObject.put("name",name.getText().toString());
            bodyObject.put("type",1);
            bodyObject.put("id",mySharedPreferences.getAccountId(XiangHeZuoShangDHActivity.this));
            bodyObject.put("converId",mid);
            bodyObject.put("amount",msyjf);
            bodyObject.put("realpay",msyjf);
            bodyObject.put("postam",0);
            bodyObject.put("discount",0);
            bodyObject.put("list",new JSONArray(listItem));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("订单信息：", "newOrder: "+bodyObject);
        // Ok receives the response body and No receives the failure; both forward to this
        // activity's handlers.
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
     * Compares code as text, so 200 as a number and "200" as a string both match. On success the
     * store screen held in JiFenShangChengActivity.jfsc is finished along with this one, and every
     * other code shows the server's msg. A body that is not JSON, or that lacks code or msg, falls
     * to the catch and shows a generic message.
     */
    public void PostString(String str) {
        try{
            JSONObject jsonObject = new JSONObject(str);
            Object code = jsonObject.get("code");
            Object msg = jsonObject.get("msg");
            if (code.toString().equals("200")){
                dialog.dismiss();
                Toast.makeText(XiangHeZuoShangDHActivity.this, "申请提交成功", Toast.LENGTH_SHORT).show();
                JiFenShangChengActivity.jfsc.finish();
                finish();
            } else if (code.toString().equals("301")) {
                dialog.dismiss();
                Toast.makeText(XiangHeZuoShangDHActivity.this,msg.toString(),Toast.LENGTH_SHORT).show();
            } else if(code.toString().equals("500")) {
                dialog.dismiss();
                Toast.makeText(XiangHeZuoShangDHActivity.this,msg.toString(),Toast.LENGTH_SHORT).show();
            } else{
                dialog.dismiss();
                Toast.makeText(XiangHeZuoShangDHActivity.this,msg.toString(),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(XiangHeZuoShangDHActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Handles a network failure: logs the exception and shows a generic retry message.
     */
    public void PostNoString(Exception e) {
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(XiangHeZuoShangDHActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

}

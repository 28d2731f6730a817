/*
 * Builds an order summary from the quantities chosen on the procurement screen, takes a delivery
 * address from ShouHuoDiZhiActivity, and creates the order on the server before opening payment.
 * In onCreate, MyListAdapter reads two static fields once, ZaiXianCaiGouActivity.jsonArray and
 * ZXCGAdapter.map, and fills the row list and totals. The pay button needs an address first. The
 * first tap posts edit/purchaseAdd, and on code 200 OrderID stores the returned id, so later taps
 * go straight to ZhiFuActivity with that same order. TJDD exposes the running instance as a public
 * static.
 */
package com.zalletra.miandian.onlineprocurement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.ScreenUitls;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiJiaoDingDanActivity extends AppCompatActivity {
    private ImageView FanHui;   //返回按钮
    private ListView List;  //商品列表
    private CardView SHDZ;  //收货地址
    private Button ZF;    //去支付按钮
    private TextView t1, t2, t3, t4, t5; //数量，金额，总金额，邮费，优惠
    /**
     * "No" means no order has been created yet; the pay button compares against this exact string.
     */
    private String OrderID = "No";  //订单号
    private CustomDialog dialog;  //等待框
    private RelativeLayout R1, R2, R3;  //地址信息显示隐藏
    private TextView name, phone, diqu, dizhi;  //名字，电话，地址，详细地址
    private ArrayList<HashMap<String, Object>> listItem;    //商品列表实例
    private MySharedPreferences mySharedPreferences;
    private JSONArray jsonArray, json;
    /**
     * These totals start at zero and are only ever added to in MyListAdapter, which relies on that
     * method running once per instance.
     */
    private int number = 0;  //数量总计
    private double price = 0, postMan = 0, discounts = 0, total = 0;  //金额总计,邮费,优惠,总金额
    private Map<Integer, Integer> map;  //商品本地缓存
    /**
     * Becomes true only when the address picker returns data, and it gates the pay button.
     */
    private boolean location = false;
    public static Activity TJDD;   //提交订单Activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();   //隐藏顶部标题栏
        setContentView(R.layout.activity_tijiaodingdan);  //重新定向到需要进入的Activity界面
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue));   //状态栏着色
        TJDD = this;
        mySharedPreferences = new MySharedPreferences();    //储存登录账号信息
        MyFindByID();   //初始化控件
        try {
            MyListAdapter();    //展示商品列表
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still points here, so a newer instance that has already set
        // TJDD is not wiped when an older one is destroyed.
        if (TJDD == this) {
            TJDD = null;
        }
        super.onDestroy();
    }

    //初始化控件
    public void MyFindByID() {
        t1 = (TextView) findViewById(R.id.t2); //数量
        t2 = (TextView) findViewById(R.id.t5); //金额
        t3 = (TextView) findViewById(R.id.t7); //总金额
        t4 = (TextView) findViewById(R.id.t9); //邮费
        t5 = (TextView) findViewById(R.id.t11); //优惠

        R1 = (RelativeLayout) findViewById(R.id.namephone);
        R2 = (RelativeLayout) findViewById(R.id.diqu);
        R3 = (RelativeLayout) findViewById(R.id.dizhi);

        name = (TextView) findViewById(R.id.name);  //名字
        phone = (TextView) findViewById(R.id.phone);    //电话
        diqu = (TextView) findViewById(R.id.diqut); //地区
        dizhi = (TextView) findViewById(R.id.dizhit);   //详细地址

        FanHui = (ImageView) findViewById(R.id.tjdd_fanhui);

        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        List = (ListView) findViewById(R.id.tijiao_list);

        SHDZ = (CardView) findViewById(R.id.zaixiancaigou_tjdd_r2);
        SHDZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TiJiaoDingDanActivity.this, ShouHuoDiZhiActivity.class);
                // onActivityResult matches request code 10 to read the chosen address.
                startActivityForResult(intent, 10);
            }
        });

        ZF = (Button) findViewById(R.id.dingdantijiao_qzf);
        ZF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (location) {
                    // Once an order id is stored, taps reuse it instead of posting a new order; an
                    // address picked after that is not sent.
                    if (OrderID.equals("No")) {
                        newOrder();
                    } else {
                        Intent intent = new Intent(TiJiaoDingDanActivity.this, ZhiFuActivity.class);
                        Bundle ZF = new Bundle();
                        // Payment receives a bundle under the key "result" holding total and
                        // OrderID.
                        ZF.putDouble("total", total);
                        ZF.putString("OrderID", OrderID);
                        intent.putExtra("result", ZF);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(TiJiaoDingDanActivity.this, "请选择收货地址", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //展示界面
    public void MyListAdapter() throws JSONException {
        // Both sources are static fields read once, so their contents at the moment onCreate runs
        // decide the whole summary.
        jsonArray = ZaiXianCaiGouActivity.jsonArray;
        map = ZXCGAdapter.map;
        listItem = new ArrayList<HashMap<String, Object>>();
        // The keys of map must be exactly 0 to size-1, matching jsonArray indices, because each
        // get result is unboxed in the comparison. Only entries with a positive quantity become
        // rows.
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) > 0) {
                HashMap<String, Object> map1 = new HashMap<String, Object>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                map1.put("id", jsonObject.getString("id"));
                map1.put("title", jsonObject.getString("itemName"));
                map1.put("image", jsonObject.getString("imgUrl"));
                // The row price is the line total, unit price times quantity, not the unit price.
                map1.put("price", ScreenUitls.RetainTow(jsonObject.getDouble("price") * map.get(i)));
                map1.put("num", map.get(i));
                listItem.add(map1);
                number += map.get(i);
                t1.setText(String.valueOf(number));
                price = ScreenUitls.RetainTow(price + jsonObject.getDouble("price") * map.get(i));
                t2.setText("￥" + price);
                postMan = ScreenUitls.RetainTow(postMan + jsonObject.getDouble("postMan") * map.get(i));
                t4.setText("￥" + postMan);
                // The discount is set equal to the accumulated postage, so the total comes out
                // equal to price. Example: one item at 10 with quantity 2 and postMan 1 gives
                // price 20, postMan 2, discount 2, total 20.
                t5.setText(String.valueOf(discounts = postMan));
                // The total is recomputed and the labels rewritten on every qualifying row, so the
                // screen ends showing the sums over all rows.
                total = price + postMan - discounts;
                t3.setText("￥" + total);
            }
        }
        // MyListAdapter here names a separate adapter class, not this method of the same name.
        MyListAdapter adapter = new MyListAdapter(this, listItem);
        List.setAdapter(adapter);
    }

    //接收返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            // resultCode is not checked. Null data means the picker closed without a selection,
            // which leaves location and the shown address unchanged.
            if (data != null) {
                location = true;
                String na = data.getStringExtra("name");
                String ph = data.getStringExtra("phone");
                String di = data.getStringExtra("province");
                String dz = data.getStringExtra("detail");
                R1.setVisibility(View.VISIBLE);
                R2.setVisibility(View.VISIBLE);
                R3.setVisibility(View.VISIBLE);
                name.setText(na);
                phone.setText(ph);
                diqu.setText(di);
                dizhi.setText(dz);
            }
        }
    }

    //新建商品订单
    public void newOrder() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject object = new JSONObject();
        try {
            // The address is the region text followed directly by the detail text, with no
            // separator.
            object.put("address", diqu.getText().toString() + dizhi.getText().toString());
            object.put("phone", phone.getText().toString());
            object.put("name", name.getText().toString());
            object.put("id", mySharedPreferences.getAccountId(this));
            // amount is price plus postage before the discount; realpay is the total.
            object.put("amount", price + postMan);
            object.put("postam", postMan);
            object.put("realpay", total);
            object.put("discount", discounts);
            // Each row map becomes a JSON object with its id, title, image, price and num keys.
            object.put("list", new JSONArray(listItem));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("订单信息：", "newOrder: " + object);
        okhttpUtils.httpAppPost("edit/purchaseAdd", object, new OkhttpUtils.OkhttpListener() {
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

    //商品订单创建请求返回
    public void PostString(String str) {
        JSONObject object = null;
        try {
            object = new JSONObject(str);
            String code = object.get("code").toString();
            String message = object.get("msg").toString();
            if (code.equals("200")) {
                dialog.dismiss();
                // Storing the order id makes later pay taps skip order creation.
                OrderID = object.get("data").toString();
                Toast.makeText(this, "订单创建成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, ZhiFuActivity.class);
                Bundle ZF = new Bundle();
                ZF.putDouble("total", total);
                ZF.putString("OrderID", OrderID);
                intent.putExtra("result", ZF);
                startActivity(intent);
            } else if (code.equals("301")) {
                // Any non-200 code dismisses the dialog and shows msg while OrderID stays "No", so
                // the next tap tries to create the order again.
                dialog.dismiss();
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    //商品订单创建失败
    public void PostNoString(Exception e) {
        // A network failure leaves OrderID unchanged, so order creation can be retried.
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}

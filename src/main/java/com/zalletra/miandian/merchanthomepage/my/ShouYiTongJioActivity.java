/*
 * Shows the logged-in merchant's income statistics per store, with three totals above a list of
 * stores. onCreate binds the views and then calls getMerchantIncomeList. That method posts the
 * account id and the optional filter fields to "common/merchantIncomeList". A success goes through
 * PostString, which fills the totals and hands the "list" array to MyListAdapter; a network
 * failure goes to PostNoString. Pull-to-refresh and a result from ShouYiTongJiSXActivity both send
 * the request again. The filter values are kept in fields, so every later request reuses the last
 * ones chosen.
 */
package com.zalletra.miandian.merchanthomepage.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.merchanthomepage.store.MenDianXiangQingoActivity;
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

/**
 * 门店收益统计
 */
public class ShouYiTongJioActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView FanHui;
    private TextView SaiXuan;
    private TextView Wdsy, Tkze, Cgdd;
    private ListView List;
    private MySharedPreferences mySharedPreferences;
    private RefreshLayout refreshLayout;

    private CustomDialog dialog;
    /**
     * Filter values stay null until onActivityResult receives data. After that, every request
     * sends them, including pull-to-refresh.
     */
    private String Name = null;
    private String stareTime = null;
    private String endTime = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_shouyitongjio);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.orange,getTheme()));
        // MyFindByID must run before the first request, because both response paths use
        // refreshLayout, the three total views and List.
        MyFindByID();
        getMerchantIncomeList();
    }
    public void MyFindByID(){
        refreshLayout = (RefreshLayout)findViewById(R.id.sytjo_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // A pull re-sends the request with the current Name, stareTime and endTime fields. The
        // response callbacks end the refresh animation.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getMerchantIncomeList();
            }
        });
        Wdsy = (TextView) findViewById(R.id.wdsy);
        Tkze = (TextView) findViewById(R.id.tkze);
        Cgdd = (TextView) findViewById(R.id.cgdd);
        FanHui = (ImageView) findViewById(R.id.sytjo_fanhui);
        FanHui.setOnClickListener(this);
        SaiXuan = (TextView) findViewById(R.id.sytjo_shaixuan);
        SaiXuan.setOnClickListener(this);
        List = (ListView) findViewById(R.id.sytjo_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sytjo_fanhui:
                finish();
                break;
            case R.id.sytjo_shaixuan:
                Intent intent = new Intent(this, ShouYiTongJiSXActivity.class);
                // onActivityResult matches this 1010 request code before it reads the returned
                // filter extras.
                startActivityForResult(intent,1010);
                break;
        }
    }
    /**
     * Each array element becomes a map of seven string fields. SimpleAdapter binds the keys to the
     * view ids by position: storeId to mendian_bh, storeName to title, order to t2, and so on. If
     * a key is missing, getString throws JSONException, which reaches the catch in PostString.
     * Each call replaces the previous adapter and click listener.
     */
    public void MyListAdapter(JSONArray json) throws JSONException {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject js = (JSONObject) json.get(i);
            Map<String, Object> map = new HashMap<>();
            map.put("storeId",js.getString("storeId"));
            map.put("storeName",js.getString("storeName"));
            map.put("order",js.getString("order"));
            map.put("turnover",js.getString("turnover"));
            map.put("income",js.getString("income"));
            map.put("refundMoney",js.getString("refundMoney"));
            map.put("refundIncome",js.getString("refundIncome"));
            list.add(map);
         }
        SimpleAdapter simpleAdapter = new SimpleAdapter(this,//上下文
                list,//数据来源
                R.layout.mdsytj_list,//展示列表模板
                new String[]{"storeId","storeName","order","turnover","income","refundMoney","refundIncome"},//绑定的资源名
                new int[]{R.id.mendian_bh,R.id.title,R.id.t2,R.id.t5,R.id.t8,R.id.t11,R.id.t14});//绑定的布局组件ID
        List.setAdapter(simpleAdapter);
        // The row position indexes the same JSONArray the rows were built from, one row per
        // element in the same order, so position n maps to element n.
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {//添加监听事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject js = json.getJSONObject(position); //获取到的json对应的点的数据
                    Intent intent = new Intent(ShouYiTongJioActivity.this, MenDianXiangQingoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("storeId", js.get("storeId").toString());
                    // The store id is nested in a Bundle under the "result" extra, not put
                    // directly on the Intent.
                    intent.putExtra("result", bundle);
                    ShouYiTongJioActivity.this.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    public void getMerchantIncomeList(){
        OkhttpUtils okhttpUtils = new OkhttpUtils();//带参数的接口
        // Each call creates a new loading dialog and stores it in the field. Both response paths
        // dismiss whichever dialog the field holds when they run.
        dialog = new CustomDialog(this);
        dialog.show();//弹出加载动画
        mySharedPreferences = new MySharedPreferences();
        String accountId = mySharedPreferences.getAccountId(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",accountId);
            // org.json's put with a null value removes the key. Before any filter is chosen, the
            // body therefore carries only "id".
            jsonObject.put("name",Name);
            jsonObject.put("start",stareTime);
            jsonObject.put("end",endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("common/merchantIncomeList",jsonObject,new OkhttpUtils.OkhttpListener(){//发送
            @Override
            public void Ok(String data) {
                PostString(data);
                // This runs after PostString even when PostString fails on bad JSON. It also runs
                // after the first load, which was not started by a pull.
                refreshLayout.finishRefresh(true);
            }//成功回调
            @Override
            public void No(Exception e) {
                PostNoString(e);
                refreshLayout.finishRefresh(false);
            }//否定回调
        });
    }
    public void PostString(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String code = json.get("code").toString();//返回码
            String msg = json.get("msg").toString();//对应msg字段
            // The code is compared as a string. Only "200" fills the screen. "301", "500" and any
            // other code all dismiss the dialog and show the server's msg.
            if (code.equals("200")) {//判断返回状态码
                JSONObject JE = (JSONObject) json.get("data");
                Wdsy.setText(JE.get("income").toString());
                // A JSON null turns into the string "null", so it is replaced. For example,
                // {"income":null} shows "0.0" and {"income":12.5} shows "12.5".
                if(JE.get("income").toString().equals("null")){
                    Wdsy.setText("0.0");
                }
                Tkze.setText(JE.get("refund").toString());
                if(JE.get("refund").toString().equals("null")){
                    Tkze.setText("0.0");
                }
                Cgdd.setText(JE.get("order").toString());
                // A null order count shows "0" instead of "0.0", unlike the two money totals.
                if(JE.get("order").toString().equals("null")){
                    Cgdd.setText("0");
                }
                // If "list" is missing, the catch shows a generic toast, and the totals already
                // set stay on screen.
                JSONArray MD = JE.getJSONArray("list");
                MyListAdapter(MD);
                dialog.dismiss();
            } else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {//失败
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();//其他失败
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Handles a failed request that never produced a response body. It logs the exception and
     * shows a fixed network-failure toast.
     */
    public void PostNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1010){
            // data is null when the filter screen closes without returning an Intent, such as on
            // back. The old filters are then kept and no request is sent. resultCode is not
            // checked.
            if(data!=null) {
                Name = data.getStringExtra("Name");
                stareTime = data.getStringExtra("stareTime");
                endTime = data.getStringExtra("endTime");
                getMerchantIncomeList();
            }
        }
    }
}

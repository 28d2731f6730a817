/*
 * Shows a store dashboard: summary counters from common/storeCount, then a store list from
 * common/storeByGroup filtered by the static fields. Loading is chained. getStoreCount posts only
 * the account id and type, and only a code 200 reply makes PostString fill the counters and call
 * getStoreByGroup, so a failed count request leaves the old list in place. The search box, the
 * pull-to-refresh header and a return from the filter screen all restart that chain. Tapping a
 * list row opens the store detail screen with that store's merchant and store ids.
 */
package com.zalletra.miandian.storethequery;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.mystore.MenDianXiangQingActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store query screen: a summary of counters above a list of stores. The six filters are static, so
 * they are shared with MenDianSaiXuanActivity, which writes them directly; a fresh start clears
 * them. A null filter means "not applied".
 */
public class MenDianChaXunActivity extends AppCompatActivity {


    //门店名称
    public static String storeName;
    //部署状态
    public static String status;
    //门店品类
    public static String site;
    //排序方式
    public static String sort;
    //省市区
    public static String region;
    //手机号
    public static String phone;

    /**
     * One label per counter in the storeCount reply; PostString fills each one from the data key
     * of the same name, for example month99 from "month99".
     */
    private TextView store,device,createOrder,successOrder,toIncome,yesIncome,toSuccess,yesSuccess,toStore,toDevice,
            toRefund,yesRefund,off,idle,count99,month99;
    /**
     * Each request callback calls finishRefresh on it, with true when a reply arrives and false on
     * a network failure.
     */
    private RefreshLayout refreshLayout;


    //门店列表数据
    private ListView List;
    private ImageView FanHui;
    private CardView Cardview;
    private SearchView searchView;
    private TextView SaiXuan;

    private MySharedPreferences mySharedPreferences;
    /**
     * Loading dialog shared by both requests; each request puts a new instance here before showing
     * it, and the reply handlers dismiss whichever instance the field holds at that moment.
     */
    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        this.getSupportActionBar().hide();
        //设置布局
        setContentView(R.layout.activity_mendianchaxun);
        //顶部状态栏设置
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue));

        // 获取ID
        FindViewByID();

        //默认显示列表
        if (savedInstanceState == null) {
            // Only a fresh start clears the shared filters; when the activity is recreated from
            // saved state, any values still held in the static fields are kept and used by the
            // reload below.
            storeName = null;
            status = null;
            site = null;
            sort = null;
            region = null;
            phone = null;
        }
        // Starts the load chain: counters first, then the filtered store list.
        getStoreCount();
    }

    /**
     * Binds the views and wires the back, search, filter and refresh controls; onCreate must call
     * it before getStoreCount because the reply handlers write into the fields set here.
     */
    public void FindViewByID() {
        store = (TextView) findViewById(R.id.mds);
        device = (TextView) findViewById(R.id.sbs);
        createOrder = (TextView) findViewById(R.id.list_tjine);
        successOrder = (TextView) findViewById(R.id.list_djine);
        toIncome = (TextView) findViewById(R.id.list_fjine);
        yesIncome = (TextView) findViewById(R.id.list_zt);
        toSuccess = (TextView) findViewById(R.id.jrcgdd);
        yesSuccess = (TextView) findViewById(R.id.list_zt0);
        toStore = (TextView) findViewById(R.id.jrxzmd);
        toDevice = (TextView) findViewById(R.id.list_zt1);
        toRefund = (TextView) findViewById(R.id.jrtks);
        yesRefund = (TextView) findViewById(R.id.list_zt2);
        off = (TextView) findViewById(R.id.lxsb);
        idle = (TextView) findViewById(R.id.list_zt3);
        count99 = (TextView) findViewById(R.id.lj99);
        month99 = (TextView) findViewById(R.id.list_zt4);

        List = (ListView) findViewById(R.id.mengdianchaxun_list);
        FanHui = (ImageView) findViewById(R.id.mengdianchaxun_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenDianChaXunActivity.this.finish();
            }
        });
        //空白
        Cardview = (CardView) findViewById(R.id.mengdianchaxun_r3);
        searchView = (SearchView) findViewById(R.id.mengdianchaxun_searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String queryData) {
                // Input that OkhttpUtils.isNumeric accepts becomes the phone filter, and anything
                // else becomes the store name; only the matching field is set, so a name or phone
                // from an earlier search stays applied alongside it.
                if(OkhttpUtils.isNumeric(queryData)){
                    phone = queryData;
                }else {
                    storeName = queryData;
                }
                getStoreCount();
                // Returning false leaves the SearchView's default submit handling in place after
                // the reload has started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        //去筛选界面  返回数据
        SaiXuan = (TextView) findViewById(R.id.mengdianchaxun_saixuan);
        SaiXuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(MenDianChaXunActivity.this, MenDianSaiXuanActivity.class);
                    // Request code 1433 is the one onActivityResult checks to reload after the
                    // filter screen closes.
                    startActivityForResult(intent, 1433);
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.mengdianchaxun_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The SearchView's inner text field is found through the framework id name
                // android:id/search_src_text, so the typed query can be cleared together with the
                // filters.
                int searchSrcTextId = searchView.getContext().getResources()
                        .getIdentifier("android:id/search_src_text", null, null);
                EditText searchEditText = searchView.findViewById(searchSrcTextId);
                searchEditText.setText("");
                // Resets all six filters to null so the refreshed list is unfiltered and matches
                // the now empty search box.
                storeName = null;
                status = null;
                site =null;
                sort =null;
                region =null;
                phone =null;
                getStoreCount();
            }
        });
    }

    /**
     * Turns each JSON store object into a map of display strings whose keys match the from array
     * below, then binds the maps to the rows. getString and getInt throw JSONException on a
     * missing key, which ends the loop and lands in PostListString's catch, so no adapter is set.
     * Row clicks index the same jsonArray by position, so list positions and array indices must
     * stay aligned.
     */
    public void MyListAdapter(JSONArray jsonArray) throws JSONException {
        ArrayList listItems = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            HashMap map = new HashMap();
            final JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            map.put("storeName", jsonObject.getString("storeName"));
            // The deploy label comes from the device count: dev 3 gives 已部署, and dev 0 or a
            // negative count gives 未部署.
            if(jsonObject.getInt("dev")>0){
                map.put("deploy", "已部署");
            }else{
                map.put("deploy", "未部署");
            }
            map.put("fullName", jsonObject.getString("fullName"));
            map.put("bao", jsonObject.getString("bao"));
            map.put("dev", jsonObject.getString("dev"));
            map.put("income", jsonObject.getString("income"));
            map.put("create", jsonObject.getString("create"));
            map.put("succes", jsonObject.getString("succes"));
            listItems.add(map);
        }

        // The key array and the view id array are paired by index, so storeName goes to
        // mendianchaxun_list_n, deploy to mendianchaxun_list_bs, and so on; both arrays must keep
        // the same length and order.
        SimpleAdapter adapter = new SimpleAdapter(this, listItems, R.layout.mendianchaxun_list,
                new String[]{"storeName", "deploy", "fullName", "bao", "dev", "income", "create", "succes"},
                new int[]{R.id.mendianchaxun_list_n, R.id.mendianchaxun_list_bs, R.id.mendianchaxun_list_hz,
                        R.id.mendianchaxun_list_xb, R.id.mendianchaxun_list_sb, R.id.mendianchaxun_list_sy,
                        R.id.mendianchaxun_list_cjd, R.id.mendianchaxun_list_cgd});
        List.setAdapter(adapter);
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    final JSONObject object = (JSONObject) jsonArray.get(position);
                    Intent intent = new Intent(MenDianChaXunActivity.this, MenDianXiangQingActivity.class);
                    Bundle bundle = new Bundle();
                    // Ids are read with get(...).toString(), so numeric ids arrive as their
                    // decimal text; the detail screen receives both inside a Bundle stored under
                    // the extra "result".
                    bundle.putString("merchantID", object.get("merchantId").toString());
                    bundle.putString("SHOPID", object.get("storeId").toString());
                    intent.putExtra("result", bundle);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 门店列表
     */
    public void getStoreByGroup() {
        // Posts the account id and type with all six filters. With org.json, putting a null value
        // removes the key, so filters that are not set are simply absent from the request body.
        // Only PostString calls this, after the counters have loaded.
        OkhttpUtils util = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        JSONObject object = new JSONObject();
        try {
            object.put("id", mySharedPreferences.getAccountId(this));
            object.put("type", mySharedPreferences.getAccountType(this));
            object.put("storeName", getStoreName());
            object.put("status", getStatus());
            object.put("site", getSite());
            object.put("sort", getSort());
            object.put("region", getRegion());
            object.put("phone", getPhone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        util.httpAppPost("common/storeByGroup", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                PostListString(result);
                refreshLayout.finishRefresh(true);
            }

            @Override
            public void No(Exception e) {
                PostListNoString(e);
                refreshLayout.finishRefresh(false);
            }
        });
    }

    /**
     * Parses the list reply. Only code 200 rebuilds the adapter from the data array; 301, 500 and
     * any other code show the server's msg as a toast. Every branch dismisses the loading dialog,
     * including the catch, which covers unparseable text and a missing code or msg key.
     */
    public void PostListString(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String r_code = jsonObject.get("code").toString();
            String r_msg = jsonObject.get("msg").toString();
            if (r_code.equals("200")) {
                dialog.dismiss();
                JSONArray data = (JSONArray) jsonObject.get("data");
                MyListAdapter(data);
            } else if (r_code.equals("301")) {
                dialog.dismiss();
                Toast toast = Toast.makeText(this, r_msg, Toast.LENGTH_SHORT);
                toast.show();
            } else if (r_code.equals("500")) {
                dialog.dismiss();
                Toast toast = Toast.makeText(this, r_msg, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                dialog.dismiss();
                Toast toast = Toast.makeText(this, r_msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast toast = Toast.makeText(this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT);
            toast.show();
            e.printStackTrace();
        }
    }


    /**
     * 门店首页信息
     */
    public void getStoreCount() {
        // Sends only the account id and type; the filters are not part of this request, so the
        // counters stay the same whatever search or filter is applied.
        OkhttpUtils util = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        JSONObject object = new JSONObject();
        try {
            object.put("id", mySharedPreferences.getAccountId(this));
            object.put("type", mySharedPreferences.getAccountType(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        util.httpAppPost("common/storeCount", object, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                PostString(result);
                refreshLayout.finishRefresh(true);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
                refreshLayout.finishRefresh(false);
            }
        });
    }

    /**
     * Parses the counter reply. Only code 200 fills all sixteen labels and goes on to the list
     * request; any other code or a parse failure shows a toast and ends the chain, so no list
     * request is made.
     */
    public void PostString(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String r_code = jsonObject.get("code").toString();
            String r_msg = jsonObject.get("msg").toString();
            if (r_code.equals("200")) {
                JSONObject data = jsonObject.getJSONObject("data");
                //总门店数
                store.setText(data.getString("store"));
                //总设备数
                device.setText(data.getString("device"));
                //今日新增订单
                createOrder.setText(data.getString("createOrder"));
                //今日成功订单
                successOrder.setText(data.getString("successOrder"));
                //今日预计收益
                toIncome.setText(data.getString("toIncome"));
                //昨日预计收益
                yesIncome.setText(data.getString("yesIncome"));
                //今日成功订单
                toSuccess.setText(data.getString("toSuccess"));
                //昨日成功订单
                yesSuccess.setText(data.getString("yesSuccess"));
                //今日新增门店
                toStore.setText(data.getString("toStore"));
                //今日新增设备
                toDevice.setText(data.getString("toDevice"));
                //今日退款管理
                toRefund.setText(data.getString("toRefund"));
                //昨日退款管理
                yesRefund.setText(data.getString("yesRefund"));
                //离线设备
                off.setText(data.getString("off"));
                //闲置设备
                idle.setText(data.getString("idle"));
                //累计收益
                count99.setText(data.getString("count99"));
                //本月收益
                month99.setText(data.getString("month99"));
                // Must come before getStoreByGroup, which puts a new dialog in the same field; in
                // the other order this instance would lose its only reference and stay on screen.
                dialog.dismiss();

                getStoreByGroup();
            } else if (r_code.equals("301")) {
                dialog.dismiss();
                Toast toast = Toast.makeText(this, r_msg, Toast.LENGTH_SHORT);
                toast.show();
            } else if (r_code.equals("500")) {
                dialog.dismiss();
                Toast toast = Toast.makeText(this, r_msg, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                dialog.dismiss();
                Toast toast = Toast.makeText(this, r_msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast toast = Toast.makeText(this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT);
            toast.show();
            e.printStackTrace();
        }
    }

    /**
     * Network failure path for the counter request: logs the exception and shows a generic toast,
     * and the store list is not requested afterwards.
     */
    public void PostNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast toast = Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Same handling as PostNoString, but for the list request; the counters already filled stay on
     * screen.
     */
    public void PostListNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast toast = Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever resultCode is, because the filter screen writes its choices straight
        // into the static fields and finishes without setting a result; leaving it with the back
        // arrow also triggers a reload.
        if (requestCode == 1433) {
            getStoreCount();
        }
    }

    /**
     * Static setters used by the filter screen; they write the same fields that getStoreByGroup
     * reads, with no check on the value.
     */
    public static void setStoreName(String storeName) {
        MenDianChaXunActivity.storeName = storeName;
    }

    public static void setStatus(String status) {
        MenDianChaXunActivity.status = status;
    }

    public static void setSite(String site) {
        MenDianChaXunActivity.site = site;
    }

    public static void setSort(String sort) {
        MenDianChaXunActivity.sort = sort;
    }

    public static void setRegion(String region) {
        MenDianChaXunActivity.region = region;
    }

    public static void setPhone(String phone) {
        MenDianChaXunActivity.phone = phone;
    }

    /**
     * Read by getStoreByGroup when it builds the request and by the filter screen when it prefills
     * its labels.
     */
    public static String getStoreName() {
        return storeName;
    }

    public static String getStatus() {
        return status;
    }

    public static String getSite() {
        return site;
    }

    public static String getSort() {
        return sort;
    }

    public static String getRegion() {
        return region;
    }

    public static String getPhone() {
        return phone;
    }
}

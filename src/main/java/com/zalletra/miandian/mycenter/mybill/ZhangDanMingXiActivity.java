/*
 * Shows a paged list of bill entries for the date passed in the launching intent, filtered by the
 * order number and type held in the static Order and Type fields. onCreate, pull-to-refresh,
 * load-more and the return from the filter screen all call getBillDetails, which posts the filters
 * and page to common/billDetails behind a progress dialog. On success, PostString reads the total
 * into PageCount and hands the rows to MyListAdapter: page 1 rebuilds the list and adapter, later
 * pages append. The filter screen writes Order and Type directly, and this screen reloads from
 * page 1 when it returns.
 */
package com.zalletra.miandian.mycenter.mybill;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhangDanMingXiActivity extends AppCompatActivity implements View.OnClickListener {

    private RefreshLayout refreshLayout;
    private ImageView FanHui;
    private TextView SaiXuan;
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;
    private String Time;
    /**
     * Order and Type are static so the filter screen can read and write them without passing them
     * through intents; null means no filter, and they outlive this screen until reset.
     */
    public static String Order;
    public static String Type;

    /**
     * Stays null until the first successful response, which lets load-more tell "nothing loaded
     * yet" apart from a real total.
     */
    private Double PageCount;//数据总条数
    private int Pagination=1;//接下来要请求的页数
    private int PageRow=15;//每页显示多少条数据

    private ArrayList<HashMap<String, Object>> listItem;
    private ListView List;
    private setColorAdapter setColorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_zhangdanmingxi);
        //为状态栏设置状态
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,this.getTheme()));

        // Without the "result" bundle the views and listeners are never set up and the screen
        // closes at once.
        Bundle bundle = getIntent().getBundleExtra("result");

        if (bundle==null){
            Toast.makeText(this, "加载申领信息失败", Toast.LENGTH_SHORT).show();
            finish();
        }else {
            Time=bundle.getString("time");
            FindViewByID();
            getBillDetails(Time,getOrder(),getType(),Pagination,PageRow);
        }
    }
    public void FindViewByID(){
        FanHui=findViewById(R.id.zdmx_fanhui);
        FanHui.setOnClickListener(this);
        SaiXuan=findViewById(R.id.zdmx_shaixuan);
        SaiXuan.setOnClickListener(this);

        //上拉加载
        refreshLayout=findViewById(R.id.zdmx_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                Pagination=1;
                getBillDetails(Time,getOrder(),getType(),Pagination,PageRow);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (PageCount==null){
                    // No page has loaded yet, so the first page is requested again.
                    Pagination=1;
                    getBillDetails(Time,getOrder(),getType(),Pagination,PageRow);
                    return;
                }
                Pagination+=1;
                // Example with a total of 40 and 15 rows per page: 40/15 is about 2.67, which
                // rounds up to 3 pages, so moving to page 4 shows the no-more-data toast and sends
                // no request.
                double num = PageCount/PageRow;
                if (Pagination>Math.ceil(num)){
                    Toast.makeText(ZhangDanMingXiActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMore(true);
                }else {
                    getBillDetails(Time,getOrder(),getType(),Pagination,PageRow);
                }

            }
        });
        List=findViewById(R.id.zdmx_list);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.zdmx_fanhui:
                finish();
                break;
            case R.id.zdmx_shaixuan:
                Intent intent = new Intent(this, ZhangDanMingXiSaiXuanActivity.class);
                startActivityForResult(intent,123);
                break;
        }
    }
    //刷新列表适配器
    public void MyListAdapter(JSONArray data) throws JSONException {

        // Page 1, whether first load, refresh or a new filter, replaces the list and builds a new
        // adapter; any other page adds to the existing listItem, so listItem and setColorAdapter
        // must already exist from a page-1 load.
        if(Pagination==1) {
            listItem = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < data.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject jsonObject = data.getJSONObject(i);
                map.put("usedId", jsonObject.getString("usedId"));
                map.put("orderNumber",jsonObject.getString("orderNumber"));
                map.put("shareTime",jsonObject.getString("shareTime"));
                map.put("shareMoney",jsonObject.getString("shareMoney"));
                if (jsonObject.getString("incomeType").equals("1")) {
                    map.put("incomeType", "收入");
                }if (jsonObject.getString("incomeType").equals("2")) {
                    map.put("incomeType", "退款");
                }if (jsonObject.getString("incomeType").equals("3")) {
                    map.put("incomeType", "平台抽成");
                }if (jsonObject.getString("incomeType").equals("4")) {
                    map.put("incomeType", "平台抽成退款");
                }
                listItem.add(map);
            }
            setColorAdapter= new setColorAdapter(this, listItem,
                    R.layout.zhangdanmingxi_list,
                    new String[]{"orderNumber","shareTime","shareMoney","incomeType"},
                    new int[]{R.id.ddh,R.id.time,R.id.je,R.id.lx}
            );
            List.setAdapter(setColorAdapter);


        }else {
            for (int i = 0; i < data.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject jsonObject = data.getJSONObject(i);
                map.put("usedId", jsonObject.getString("usedId"));
                map.put("orderNumber",jsonObject.getString("orderNumber"));
                map.put("orderId",jsonObject.getString("orderId"));
                map.put("shareTime",jsonObject.getString("shareTime"));
                map.put("shareMoney",jsonObject.getString("shareMoney"));
                if (jsonObject.getString("incomeType").equals("1")) {
                    map.put("incomeType", "收入");
                }if (jsonObject.getString("incomeType").equals("2")) {
                    map.put("incomeType", "退款");
                }if (jsonObject.getString("incomeType").equals("3")) {
                    map.put("incomeType", "平台抽成");
                }if (jsonObject.getString("incomeType").equals("4")) {
                    map.put("incomeType", "平台抽成退款");
                }
                listItem.add(map);
            }
            setColorAdapter.notifyDataSetChanged();
        }
        // The listener is set again after every load; it reads listItem at click time, so appended
        // rows are covered too.
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ZhangDanMingXiActivity.this, DingDanXQActivity.class);
                Bundle bundle = new Bundle();
                // The entry's usedId is what the detail screen receives under the "orderId" key,
                // not the orderId field.
                bundle.putString("orderId",String.valueOf(listItem.get(position).get("usedId")));
                intent.putExtra("result",bundle);
                startActivity(intent);
            }
        });
    }
    /**
     * 根据不同的情况显示颜色
     */
    public class setColorAdapter extends SimpleAdapter {
        List<? extends Map<String, ?>> mdata;
        public setColorAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mdata = data;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // A fresh row is inflated here so the colour can be set before binding;
                // SimpleAdapter then reuses this convertView instead of inflating its own and
                // fills in the texts.
                convertView = LinearLayout.inflate(getBaseContext(), R.layout.zhangdanmingxi_list, null);
            }

            // 设置 文字颜色大小修改 文字颜色
            TextView t1 = (TextView) convertView.findViewById(R.id.lx);
            // The label text, not the numeric code, selects the colour, so these cases must match
            // the strings stored by MyListAdapter.
            switch ((String) mdata.get(position).get("incomeType")) {
                case "收入":
                    t1.setTextColor(Color.rgb(63, 91, 234));
                    break;
                case "退款":
                    t1.setTextColor(Color.rgb(255, 0, 0));
                    break;
                case "平台抽成":
                    t1.setTextColor(Color.rgb(255, 0, 0));
                    break;
                case "平台抽成退款":
                    t1.setTextColor(Color.rgb(63, 91, 234));
                    break;
            }
            // 返回修改过后的View
            return super.getView(position, convertView, parent);
        }
    }
    //获取账单明细
    public void getBillDetails(String date,String order,String type,int Pagination,int PageSize){
        OkhttpUtils okhttpUtils= new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        mySharedPreferences =new MySharedPreferences();
        JSONObject jsonObject = new JSONObject();
        try {
            // A null order or type makes org.json drop that key, so an unset filter is left out of
            // the request body.
            jsonObject.put("order",order);
            jsonObject.put("type",type);
            jsonObject.put("date",date);
            // Account type and id come from MySharedPreferences, so the list is scoped to the
            // account stored on the device.
            jsonObject.put("accountType", mySharedPreferences.getAccountType(this));
            jsonObject.put("accountId", mySharedPreferences.getAccountId(this));
            jsonObject.put("pageNum", Pagination);
            jsonObject.put("pageSize", PageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("common/billDetails", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String data) {
                // The refresh header and load-more footer are finished after parsing on success,
                // whatever code the server returned.
                PostString(data);
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
            }
            @Override
            public void No(Exception exception) {
                // A failed later page is requested again by the next load-more.
                if (Pagination>1 && ZhangDanMingXiActivity.this.Pagination==Pagination){
                    ZhangDanMingXiActivity.this.Pagination=Pagination-1;
                }
                PostNoString(exception);
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        });
    }
    /**
     * Only code "0" changes the list; every other code closes the dialog and shows the server's
     * msg, and unparseable JSON shows a generic retry message.
     */
    public void PostString(String data){
        JSONObject jsonObject ;
        try {
            jsonObject = new JSONObject(data);
            String Code = jsonObject.get("code").toString();
            String Msg = jsonObject.get("msg").toString();
            if (Code.equals("0")){
                // The total count is stored before the rows are applied; load-more divides it by
                // PageRow to get the page count.
                PageCount = jsonObject.getDouble("total");
                MyListAdapter(jsonObject.getJSONArray("rows"));
                dialog.dismiss();
            }else if (Code.equals("301")){
                dialog.dismiss();
                Toast.makeText(this, Msg, Toast.LENGTH_SHORT).show();
            }else if(Code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(this, Msg, Toast.LENGTH_SHORT).show();
            }else {
                dialog.dismiss();
                Toast.makeText(this, Msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    public void PostNoString(Exception exception){
        dialog.dismiss();
        Log.i("错误：",exception.toString());
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the filter screen reloads page 1, including back and reset, because only
        // the request code is checked and the filters are read again from the static fields.
        if (requestCode==123){
            // 筛选条件变化后从第一页重新加载
            Pagination=1;
            getBillDetails(Time,getOrder(),getType(),Pagination,PageRow);
        }
    }

    public static String getOrder() {
        return Order;
    }

    public static void setOrder(String order) {
        Order = order;
    }

    public static String getType() {
        return Type;
    }

    public static void setType(String type) {
        Type = type;
    }
}

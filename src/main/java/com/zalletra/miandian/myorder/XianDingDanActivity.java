/*
 * Lists the orders of one device, fetched ten at a time from common/getDevOrders; the device id
 * arrives as DEVID inside the "result" Bundle extra. getOrderinprogress posts devId, pageNum and
 * pageSize, and a success goes to PostString, which on code 0 records the total and hands the rows
 * to MyListAdapter, while a failure goes to PostNoString. Pull-to-refresh resets Pagination to 1
 * so that MyListAdapter rebuilds the list; load-more raises Pagination so that rows are appended,
 * and it stops once the page would pass ceil(total / PageRow). Tapping a row opens one of two
 * detail activities, chosen by payStatus, with usedId passed as orderId.
 */
package com.zalletra.miandian.myorder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XianDingDanActivity extends AppCompatActivity {

    /**
     * Backing rows of mSimpleAdapter: replaced when Pagination is 1, appended to otherwise, and
     * indexed by list position in the click handler.
     */
    private ArrayList<HashMap<String,Object>> listItem;
    private ListView List;
    private SimpleAdapter mSimpleAdapter ;
    /**
     * Holds the dialog of the latest request; getOrderinprogress replaces it on each call, and
     * PostString or PostNoString dismisses it.
     */
    private CustomDialog dialog ;
    //分页第几页
    private int Pagination = 1;
    //每页显示
    private int PageRow = 10;
    //总数据条数
    private Double PageCount;
    //下拉刷新
    private RefreshLayout refreshLayout;
    //设备id
    private String  DEVID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_xiandingdan);


        //设置状态栏颜色
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));

        //接收传递的值
        Bundle b = getIntent().getBundleExtra("result");
        DEVID = b.getString("DEVID");
        if(DEVID == null){
            // finish() only schedules the close, and onCreate carries on, so the first request
            // below is still sent.
            finish();
            Toast.makeText(this,"参数错误",Toast.LENGTH_SHORT).show();
        }

        List = findViewById(R.id.xdd_list);

        //获取设备订单
        getOrderinprogress(Pagination,PageRow);


        //下拉刷新
        refreshLayout = (RefreshLayout)findViewById(R.id.xdd_smartRefreshLayout);
        ClassicsHeader classicsHeader =new ClassicsHeader(this);
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //下拉刷新了
                //重新获取数据
                Pagination = 1;   //第几页
                // Setting the page back to 1 before the request makes MyListAdapter throw away the
                // old rows and build a new adapter when the response arrives.
                getOrderinprogress(Pagination,PageRow);

            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                //上拉加载了
                //提交查询页数加1
                Pagination = Pagination + 1;
                // PageCount is set only by a code 0 response, so until one arrives there is no
                // total to check against; the increment is undone and the load is reported as
                // failed.
                if (PageCount == null) {
                    //首次数据未返回，页数退回
                    Pagination = Pagination - 1;
                    XianDingDanActivity.this.refreshLayout.finishLoadMore(false);
                    return;
                }
                // Dividing the Double by the int keeps the fraction. For example, a total of 23
                // with PageRow 10 gives 2.3, which rounds up to 3 pages, so a request for page 4
                // is refused; Pagination is left past the last page, and only a refresh resets it.
                double i = PageCount/PageRow;
                double j = Math.ceil(i);
                //查询页数大于最大页数隐藏加载
                if(Pagination > j){
                    Toast.makeText(XianDingDanActivity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
                    XianDingDanActivity.this.refreshLayout.finishLoadMore(true);
                }else{
                    //加载数据
                    getOrderinprogress(Pagination,PageRow);
                }
            }
        });
    }

    //用Simpadapter 来加载ListView
    public void MyListAdapter(JSONArray rows) throws JSONException {

        //判断加载次数
        if(Pagination == 1){
            // First page: a new list and a new SimpleAdapter replace whatever was shown before.
            listItem = new ArrayList<HashMap<String,Object>>();
            for (int i = 0; i < rows.length(); i++) {
                HashMap<String,Object> map = new HashMap<String, Object>();
                //获取每个JSON
                JSONObject jo =(JSONObject) rows.get(i);
                // getString throws JSONException when a field is missing, which aborts the whole
                // page and ends in PostString's catch; usedId is read with optString, so a missing
                // usedId does not throw.
                map.put("name",jo.getString("storeName"));
                //支付状态 0进行中 1已完成
                if(jo.getString("payStatus").equals("0")){
                    map.put("zt","进行中");
                }
                // A payStatus other than 0 or 1 leaves zt, and likewise sc, out of the row map.
                if(jo.getString("payStatus").equals("1")){
                    map.put("zt","已完成");
                }
                map.put("bh",jo.getString("orderNum"));
                if(jo.getString("payStatus").equals("0")){
                    // An ongoing order gets sc from rentDate through OkhttpUtils.getTimeOf, while
                    // a finished one shows the server's usingTime.
                    map.put("sc", OkhttpUtils.getTimeOf(jo.getString("rentDate")));
                }
                if(jo.getString("payStatus").equals("1")){
                    map.put("sc",jo.getString("usingTime"));
                }
                map.put("time",jo.getString("rentDate"));
                //点击条目时使用
                map.put("payStatus",jo.getString("payStatus"));
                map.put("usedId",jo.optString("usedId"));

                listItem.add(map);
            }
            mSimpleAdapter = new SimpleAdapter(this,listItem,//需要绑定的数据
                    R.layout.wodedingdan_list_j,//每一行的布局//动态数组中的数据源的键对应到定义布局的View中
                    new String[] {"name","zt","bh","sc","time"},
                    new int[] {R.id.wodedingan_list_n,R.id.wodedingdan_list_z,R.id.wodedingan_list_b,R.id.wodedingan_list_time,R.id.wodedingan_list_riqi}
            );
            List.setAdapter(mSimpleAdapter);//为ListView绑定适配器
        }
        else {
            //不是首次加载
            for (int i = 0; i < rows.length(); i++) {
                HashMap<String,Object> map = new HashMap<String, Object>();
                //获取每个JSON
                JSONObject jo =(JSONObject) rows.get(i);
                map.put("name",jo.getString("storeName"));
                //支付状态 0进行中 1已完成
                if(jo.getString("payStatus").equals("0")){
                    map.put("zt","进行中");
                }
                if(jo.getString("payStatus").equals("1")){
                    map.put("zt","已完成");
                }
                map.put("bh",jo.getString("orderNum"));
                if(jo.getString("payStatus").equals("0")){
                    map.put("sc", OkhttpUtils.getTimeOf(jo.getString("rentDate")));
                }
                if(jo.getString("payStatus").equals("1")){
                    map.put("sc",jo.getString("usingTime"));
                }
                map.put("time",jo.getString("rentDate"));
                //点击条目时使用
                map.put("payStatus",jo.getString("payStatus"));
                map.put("usedId",jo.optString("usedId"));
                listItem.add(map);
            }
            // Later pages were appended to the same listItem the adapter already holds, so
            // notifying the adapter is enough to show them.
            mSimpleAdapter.notifyDataSetChanged();
        }

        //ListView 里面的单机事件
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // This listener is installed again after every load and replaces the earlier one;
                // position i indexes listItem directly.
                try {
                    //获取点击的这一条数据
                    HashMap<String, Object> item = (HashMap<String, Object>) listItem.get(i);
                    //获取这一条状态
                    String zt = (String) item.get("payStatus");
                    String usedId = (String) item.get("usedId");
                    // A payStatus of 0 opens DingDanXiangQingJActivity and 1 opens
                    // DingDanXiangQingYActivity, both with usedId stored as orderId inside a
                    // "result" Bundle; any other status opens nothing.
                    if("0".equals(zt)){
                        //开始新的Activity
                        //唯一码传递过去
                        Intent intent = new Intent(XianDingDanActivity.this,DingDanXiangQingJActivity.class);
                        Bundle b = new Bundle();
                        b.putString("orderId",usedId);
                        intent.putExtra("result",b);
                        startActivity(intent);              //用它传递唯一码
                    }
                    if("1".equals(zt)){
                        Intent intent = new Intent(XianDingDanActivity.this,DingDanXiangQingYActivity.class);
                        Bundle b = new Bundle();
                        b.putString("orderId",usedId);
                        intent.putExtra("result",b);
                        startActivity(intent);              //用它传递唯一码
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    //设备订单
    public void getOrderinprogress( int pageNum, int pageSize){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // A new dialog is shown for each request and stored in dialog so that the result handlers
        // can dismiss it.
        dialog = new CustomDialog(this);
        dialog.show();
        JSONObject jo = new JSONObject();
        try {
            jo.put("devId",DEVID);
            jo.put("pageNum",pageNum);
            jo.put("pageSize",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //发送Http请求
        okhttpUtils.httpAppPost("common/getDevOrders", jo, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                // Refresh and load-more are both reported as successful whatever code PostString
                // finds in the response; only the No path reports them as failed.
                PostString(result);
                //下拉刷新完成
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
            }
            @Override
            public void No(Exception e) {
                PostNoString(e);
                //上拉加载失败时页数退回
                if (pageNum > 1) {
                    // Undoes the load-more increment so that the same page is asked for next time;
                    // for example, a failed request for page 3 sets Pagination back to 2, and page
                    // 1 needs no rollback.
                    Pagination = pageNum - 1;
                }
                //下拉刷新完成
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        });
    }

    //getDevOrders数据处理
    public void PostString(String result){
        try {
            dialog.dismiss();
            JSONObject json = new JSONObject(result);
            //字符串和数字判断
            String codeStr = json.get("code").toString();
            // code and msg are both read through get(...).toString(), so a numeric 0 and a string
            // "0" both match below, and a response without msg throws into the catch even when
            // code is 0.
            String msgStr = json.get("msg").toString();

            if (codeStr.equals("0")){
               // total is stored as a Double for the page-count check in load-more, and rows is
               // cast straight to a JSON array.
               PageCount = json.getDouble("total");
                JSONArray rows = (JSONArray) json.get("rows");
                MyListAdapter(rows);
                dialog.dismiss();
            }
            else if (codeStr.equals("301")){
                // Codes 301, 500 and any other non-zero code all behave the same way: the dialog
                // closes and the server's msg is shown.
                dialog.dismiss();
                Toast.makeText(XianDingDanActivity.this,msgStr,Toast.LENGTH_SHORT).show();
            }
            else if(codeStr.equals("500")){
                dialog.dismiss();
                Toast.makeText(XianDingDanActivity.this,msgStr,Toast.LENGTH_SHORT).show();
            }
            else{
                dialog.dismiss();
                Toast.makeText(XianDingDanActivity.this,msgStr,Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            // The dialog is already dismissed at the start of the try; a malformed response
            // is logged and a toast is shown.
            e.printStackTrace();
            Toast.makeText(XianDingDanActivity.this,"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Runs from the No callback and logs the exception and shows a toast; the page rollback and
     * the end of the refresh state are handled in getOrderinprogress.
     */
    public void PostNoString(Exception e){
        //失败的时候
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast.makeText(XianDingDanActivity.this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }
}

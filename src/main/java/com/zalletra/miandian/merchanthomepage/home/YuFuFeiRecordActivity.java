/*
 * Shows the account's prepaid-fee records as a paged list with pull-to-refresh and load-more.
 * onCreate sets up the views and asks for page 1. The refresh and load-more listeners change
 * Pagination and call getPreCostList, which posts to common/getPreCostList. The reply goes to
 * PostString, which stores the total and hands the rows to MyListAdapter; a network error goes to
 * PostNoString instead. MyListAdapter reads Pagination to choose between rebuilding the list and
 * appending to it, and LoadedPage remembers the last page that loaded, so a failed request can set
 * Pagination back.
 */
package com.zalletra.miandian.merchanthomepage.home;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuFuFeiRecordActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView FanHui;
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;
    /**
     * The page to request next. MyListAdapter also reads it to choose rebuild (1) or append, so it
     * must still hold the requested page while the reply is parsed.
     */
    private int Pagination=1;//查询页数
    private int PageRow=15;//每页查询行数
    /**
     * Set only after a page loads successfully; both reply callbacks copy it back into Pagination.
     * It stays 0 if page 1 never loads.
     */
    private int LoadedPage=0;//最后成功加载的页数
    /**
     * Total row count from the reply's total field. It is null until the first success, which
     * load-more treats as an unknown total.
     */
    private Double PageCount;//全部数据的数目
    private RefreshLayout refreshLayout;
    private ListView List;
    private ArrayList<HashMap<String,Object>>listItem;//列表中的数据内容
    private SimpleAdapter simpleAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_yufufei_record);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.red,getTheme()));
        FindViewByID();//获取组件
        getPreCostList(Pagination,PageRow);//获取预付费流水记录
    }
    /**
     * @describe 获取所需标签
     */
    public void FindViewByID(){
        //标签
        FanHui =findViewById(R.id.zdmx_fanhui);
        FanHui.setOnClickListener(this);
        //控制SmartRefreshLayout（顶部上拉刷新加载更多）组件
        refreshLayout = findViewById(R.id.zdmx_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));//setRefreshHeader下拉样式
        //下拉刷新（SmartRefreshLayout组件）
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Restarting at page 1 makes MyListAdapter drop the old rows and build a new
                // adapter.
                Pagination=1;
                getPreCostList(Pagination,PageRow);
            }
        });
        //上拉加载更多（SmartRefreshLayout组件）
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                //请求数据
                Pagination=Pagination+1;
                // Example: a total of 40 with 15 rows per page gives 2.67, and ceil gives 3, so a
                // request for page 4 is refused. While the total is null the check is skipped and
                // the page is requested anyway.
                double z=PageCount==null?0:PageCount/PageRow;
                if (PageCount!=null && Pagination>Math.ceil(z)){
                    Toast.makeText(YuFuFeiRecordActivity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
                    // No request is sent on this branch, so the load-more spinner has to be ended
                    // here.
                    refreshLayout.finishLoadMore(true);
                }else {
                    getPreCostList(Pagination,PageRow);
                }
            }
        });
        List= findViewById(R.id.zdmx_list);

    }
    @Override
    public void onClick(View view) {
        // Only the back icon is registered with this listener.
        switch (view.getId()){
            case R.id.zdmx_fanhui://返回按钮
                finish();
                break;
        }
    }

    /**
     * @describe 将加载的数据显示到列表中
     */
    public void MyListAdapter(JSONArray jsonArray) throws JSONException {
        //把数据添加到标签中
        if(Pagination==1){
            // Page 1 gets a fresh list and adapter, so a refresh discards all earlier pages.
            listItem = new ArrayList<HashMap<String,Object>>();
            for (int i= 0;i<jsonArray.length();i++){
                HashMap<String, Object> map=new HashMap<String,Object>();
                JSONObject obj = jsonArray.getJSONObject(i);
                // preType is shown as it arrives; the other fields get a label prefix for display.
                // getString throws JSONException if a row lacks any field, and PostString catches
                // it.
                map.put("preType",obj.getString("preType"));
                map.put("orderNumber","订单号:"+obj.getString("orderNumber"));
                map.put("storeName","门店:"+obj.getString("storeName"));
                map.put("shareMoney","订单金额:"+obj.getString("shareMoney"));
                map.put("preMoney","预付费:"+obj.getString("preMoney"));
                map.put("createTime","创建时间:"+obj.getString("createTime"));
                listItem.add(map);
            }
            // The from and to arrays pair by position: orderNumber goes to ddh, preType to ly,
            // storeName to md, and so on.
            simpleAdapter = new SimpleAdapter(
                    this
                    ,listItem
                    ,R.layout.zhangdanmingxi_list
                    ,new String[] {"orderNumber","preType","storeName","shareMoney","preMoney","createTime"}
                    ,new int[]{R.id.ddh,R.id.ly,R.id.md,R.id.ddje,R.id.yff,R.id.time}
            );
            List.setAdapter(simpleAdapter);
        }else {
            // Appending relies on listItem and simpleAdapter from an earlier page-1 load.
            // notifyDataSetChanged redraws because the adapter holds this same list.
            for (int i= 0;i<jsonArray.length();i++){
                HashMap<String, Object> map=new HashMap<String,Object>();
                JSONObject obj = jsonArray.getJSONObject(i);
                map.put("preType",obj.getString("preType"));
                map.put("orderNumber","订单号:"+obj.getString("orderNumber"));
                map.put("storeName","门店:"+obj.getString("storeName"));
                map.put("shareMoney","订单金额:"+obj.getString("shareMoney"));
                map.put("preMoney","预付费:"+obj.getString("preMoney"));
                map.put("createTime","创建时间:"+obj.getString("createTime"));
                listItem.add(map);
            }
            simpleAdapter.notifyDataSetChanged();//更新数据
        }
    }

    /**
     * @describe 获取预付费流水记录
     */
    public void getPreCostList(int pageNum,int pageSize){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // Each request creates and shows a new loading dialog. It is kept in the field so the
        // reply handlers can dismiss it.
        dialog =new CustomDialog(this);
        dialog.show();
        mySharedPreferences=new MySharedPreferences();
        JSONObject json = new JSONObject();
        try {
            json.put("Id",mySharedPreferences.getAccountId(YuFuFeiRecordActivity.this));
            json.put("accountType",mySharedPreferences.getAccountType(YuFuFeiRecordActivity.this));
            json.put("pageNum",pageNum);
            json.put("pageSize",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("common/getPreCostList",json,new OkhttpUtils.OkhttpListener(){
            @Override
            public void Ok(String Response) {
                // PostString must run first. It reads Pagination to choose rebuild or append, and
                // on success it advances LoadedPage. The next line then sets Pagination to the
                // last good page in either case.
                PostString(Response);
                Pagination=LoadedPage;
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
                // Rolls back a failed load-more. For example, if page 3 fails after page 2 loaded,
                // Pagination returns to 2 and the next pull asks for page 3 again.
                Pagination=LoadedPage;
                // Both finish calls run whichever gesture started the request; false marks it as
                // failed.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        });
    }
    /**
     * @describe 请求服务器成功回调
     */
    public void PostString(String response){
        try{
            JSONObject jsonObject= new JSONObject(response);
            String code=jsonObject.get("code").toString();
            String msg=jsonObject.get("msg").toString();
            // Only code 0 counts as success. For 301, 500 and any other code, the dialog is
            // dismissed and the server's msg is shown, and LoadedPage is left as it was.
            if (code.equals("0")){
                PageCount=jsonObject.getDouble("total");
                MyListAdapter(jsonObject.getJSONArray("rows"));
                LoadedPage=Pagination;
                dialog.dismiss();
            }else if (code.equals("301")){
                dialog.dismiss();
                Toast.makeText(YuFuFeiRecordActivity.this,msg,Toast.LENGTH_SHORT).show();
            }else if (code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(YuFuFeiRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else {
                dialog.dismiss();
                Toast.makeText(YuFuFeiRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e){
            // Catches bad JSON, a missing code, msg, total or rows field, and row fields missing
            // inside MyListAdapter. LoadedPage is not advanced, so the caller rolls Pagination
            // back.
            dialog.dismiss();
            Toast.makeText(YuFuFeiRecordActivity.this,"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * @describe 请求服务器异常回调
     */
    public void PostNoString(Exception e){
        // A network failure leaves LoadedPage unchanged, so the No callback restores the last good
        // page.
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast.makeText(YuFuFeiRecordActivity.this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }
}

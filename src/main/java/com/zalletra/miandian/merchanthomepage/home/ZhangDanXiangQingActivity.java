/*
 * Shows one date's bill details as a paged list and colours each row's income type. onCreate reads
 * the date from the "result" bundle and asks for page 1 through getBillDetails. That method posts
 * to common/billDetails with the date, an optional order id and type, and the paging values.
 * Replies pass through PostString or PostNoString, which either turn the rows into maps in
 * MyListAdapter or step Pagination back after a failure. setColorAdapter colours the type text on
 * each row, and onActivityResult applies a new order id and type and reloads from page 1.
 */
package com.zalletra.miandian.merchanthomepage.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhangDanXiangQingActivity extends AppCompatActivity implements View.OnClickListener {

    //存放单独布局的数据，和数据的数量维度相同
    private ArrayList<HashMap<String,Object>>listItem;
    private ImageView FanHui;
    private String Time;
    private CustomDialog dialog;
    private String Type=null;//用户账单明细列表查询类型
    /**
     * ID and Type stay null until onActivityResult sets them.
     */
    private String ID=null;

    private MySharedPreferences mySharedPreferences;
    private ListView List;
    private setColorAdapter setColorAdapter;//自定义适配器，实现可以为一部分显示内容的文字加不同颜色
    private int Pagination=1;//查询页数
    private int PageRow=15;//每页查询行数
    /**
     * Null until the first successful reply.
     */
    private Double PageCount;//全部数据的数目
    private RefreshLayout refreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_zhangdanxiangqing);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.orange,getTheme()));

        //获取传递的数据
        Bundle b=this.getIntent().getBundleExtra("result");
        // Without the bundle there is no date to query, so the screen closes before any views or
        // requests are set up.
        if (b==null){
            Toast.makeText(this,"加载申领信息失败",Toast.LENGTH_SHORT).show();
            finish();
        }else {
            Time=b.getString("time");
            FindViewByID();//获取组件
            getBillDetails(Time,ID,Type,Pagination,PageRow);//调接口请求，获取对应数据
        }

    }

    /**
     * @describe 获取所需组件
     */
    public void FindViewByID(){
        FanHui = findViewById(R.id.zdmx_fanhui);
        FanHui.setOnClickListener(this);
        //控制SmartRefreshLayout（顶部上拉刷新加载更多）组件
        refreshLayout = findViewById(R.id.zdmx_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));//setRefreshHeader下拉样式
        //下拉刷新（SmartRefreshLayout组件）
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Going back to page 1 makes MyListAdapter rebuild the list and adapter instead of
                // appending.
                Pagination=1;
                getBillDetails(Time,ID,Type,Pagination,PageRow);
            }
        });
        //上拉加载更多（SmartRefreshLayout组件）
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                //请求数据
                Pagination=Pagination+1;
                // There is no null guard on the total here. Before any success z is 0, so every
                // load-more (Pagination is at least 2) is refused. Example: a total of 31 gives
                // 31/15 = 2.07, and ceil gives 3, so page 3 loads and page 4 is refused.
                double z=PageCount==null?0:PageCount/PageRow;
                if (Pagination>Math.ceil(z)){
                    Toast.makeText(ZhangDanXiangQingActivity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMore(true);
                }else {
                    getBillDetails(Time,ID,Type,Pagination,PageRow);
                }
            }
        });
        List= findViewById(R.id.zdmx_list);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.zdmx_fanhui:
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
            // Page 1 replaces the list, so rows from earlier pages or earlier filters are dropped.
            listItem = new ArrayList<HashMap<String,Object>>();
            for (int i= 0;i<jsonArray.length();i++){
                HashMap<String, Object> map=new HashMap<String,Object>();
                JSONObject obj = jsonArray.getJSONObject(i);
                map.put("usedId",obj.getString("usedId"));
                map.put("orderId",obj.getString("orderId"));
                map.put("shareTime",obj.getString("shareTime"));
                map.put("shareMoney",obj.getString("shareMoney"));
                // Type codes 1 to 4 become labels for income, refund, platform commission and
                // commission refund. Any other code leaves incomeType unset, and getView then
                // reads null.
                if (obj.getString("incomeType").equals("1")){
                    map.put("incomeType","收入");
                }
                if (obj.getString("incomeType").equals("2")){
                    map.put("incomeType","退款");
                }
                if (obj.getString("incomeType").equals("3")){
                    map.put("incomeType","平台抽成");
                }
                if (obj.getString("incomeType").equals("4")){
                    map.put("incomeType","平台抽成退款");
                }
                listItem.add(map);
            }
            //根据类型，设置不同的颜色
            setColorAdapter =new setColorAdapter(
                    this
                    ,listItem//listItem为每个Item的列表内容
                    ,R.layout.zhangdanmingxi_list//Item的XML文件
                    ,new String[] {"orderId","shareTime","shareMoney","incomeType"}
                    ,new int[]{R.id.ddh,R.id.time,R.id.je,R.id.lx}
            );
            List.setAdapter(setColorAdapter);
        }else {
            // Appending relies on listItem and setColorAdapter from an earlier page-1 load.
            // Because mdata is this same list, getView sees the new rows after
            // notifyDataSetChanged.
            for (int i= 0;i<jsonArray.length();i++){
                HashMap<String, Object> map=new HashMap<String,Object>();
                JSONObject obj = jsonArray.getJSONObject(i);
                map.put("usedId",obj.getString("usedId"));
                map.put("orderId",obj.getString("orderId"));
                map.put("shareTime",obj.getString("shareTime"));
                map.put("shareMoney",obj.getString("shareMoney"));
                if (obj.getString("incomeType").equals("1")){
                    map.put("incomeType","收入");
                }
                if (obj.getString("incomeType").equals("2")){
                    map.put("incomeType","退款");
                }
                if (obj.getString("incomeType").equals("3")){
                    map.put("incomeType","平台抽成");
                }
                if (obj.getString("incomeType").equals("4")){
                    map.put("incomeType","平台抽成退款");
                }
                listItem.add(map);
            }
            setColorAdapter.notifyDataSetChanged();//更新数据
        }
    }


    /**
     * @describe 请求用户账单明细列表查询
     */
    public void getBillDetails(String time ,String id,String type,int pageNum,int pageSize){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // Each request gets a new loading dialog, kept in the field so the reply handlers can
        // dismiss it.
        dialog =new CustomDialog(this);
        dialog.show();
        mySharedPreferences=new MySharedPreferences();
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put removes the key when the value is null, so until onActivityResult
            // supplies them, order and type are left out of the request.
            json.put("order",id);//订单号
            json.put("type",type);
            json.put("date",time);//查询日期
            json.put("accountType",mySharedPreferences.getAccountType(ZhangDanXiangQingActivity.this));
            json.put("accountId",mySharedPreferences.getAccountId(ZhangDanXiangQingActivity.this));//用户ID
            json.put("pageNum",pageNum);//当前页数
            json.put("pageSize",pageSize);//每页查询数
        } catch (JSONException e) {
            e.printStackTrace();
        }

        okhttpUtils.httpAppPost("common/billDetails",json,new OkhttpUtils.OkhttpListener(){
            @Override
            public void Ok(String Response) {
                // In this screen the page rollback happens inside PostString and PostNoString, so
                // these callbacks only end the refresh or load-more animation.
                PostString(Response);
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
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
            // This runs before any row is parsed. A failed later page steps Pagination back so the
            // next load-more retries it, and page 1 is never decremented. For example, if page 3
            // fails, Pagination is left at 2.
            if (!code.equals("0") && Pagination>1) Pagination=Pagination-1;
            // Only code 0 loads rows. For 301, 500 and any other code, the dialog is dismissed and
            // the server's msg is shown.
            if (code.equals("0")){
                PageCount=jsonObject.getDouble("total");
                MyListAdapter(jsonObject.getJSONArray("rows"));
                dialog.dismiss();
            }else if (code.equals("301")){
                dialog.dismiss();
                Toast.makeText(ZhangDanXiangQingActivity.this,msg,Toast.LENGTH_SHORT).show();
            }else if (code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(ZhangDanXiangQingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else {
                dialog.dismiss();
                Toast.makeText(ZhangDanXiangQingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e){
            // Also reached when MyListAdapter throws on a row with a missing field, even when the
            // code was 0.
            if (Pagination>1) Pagination=Pagination-1;
            dialog.dismiss();
            Toast.makeText(ZhangDanXiangQingActivity.this,"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * @describe 请求服务器异常回调
     */
    public void PostNoString(Exception e){
        // A network failure gets the same one-page rollback as a failed reply code.
        if (Pagination>1) Pagination=Pagination-1;
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast.makeText(ZhangDanXiangQingActivity.this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }

    /**
     * @describe 声明一个内部类
     */
    public class setColorAdapter extends SimpleAdapter{//按收入类型设置文字颜色，继承于SimpleAdapter

        /**
         * The list passed to the constructor, kept so getView can read each row's incomeType
         * label.
         */
        List<? extends Map<String,?>> mdata;
        public setColorAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mdata=data;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //获取当前视图
            if (convertView==null){
                // Inflates the same row layout the adapter was built with, so R.id.lx is present.
                convertView = LinearLayout.inflate(getBaseContext(),R.layout.zhangdanmingxi_list,null);
            }
            TextView textView=convertView.findViewById(R.id.lx);
            String str=(String)mdata.get(position).get("incomeType");
            // A null label maps to "" because a switch on a null String throws
            // NullPointerException. A label that matches no case sets no colour, and the view
            // keeps the colour it already had.
            switch (str==null?"":str){
                case "收入":
                    // Income and commission refund share the colour (63,91,234); refund and
                    // commission are shown in red.
                    textView.setTextColor(Color.rgb(63,91,234));
                    break;
                case "退款":
                    textView.setTextColor(Color.rgb(255,0,0));
                    break;
                case "平台抽成":
                    textView.setTextColor(Color.rgb(255,0,0));
                    break;
                case "平台抽成退款":
                    textView.setTextColor(Color.rgb(63,91,234));
                    break;
            }
            // SimpleAdapter reuses a non-null convertView, so the colour set above stays on the
            // view whose text it binds.
            return super.getView(position, convertView, parent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 123 with returned data is handled. The returned id and type become the
        // new filters, and paging restarts at 1 so MyListAdapter rebuilds the list.
        if(requestCode==123 && data!=null){
            ID = data.getStringExtra("id");
            Type=data.getStringExtra("type");
            Pagination=1;
            getBillDetails(Time,ID,Type,Pagination,PageRow);
        }
    }
}

/*
 * Shows the orders of one device in a paged ListView that supports pull-to-refresh and pull-up
 * loading, and opens the in-progress or completed order detail screen on tap. The device id
 * arrives through the fragment arguments. onCreateView loads page 1, and each request goes through
 * getOrderinprogress, then PostString, then MyListAdapter. Pagination, PageRow and PageCount are
 * shared across these calls: a pull-down resets Pagination to 1, which makes MyListAdapter rebuild
 * the list, while a pull-up first increases it, checks it against the total from the last
 * response, and then appends rows. A failed page request moves Pagination back, so the same page
 * is requested again on the next pull-up.
 */
package com.zalletra.miandian.assetsadministration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.myorder.DingDanXiangQingJActivity;
import com.zalletra.miandian.myorder.DingDanXiangQingYActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 */

@SuppressLint("ValidFragment")
public class Fragment_dingdanliebiao extends Fragment {
    /**
     * A new adapter is set on this list only when page 1 loads; later pages change the shared
     * listItem and notify the adapter.
     */
    private ListView List;
    private SimpleAdapter mSimpleAdapter;//适配器
    /**
     * The adapter's backing data. Each map also stores payStatus and usedId, which are not shown
     * but are read by the click handler.
     */
    private ArrayList<HashMap<String, Object>> listItem;//列表数据

    /**
     * Sent as devId in every order request. onCreateView reloads it from the arguments, so a
     * fragment restored by the system still has it.
     */
    private String DEVID;

    private CustomDialog dialog;
    private RefreshLayout refreshLayout;//创建一个刷新语句
    /**
     * The page number, starting at 1. It is changed by refresh, by load-more and by the rollback
     * after a failure, and MyListAdapter reads it to choose between rebuilding the list and
     * appending to it.
     */
    private int Pagination = 1; // 当前页数
    private int PageRow = 10;  // 每页的数量
    /**
     * Holds the "total" value from the last successful response and stays null until the first one
     * arrives.
     */
    private Double PageCount; //总条数

    /**
     * Stores the id both in the field and in the arguments Bundle, so it survives when the system
     * recreates the fragment through the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public Fragment_dingdanliebiao(String  DEVID) {
        this.DEVID = DEVID;
        Bundle arguments = new Bundle();
        arguments.putString("DEVID", DEVID);
        setArguments(arguments);
    }

    public Fragment_dingdanliebiao() {
        // The system restores the fragment through this constructor and hands the arguments back.
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This requires arguments containing DEVID; with no arguments at all, getArguments()
        // returns null and this line throws.
        DEVID = getArguments().getString("DEVID");
        View view = inflater.inflate(R.layout.fragment_dingdanliebiao,container,false);
        // The first page is requested before the refresh layout is looked up, and the callbacks
        // use that layout once they run.
        List = (ListView) view.findViewById(R.id.dingdanliebiao_list);

        // 进入此页面获取全部订单
        getOrderinprogress(Pagination,PageRow);

        refreshLayout = (RefreshLayout)view.findViewById(R.id.dingdanliebiao_smartRefreshLayout);//获取刷新控件的布局
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));//设置经典风格
        // 下拉刷新状态类
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // Resetting to page 1 makes MyListAdapter create a new listItem and adapter instead of
            // appending.
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // 当前页数初始为1
                Pagination = 1;
                // 下拉刷新重新获取订单信息
                getOrderinprogress(Pagination,PageRow);
            }
        });
        // The page limit is ceil(PageCount / PageRow). For example, with a total of 25 and 10 rows
        // per page, a is 2.5 and the limit is 3, so moving to page 4 shows "没有更多数据". With
        // PageCount null, a is 0, so any load-more stops at once.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number goes up before the check, so the check tests the page that would
                // be requested next.
                Pagination +=1;
                // 当前页数超出总页数则不再加载
                double a = PageCount==null?0:PageCount/PageRow;
                if(Pagination > Math.ceil (a)){
                    Toast.makeText(getContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMore(true);//结束刷新
                }else{
                    // 上拉刷新请求数据
                    getOrderinprogress(Pagination,PageRow);
                }
            }
        });
        
        return view;
    }
    // 订单详情信息接口
    public void MyListAdapter(JSONArray json) throws JSONException {
        // 如果为第一页则对listItem数据进行初始化
        if(Pagination == 1){
            //丛新创建一个数据列表
            listItem = new ArrayList<HashMap<String, Object>>();
            //设备初始数据
            for(int i=0;i<json.length();i++){
                // Each order needs storeName, payStatus, orderNum and rentDate; a missing key
                // throws JSONException, which is handled in PostString.
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject user = (JSONObject)json.get(i);
                //查看柜机名称，订单状态，订单编号,使用时长，订单时间
                map.put("name",user.getString("storeName"));
                // Only payStatus "0" (in progress) and "1" (completed) set the status text; any
                // other value leaves the status and duration columns empty.
                if(user.getString("payStatus").equals("0")){ map.put("zt","进行中");}
                if(user.getString("payStatus").equals("1")){  map.put("zt","已完成");}
                map.put("bh",user.getString("orderNum"));
                // For an in-progress order, the duration comes from passing rentDate to
                // OkhttpUtils.getTimeOf. A completed order uses the server's usingTime instead, on
                // the next branch.
                if(user.getString("payStatus").equals("0")){
                    // 使用时长
                    map.put("sc",OkhttpUtils.getTimeOf(user.getString("rentDate")));
                }
                if(user.getString("payStatus").equals("1")){  map.put("sc",user.getString("usingTime"));}
                // 订单时间
                String  rantDates = user.getString("rentDate");
                map.put("time",rantDates);
                // 点击跳转所需的订单状态和订单id
                map.put("payStatus",user.getString("payStatus"));
                // opt returns null when usedId is missing. The click handler then fails on
                // toString, and the catch block there takes the error.
                map.put("usedId",user.opt("usedId"));
                listItem.add(map);
            }
            //数据填入ListView
            mSimpleAdapter = new SimpleAdapter(getContext(),listItem, R.layout.wodedingdan_list_j,
                    new String[]{"name","zt","bh","sc","time"},
                    new int[]{R.id.wodedingan_list_n,R.id.wodedingdan_list_z,R.id.wodedingan_list_b,R.id.wodedingan_list_time,R.id.wodedingan_list_riqi});
            // Setting the adapter here, only for page 1, means later pages can update the same
            // adapter through notifyDataSetChanged.
            List.setAdapter(mSimpleAdapter);
        }else{
            // 如果不是第一页 则把请求的数据导入list内，然后更新适配器信息
            for(int i=0;i<json.length();i++){
                // The maps are built exactly as on page 1, then appended to the existing listItem.
                // This needs an earlier page-1 load to have created listItem and the adapter.
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject user = (JSONObject)json.get(i);
                //查看柜机名称，订单状态，订单编号,使用时长，订单时间
                map.put("name",user.getString("storeName"));
                if(user.getString("payStatus").equals("0")){ map.put("zt","进行中");}
                if(user.getString("payStatus").equals("1")){  map.put("zt","已完成");}
                map.put("bh",user.getString("orderNum"));
                if(user.getString("payStatus").equals("0")){
                    // 使用时长
                    map.put("sc",OkhttpUtils.getTimeOf(user.getString("rentDate")));
                }
                if(user.getString("payStatus").equals("1")){  map.put("sc",user.getString("usingTime"));}
                // 订单时间
                String  rantDates = user.getString("rentDate");
                map.put("time",rantDates);
                // 点击跳转所需的订单状态和订单id
                map.put("payStatus",user.getString("payStatus"));
                map.put("usedId",user.opt("usedId"));
                listItem.add(map);
            }
            // Notifying the adapter redraws the list with the appended rows without resetting it.
            mSimpleAdapter.notifyDataSetChanged(); // 更新适配器
        }
        // 每一条数据的点击事件
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The clicked position is used directly as the listItem index, because listItem holds
            // every loaded row in display order.
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
                try {
                    // payStatus decides the target screen: "0" opens the in-progress detail and
                    // "1" the completed detail. Any other value does nothing.
                    String pagestatus = listItem.get(arg2).get("payStatus").toString();
                    // The order id is passed in a Bundle under the "result" extra, with the key
                    // "orderId".
                    String orderId = listItem.get(arg2).get("usedId").toString();
                    if("0".equals(pagestatus)){
                        Intent intent2J = new Intent(getContext(),DingDanXiangQingJActivity.class);//  进行中页面
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId",orderId);
                        intent2J.putExtra("result",bundle);
                        startActivity(intent2J);
                    }
                    if("1".equals(pagestatus)){
                        Intent intent2Y = new Intent(getContext(),DingDanXiangQingYActivity.class); //    己完成页面
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId",orderId);
                        intent2Y.putExtra("result",bundle);
                        startActivity(intent2Y);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    // 订单信息数据获取
    public void getOrderinprogress(int pagination,int pagerow){
        //创建okhttp请求对象
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // Each request creates a new dialog, so the dismiss in PostString or PostNoString closes
        // the dialog that belongs to this request.
        dialog = new CustomDialog(getContext());
        dialog.show();
        JSONObject json = new JSONObject();
        try {
            // The server receives the device id, the 1-based page number and the page size.
            json.put("devId",DEVID);
            json.put("pageNum",pagination);
            json.put("pageSize",pagerow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response is expected to use code "0" for success, together with "total" and "rows"
        // fields.
        OkhttpUtils.httpAppPost("common/getDevOrders", json ,new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                // A null context means the fragment is detached; the response is dropped and
                // Pagination is not rolled back.
                if (getContext() == null) return;//页面已关闭
                //准备回调成功函数
                PostString(result);
                // Both the refresh and the load-more indicators are closed, because this same path
                // serves the first load, pull-down and pull-up.
                refreshLayout.finishRefresh(true);//传入false表示刷新失败
                refreshLayout.finishLoadMore(true);//结束刷新
            }
            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                //请求失败回调
                PostNoString(e);
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        });
    }
    // 判断返回结果信息
    public void PostString(String s){
        // The response must contain "code" and "msg", and for code "0" it must also contain
        // "total" and a "rows" array.
        JSONObject json;
        try {
            json = new JSONObject(s);
            //判断请求成功与否
            String code = json.get("code").toString();
            String msg = json.get("msg").toString();
            // Any code other than "0" moves the page number back, as long as it is above 1. For
            // example, if page 3 fails, Pagination returns to 2, and the next pull-up asks for
            // page 3 again.
            if (!code.equals("0") && Pagination > 1) Pagination--;
            if(code.equals("0")){
                // total is stored as a Double, so the page check in onLoadMore divides without
                // integer truncation.
                PageCount =  json.getDouble("total");
                JSONArray re_json = (JSONArray)json.get("rows");
                MyListAdapter( re_json); //列表数据接口
                // The dialog is closed only after the rows are bound. If MyListAdapter throws
                // JSONException, the catch block closes the dialog instead.
                dialog.dismiss();
            }else if(code.equals("301")){
                //请求失败了
                dialog.dismiss();
                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
            }else if(code.equals("500")){
                //请求失败了
               dialog.dismiss();
                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
            }else{
                //请求失败了
                dialog.dismiss();
                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(getContext(),"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    public void PostNoString(Exception s){
        // A failed request rolls the page number back just as a non-zero code does, and page 1 is
        // never rolled back.
        if (Pagination > 1) Pagination--;
        dialog.dismiss();
        Toast.makeText(getContext(),"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }
}

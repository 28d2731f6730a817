/*
 * Shows the paged list of in-use orders (request status "0") and keeps each row's elapsed-time
 * column ticking. onCreateView requests page 1 and wires pull-to-refresh and load-more, both of
 * which call getOrderinprogress. That method's callback routes the reply to PostString or
 * PostNoString. PostString hands the rows to MyListAdapter and then starts the one-second refresh
 * loop. Pagination, PageCount and listItem are shared by the listeners, the network callbacks and
 * the ticker, and MyListAdapter relies on Pagination already holding the requested page to choose
 * between rebuilding and appending.
 */
package com.zalletra.miandian.myorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  我的订单->使用中
 */
public class Fragment_DingDanJ extends Fragment {
    /**
     * Recreated on every request in getOrderinprogress and read only there, for the account id and
     * type.
     */
    private MySharedPreferences mySharedPreferences;
    /**
     * Each map holds the bound keys name, zt, bh, sc and time, plus usedId, which no view shows
     * but the item click listener reads. The list is replaced on page 1, appended to on later
     * pages, and rewritten in place by the ticker.
     */
    private ArrayList<HashMap<String, Object>> listItem;//存放列表文字信息
    private SimpleAdapter mSimpleAdapter;//适配器
    private CustomDialog dialog;//Dialog
    private ListView List;
    private RefreshLayout refreshLayout;//SmartRefreshLayout
    /**
     * Page most recently requested. MyListAdapter reads it to decide between replacing and
     * appending, so it must be set before the request is sent.
     */
    private int Pagination = 1;//分页码
    private int PageRow = 15;//每页数量
    /**
     * Total record count from the last successful reply. It stays null until one arrives, and
     * onLoadMore uses that to fall back to page 1.
     */
    private Double PageCount;//数据总数
    /**
     * Drives the one-second ticker in refresh(). onDestroyView and onDestroy clear it.
     */
    Handler handler = new Handler();

    //结构启动Fragment入口函数
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dingdanj, container, false);
        //ListView
        List = (ListView) view.findViewById(R.id.dingdanj_list);
        //请求列表
        getOrderinprogress(Pagination,PageRow);
        //SmartRefreshLayout
        refreshLayout = view.findViewById(R.id.ddj_smartRefreshLayout);
        //ClassicsHeader
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener(){
            @Override
            public void onRefresh(RefreshLayout layout) {
                //分页归一
                Pagination = 1;
                //调用接口
                getOrderinprogress(Pagination,PageRow);
            }
        });
        //加载下一页
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener(){
            // The counter is advanced before the limit check and is not rolled back there. Further pulls
            // past the last page keep it above totalPages until a refresh resets it to 1.
            @Override
            public void onLoadMore(RefreshLayout layout) {
                //分页+1
                Pagination = Pagination + 1;
                // No total yet means no page has loaded successfully, so the increment is
                // discarded and page 1 is requested instead.
                if (PageCount == null) {
                    Pagination = 1;
                    getOrderinprogress(Pagination,PageRow);
                    return;
                }
                //计算分页总数
                double totalPages = Math.ceil(PageCount/PageRow);
                // 检查是否已加载所有数据
                if (Pagination > totalPages) {
                    // Example: a total of 31 at 15 per page gives ceil(31.0/15) = ceil(2.07) = 3,
                    // so a pull that moves the counter to 4 ends here. Dividing the Double keeps
                    // the fraction that integer division would drop.
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                    //完成刷新
                    refreshLayout.finishLoadMore(true);
                    //关闭
                    return;
                }
                //调用接口
                getOrderinprogress(Pagination,PageRow);
            }
        });
        //return
        return view;
    }
    //适配器
    public void MyListAdapter(JSONArray json) throws JSONException {
        //判断是否第一页
        if(Pagination==1){
            //存放列表文字信息
            listItem = new ArrayList<HashMap<String, Object>>();
            // Page 1 builds a fresh list, so rows from earlier pages or earlier filters are
            // discarded. Channel 1 or 2 picks the zt label, and any other value leaves zt out of
            // the map.
            for(int i = 0;i < json.length();i++){
                //存放列表文字信息
                HashMap<String, Object> map = new HashMap<String, Object>();

                JSONObject obj = (JSONObject) json.get(i);

                map.put("name",obj.getString("storeName"));
                if(obj.getString("channel").equals("1")){
                    map.put("zt","微信");
                }
                if(obj.getString("channel").equals("2")){
                    map.put("zt","支付宝");
                }
                map.put("bh",obj.getString("orderNum"));
                // sc is derived from rentDate by OkhttpUtils.getTimeOfSecond. The raw rentDate is
                // kept under time so the ticker can recompute sc later.
                map.put("sc",OkhttpUtils.getTimeOfSecond(obj.getString("rentDate")));
                map.put("time",obj.getString("rentDate"));
                map.put("usedId",obj.getString("usedId"));
                //添加列表
                listItem.add(map);
            }
            //生成适配器的Item和动态数组对应的元素
            mSimpleAdapter = new SimpleAdapter(getContext(), listItem, R.layout.wodedingdan_list_j, new String[]{"name", "zt", "bh","sc", "time"}, new int[]{R.id.wodedingan_list_n, R.id.wodedingdan_list_z, R.id.wodedingan_list_b, R.id.wodedingan_list_time, R.id.wodedingan_list_riqi});
            // The key array and the view id array pair by position, so their order must stay
            // aligned.
            List.setAdapter(mSimpleAdapter);
        }else{
            // Later pages append to the existing list and notify the adapter built for page 1, so
            // this branch relies on both already existing.
            for(int i = 0;i < json.length();i++){
                //存放列表文字信息
                HashMap<String, Object> map = new HashMap<String, Object>();

                JSONObject obj = (JSONObject) json.get(i);

                map.put("name",obj.getString("storeName"));
                if(obj.getString("channel").equals("1")){
                    map.put("zt","微信");
                }
                if(obj.getString("channel").equals("2")){
                    map.put("zt","支付宝");
                }
                map.put("bh",obj.getString("orderNum"));
                map.put("sc",OkhttpUtils.getTimeOfSecond(obj.getString("rentDate")));
                map.put("time",obj.getString("rentDate"));
                map.put("usedId",obj.getString("usedId"));
                //添加列表
                listItem.add(map);
            }
            //刷新
            mSimpleAdapter.notifyDataSetChanged();
        }
        //列表监听
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The listener is reattached after every page, and position indexes listItem directly.
            // The usedId goes into a Bundle under "orderId", which is nested under the extra
            // "result" for DingDanXiangQingJActivity.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //Intent载体
                    Intent intent =new Intent(getContext(), DingDanXiangQingJActivity.class);
                    //Bundle载体
                    Bundle bundle = new Bundle();
                    //usedId
                    String temp = (String)listItem.get(position).get("usedId");
                    //putString 键值对存放的数据
                    //“result” 为键值对应的键 bundle为需要传递的数据捆
                    bundle.putString("orderId",temp);
                    //intent加载对象
                    intent.putExtra("result",bundle);
                    //启动
                    startActivity(intent);
            }
        });
    }
    //请求订单
    public void getOrderinprogress(int Pagination,int PageRow){
        //调用okhttp请求
        OkhttpUtils mOkhttpUtils = new OkhttpUtils();
        //滴滴滴Dialog
        dialog = new CustomDialog(getContext());
        // A new dialog is made for each request and stored in the shared field that PostString and
        // PostNoString dismiss.
        dialog.show();
        //MySharedPreferences
        mySharedPreferences = new MySharedPreferences();
        //请求参数
        JSONObject json = new JSONObject();
        // Filters come from static getters on WoDeDingDanActivity. A JSONException here is only
        // printed, and the request is still sent.
        try {
            json.put("id",mySharedPreferences.getAccountId(getContext()));//ID
            json.put("type",mySharedPreferences.getAccountType(getContext()));//类型
            json.put("status","0");//0使用中 1使用完成
            json.put("storeId",WoDeDingDanActivity.getStoreId());//门店编号
            json.put("isActive",WoDeDingDanActivity.getIsActive());//激活状态
            json.put("devSN",WoDeDingDanActivity.getDevSN());//设备编号
            json.put("orderNum",WoDeDingDanActivity.getOrderNum());//订单编号
            json.put("orderType",WoDeDingDanActivity.getType());//订单类型
            json.put("start",WoDeDingDanActivity.getStart());//开始
            json.put("end",WoDeDingDanActivity.getEnd());//结束
            // The parameters shadow the fields of the same names, so pageNum is the value passed
            // in, not the field.
            json.put("pageNum",Pagination);//页码
            json.put("pageSize",PageRow);//每页数量
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //请求 "common/myOrderList"
        OkhttpUtils.httpAppPost("common/myOrderList", json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String s) {
                // getContext() is null once the fragment is detached, and returning early skips
                // the Toasts, the adapter work and the ticker.
                if (getContext() == null) return;//页面已关闭
                //成功
                PostString(s);
                //结束刷新
                refreshLayout.finishRefresh(true);
                //完成当前加载
                refreshLayout.finishLoadMore(true);
            }

            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                // Undoes load-more's increment only if the field still holds the failed page.
                // Example: page 3 fails while the field reads 3, so it drops to 2 and the next
                // pull retries page 3. If a refresh has reset the field to 1, it is left alone,
                // and page 1 is never rolled back.
                if (Pagination > 1 && Fragment_DingDanJ.this.Pagination == Pagination) {
                    Fragment_DingDanJ.this.Pagination = Pagination - 1;
                }
                //失败
                PostNoString(e);
                //结束刷新
                refreshLayout.finishRefresh(false);
                //完成当前加载
                refreshLayout.finishLoadMore(false);
            }
        });
    }
    //请求成功
    public void PostString(String s){
        // The code field selects the outcome. "0" stores total and passes rows to MyListAdapter,
        // while "301", "500" and any other code only show the server's msg. Any JSONException,
        // such as a missing key in the reply or in a row, ends in the generic failure toast and
        // skips refresh().
        try {
            dialog.dismiss();
            //Json的解析类对象
            JSONObject jsonObject = new JSONObject(s);
            //code
            String code = jsonObject.get("code").toString();
            //msg
            String msg = jsonObject.get("msg").toString();
            //判断返回码
            if(code.equals("0")){

                //数据总数
                PageCount = jsonObject.getDouble("total");

                //适配器
                MyListAdapter((JSONArray) jsonObject.get("rows"));
                //关闭Dialog
                dialog.dismiss();
            }else if(code.equals("301")){
                //关闭Dialog
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }else if(code.equals("500")){
                //关闭Dialog
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }else{
                //关闭Dialog
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
            //刷新时间
            refresh();
        } catch (JSONException e) {
            e.printStackTrace();
            //关闭Dialog
            dialog.dismiss();
            Log.i("错误：",e.toString());
            //请求数据失败
            Toast.makeText(getContext(), "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }

    }
    //请求失败
    public void PostNoString(Exception e){
        //关闭Dialog
        dialog.dismiss();
        Log.i("错误：",e.toString());
        //请求数据失败
        Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
    //销毁
    @Override
    public void onDestroyView() {
        // Stops the ticker. The next response after the view is recreated restarts it.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
    //刷新时间
    public void refresh() {
        // Clearing first keeps a single ticker alive when replies arrive back to back. Without it,
        // each success would stack another one-second loop.
        handler.removeCallbacksAndMessages(null);
        // The runnable reposts itself every 1000 ms. It stops only when onDestroy or the next
        // refresh() clears the handler, onDestroyView clears it, or the early return below skips the repost.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //列表尚未加载时不处理
                if (listItem == null) {
                    return;
                }
                //遍历列表作出处理
                for(int i = 0;i < listItem.size();i++){
                    // sc is recomputed from each row's stored rentDate string, so the elapsed-time
                    // column advances without a new request.
                    listItem.get(i).put("sc", OkhttpUtils.getTimeOfSecond((String)listItem.get(i).get("time")));//字符串时间戳转换
                }
                Log.i("postDelayed","postDelayed");
                //生成适配器的Item和动态数组对应的元素
                if (mSimpleAdapter == null || List.getAdapter() != mSimpleAdapter) {
                    mSimpleAdapter = new SimpleAdapter(getContext(), listItem, R.layout.wodedingdan_list_j, new String[]{"name", "zt", "bh","sc", "time"}, new int[]{R.id.wodedingan_list_n, R.id.wodedingdan_list_z, R.id.wodedingan_list_b, R.id.wodedingan_list_time, R.id.wodedingan_list_riqi});
                    // A new adapter is installed only when the list does not already show the
                    // current one; otherwise the existing adapter is notified.
                    List.setAdapter(mSimpleAdapter);
                } else {
                    mSimpleAdapter.notifyDataSetChanged();
                }
                //解析后的数据
                Log.i("refresh", "refresh:---" + new Gson().toJson(listItem));
                //1s循环
                handler.postDelayed(this,1000);
            }
        },1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //销毁
        handler.removeCallbacksAndMessages(null);
    }
}

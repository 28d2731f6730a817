/*
 * Shows the paged list of completed orders (request status "1") and opens the detail screen for a
 * tapped row. onCreateView requests page 1 and wires pull-to-refresh and load-more to
 * getCompletedorder, which posts the filters and page to common/myOrderList and routes the reply
 * to PostString or PostNoString. PostString stores the total and passes the rows to MyListAdapter,
 * which replaces the list on page 1 and appends on later pages. So Pagination must already hold
 * the requested page when the reply arrives. No timer runs here; the duration column is fixed from
 * usingTime.
 */
package com.zalletra.miandian.myorder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
 *  我的订单->已完成
 */
public class Fragment_DingDanY extends Fragment {
    /**
     * Recreated on every request in getCompletedorder and read only there, for the account id and
     * type.
     */
    private MySharedPreferences mySharedPreferences;
    /**
     * Each map holds the eight bound keys plus usedId, which no view shows but the item click
     * listener reads. The list is replaced on page 1 and appended to on later pages.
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
     * Total record count from the last successful reply, null until one arrives.
     */
    private Double PageCount;//数据总数

    //结构启动Fragment入口函数
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dingdany, container, false);
        //ListView
        List = (ListView) view.findViewById(R.id.dingdany_list);
        //请求列表
        getCompletedorder(Pagination,PageRow);
        //SmartRefreshLayout
        refreshLayout = view.findViewById(R.id.ddy_smartRefreshLayout);
        //ClassicsHeader
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener(){
            @Override
            public void onRefresh(RefreshLayout layout) {
                //分页归一
                Pagination = 1;
                //调用接口
                getCompletedorder(Pagination,PageRow);
            }
        });
        //加载下一页
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener(){
            // The counter is advanced before the check and is not rolled back when the check
            // fails. Later pulls stay past the limit until a refresh resets it.
            @Override
            public void onLoadMore(RefreshLayout layout) {
                //首页未加载成功时重新请求首页
                if (PageCount == null) {
                    // The check runs before the increment, so with no total yet the counter goes
                    // straight back to 1 and page 1 is requested again.
                    Pagination = 1;
                    getCompletedorder(Pagination,PageRow);
                    return;
                }
                //分页+1
                Pagination = Pagination + 1;
                //计算分页总数
                double totalPages = Math.ceil(PageCount/PageRow);
                // 检查是否已加载所有数据
                if (Pagination > totalPages) {
                    // Example: a total of 45 at 15 per page gives ceil(45.0/15) = 3, so a pull
                    // from page 3 moves the counter to 4 and ends here. The Double division keeps
                    // a partial last page, as in 46 giving 4.
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                    //完成刷新
                    refreshLayout.finishLoadMore(true);
                    //关闭
                    return;
                }
                //调用接口
                getCompletedorder(Pagination,PageRow);
            }
        });
        //return
        return view;
    }
    //适配器
    public void MyListAdapter(JSONArray arr) throws JSONException {
        //判断是否第一页
        if(Pagination==1){
            //存放列表文字信息
            listItem = new ArrayList<HashMap<String, Object>>();
            // Page 1 builds a fresh list, so rows from earlier pages or earlier filters are
            // discarded.
            for(int i=0; i<arr.length(); i++){
                //存放列表文字信息
                HashMap<String, Object> map = new HashMap<String, Object>();
                // payStatus 0 to 3 picks the zt label and channel 1 or 2 picks the qd label. Any
                // other value leaves that key out of the map.
                JSONObject jsonObj = arr.getJSONObject(i);
                //门店名称
                map.put("name",jsonObj.getString("storeName"));
                //订单状态 0待支付、1已支付、2已购买、3已退款
                if(jsonObj.getString("payStatus").equals("0")){
                    map.put("zt","待支付");
                }
                if(jsonObj.getString("payStatus").equals("1")){
                    map.put("zt","已支付");
                }
                if(jsonObj.getString("payStatus").equals("2")){
                    map.put("zt","已购买");
                }
                if(jsonObj.getString("payStatus").equals("3")){
                    map.put("zt","已退款");
                }
                // usingTime is read as a string, parsed to long, and formatted by
                // OkhttpUtils.conversion into the duration stored under sc.
                map.put("bh",jsonObj.getString("orderNum"));
                //使用时长 long
                map.put("sc",OkhttpUtils.conversion(Long.parseLong(jsonObj.getString("usingTime"))));
                //判断微信还是支付宝，支付渠道 1.微信 2.支付宝
                if(jsonObj.getString("channel").equals("1")){
                    map.put("qd","微信");
                }
                if(jsonObj.getString("channel").equals("2")){
                    map.put("qd","支付宝");
                }
                // mysy is always bound to an empty string. rentDate is stored unchanged under
                // time, since no ticker recomputes anything here.
                map.put("mysy","");
                map.put("sf",jsonObj.getString("money"));
                //时间
                map.put("time",jsonObj.getString("rentDate"));//字符串时间戳
                //usedId
                map.put("usedId",jsonObj.getString("usedId"));
                //添加列表
                listItem.add(map);
            }
            //生成适配器的Item和动态数组对应的元素
            mSimpleAdapter = new SimpleAdapter(getContext(), listItem, R.layout.wodedingdan_list_w, new String[]{"name", "zt", "bh","sc", "qd", "mysy","sf","time"}, new int[]{R.id.wodedingan_list0_n, R.id.wodedingdan_list0_z, R.id.wodedingan_list0_b, R.id.wodedingan_list0_time , R.id.wodedingan_list0_qu,R.id.wodedingdan_list0_sy,R.id.wodedingan_list0_sf,R.id.wodedingdan_list0_riqi});
            // The eight keys and eight view ids pair by position, so their order must stay
            // aligned. usedId is not bound to any view.
            List.setAdapter(mSimpleAdapter);
        }else{
            // Later pages append to the existing list and notify the adapter built for page 1, so
            // this branch relies on both already existing.
            for(int i=0; i<arr.length(); i++){
                //存放列表文字信息
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject jsonObj = arr.getJSONObject(i);
                //门店名称
                map.put("name",jsonObj.getString("storeName"));
                //订单状态 0待支付、1已支付、2已购买、3已退款
                if(jsonObj.getString("payStatus").equals("0")){
                    map.put("zt","待支付");
                }
                if(jsonObj.getString("payStatus").equals("1")){
                    map.put("zt","已支付");
                }
                if(jsonObj.getString("payStatus").equals("2")){
                    map.put("zt","已购买");
                }
                if(jsonObj.getString("payStatus").equals("3")){
                    map.put("zt","已退款");
                }
                map.put("bh",jsonObj.getString("orderNum"));
                //使用时长 long
                map.put("sc",OkhttpUtils.conversion(Long.parseLong(jsonObj.getString("usingTime"))));
                //判断微信还是支付宝，支付渠道 1.微信 2.支付宝
                if(jsonObj.getString("channel").equals("1")){
                    map.put("qd","微信");
                }
                if(jsonObj.getString("channel").equals("2")){
                    map.put("qd","支付宝");
                }
                map.put("mysy","");
                map.put("sf",jsonObj.getString("money"));
                //时间
                map.put("time",jsonObj.getString("rentDate"));//字符串时间戳
                //usedId
                map.put("usedId",jsonObj.getString("usedId"));
                //添加列表
                listItem.add(map);
            }
            //刷新
            mSimpleAdapter.notifyDataSetChanged();
        }
        //列表监听
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The listener is reattached after every page, and position indexes listItem directly.
            // The usedId goes into a Bundle under "orderId", nested under the extra "result" for
            // DingDanXiangQingYActivity.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Intent载体
                Intent intent =new Intent(getContext(), DingDanXiangQingYActivity.class);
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
    public void getCompletedorder(int Pagination,int PageRow){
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
        // Filters come from static getters on WoDeDingDanActivity, the same set the in-use tab
        // sends. A JSONException here is only printed, and the request is still sent.
        try {
            json.put("id",mySharedPreferences.getAccountId(getContext()));//ID
            json.put("type",mySharedPreferences.getAccountType(getContext()));//类型
            json.put("status","1");//0使用中 1使用完成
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
                // the Toasts and the adapter work.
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
                //失败
                PostNoString(e);
                //回退页码
                if (Pagination > 1 && Fragment_DingDanY.this.Pagination == Pagination) {
                    // Undoes load-more's increment only if the field still holds the failed page.
                    // Example: page 4 fails while the field reads 4, so it becomes 3 and the next
                    // pull asks for page 4 again. A refresh that has reset the field to 1 leaves
                    // it untouched.
                    Fragment_DingDanY.this.Pagination = Pagination - 1;
                }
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
        // such as a missing key in the reply or in a row, ends in the generic failure toast.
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
        } catch (JSONException e) {
            //关闭Dialog
            dialog.dismiss();
            //请求数据失败
            Toast.makeText(getContext(), "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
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
}

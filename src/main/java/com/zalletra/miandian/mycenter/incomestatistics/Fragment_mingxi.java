/*
 * Shows a paged bill list inside a pull-to-refresh layout and opens DingDanXQActivity for a tapped
 * row. onCreateView binds the views and asks for page 1; refresh and load-more call
 * getMyOrderDetails, which builds the filter from static getters on ShouYiXiangQingActivity and
 * ShouYiTongJiActivity and posts it. The response goes to PostString, which hands the rows to
 * MyListAdapter, or to PostNoString on network failure. The fields Pagination, PageCount, listItem
 * and dialog are shared between the callbacks. Every failure path calls rollBackPage so the page
 * counter matches what is on screen.
 */
package com.zalletra.miandian.mycenter.incomestatistics;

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
import com.zalletra.miandian.mycenter.mybill.DingDanXQActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_mingxi extends Fragment {
    /**
     * 1-based number of the page last asked for. Load-more raises it before the request, refresh
     * sets it back to 1, rollBackPage lowers it after a failed request, and MyListAdapter treats 1
     * as the signal to rebuild the list rather than append.
     */
    private int Pagination = 1;// 页数
    private int PageRow = 15;// 页中数据量
    private View view;
    private RefreshLayout refreshLayout;
    private ListView List;
    private SimpleAdapter mSimpleAdapter;
    private ArrayList<HashMap<String, Object>> listItem;// 信息列表数组
    private MySharedPreferences mySharedPreferences;
    private CustomDialog dialog;// 加载框
    /**
     * Total row count from the last successful response. It stays null until then, and while it is
     * null load-more ends as failed without sending a request.
     */
    private Double PageCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mingxi, container,false);
        //绑定ID
        MyFindByID();
        // MyFindByID has to run before this request, because the response callbacks use
        // refreshLayout and List.
        getMyOrderDetails(Pagination,PageRow);//显示账单列表
        return view;
    }

    public void MyFindByID(){
        refreshLayout = view.findViewById(R.id.smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Pagination = 1;//刷新从第一页开始
                getMyOrderDetails(Pagination,PageRow);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Before the first successful response there is no total to page against, so the
                // load-more is closed as failed.
                if(PageCount == null){
                    refreshLayout.finishLoadMore(false);
                    return;
                }
                Pagination = Pagination + 1;
                // The page count is the total divided by PageRow, rounded up. For example, a total
                // of 40 gives 40 / 15 = 2.67, rounded up to 3. So page 4 is refused with a toast,
                // and no request is sent.
                double myPageCount = PageCount / PageRow;
                if(Pagination> Math.ceil(myPageCount)){//自动向上取整
                    Toast.makeText(Fragment_mingxi.this.getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMore(true);//加载完成表示
                }else {
                    getMyOrderDetails(Pagination,PageRow);
                }
            }
        });
        List = view.findViewById(R.id.list);
    }

    //列表适配器
    public void MyListAdapter(JSONArray JsonArray) throws JSONException {
        // Page 1 replaces both the row list and the adapter. Later pages append to the same
        // listItem, so they rely on an earlier page-1 call having created listItem and
        // mSimpleAdapter.
        if(Pagination==1){
            // 新建List
            listItem = new ArrayList<HashMap<String, Object>>();
            for(int i = 0; i<JsonArray.length(); i++){
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject jsonObject =JsonArray.getJSONObject(i);
                map.put("orderNumber", jsonObject.getString("orderNumber"));
                // Channel "1" is shown as WeChat and "2" as Alipay. Any other value adds no
                // channel entry, so that row's zhifu view gets no text from this map.
                if(jsonObject.getString("channel").equals("1")){
                    map.put("channel", "微信");
                }if(jsonObject.getString("channel").equals("2")){
                    map.put("channel", "支付宝");
                }
                map.put("amountPaid", jsonObject.getString("amountPaid"));
                map.put("discountAmount", jsonObject.getString("discountAmount"));
                // amountPaid is stored a second time under its own key, so that both t2 and t8
                // show the paid amount.
                map.put("amountPaids", jsonObject.getString("amountPaid"));
                map.put("refundAmount", jsonObject.getString("refundAmount"));
                map.put("paymentTime", jsonObject.getString("paymentTime"));
                map.put("id", jsonObject.getString("id"));
                listItem.add(map);
            }
            //创建适配器
            mSimpleAdapter = new SimpleAdapter(
                    getContext(),
                    listItem,  // 数据来源
                    R.layout.dingdanmingxi_list,  // 列表项布局文件
                    new String[]{"orderNumber","channel", "amountPaid", "discountAmount","amountPaids",
                            "refundAmount","paymentTime"},  // 动态数组中数据源的键对应到定义的TextView
                    new int[]{R.id.title, R.id.zhifu,R.id.t2, R.id.t5,R.id.t8, R.id.t11,R.id.t23}
            );
            List.setAdapter(mSimpleAdapter);// 设置适配器
        }else{
            for(int i = 0; i<JsonArray.length(); i++){
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject jsonObject =JsonArray.getJSONObject(i);
                map.put("orderNumber", jsonObject.getString("orderNumber"));
                if(jsonObject.getString("channel").equals("1")){
                    map.put("channel", "微信");
                }if(jsonObject.getString("channel").equals("2")){
                    map.put("channel", "支付宝");
                }
                map.put("amountPaid", jsonObject.getString("amountPaid"));
                map.put("discountAmount", jsonObject.getString("discountAmount"));
                map.put("amountPaids", jsonObject.getString("amountPaid"));
                map.put("refundAmount", jsonObject.getString("refundAmount"));
                map.put("paymentTime", jsonObject.getString("paymentTime"));
                map.put("id", jsonObject.getString("id"));
                listItem.add(map);
            }
            mSimpleAdapter.notifyDataSetChanged();//刷新列表
        }
        //列表点击事件
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), DingDanXQActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderId", (String) listItem.get(position).get("id"));
                intent.putExtra("result", bundle);
                startActivity(intent);
            }
        });
    }

    //账单列表
    public void getMyOrderDetails(int page,int rows){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // A new loading dialog is made for every request and kept in the shared field. PostString
        // or PostNoString dismisses it.
        dialog = new CustomDialog((getContext()));//加载框
        dialog.show();//显示加载框
        //创建json对象
        JSONObject json = new JSONObject();
        try {
            // Putting null removes the key from the JSONObject, so when the getter returns the
            // text "null" no storeId is sent. partnerId below is handled the same way.
            if(ShouYiXiangQingActivity.getStoreId().equals("null")){
                json.put("storeId", null);
            }else{
                json.put("storeId", ShouYiXiangQingActivity.getStoreId());
            }if(ShouYiXiangQingActivity.getPartnerId().equals("null")){
                json.put("partnerId", null);
            }else{
                json.put("partnerId", ShouYiXiangQingActivity.getPartnerId());
            }

            json.put("day", ShouYiXiangQingActivity.getDay());
            // Only when getDay() returns 1 are start and end from ShouYiTongJiActivity added to
            // the body.
            if(ShouYiXiangQingActivity.getDay()==1){
                json.put("start", ShouYiTongJiActivity.getStart());
                json.put("end", ShouYiTongJiActivity.getEnd());
            }
            json.put("pageNum", page);
            json.put("pageSize", rows);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("common/myOrderDetails",json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String string) {
                // The response can arrive after the fragment has been detached; the null context
                // check stops any UI work at that point.
                if (getContext() == null) return;//页面已关闭
                //请求成功数据处理
                PostString(string);
                // Both indicators are closed, because the same request serves both a
                // pull-to-refresh and a load-more.
                refreshLayout.finishRefresh(true);//刷新完成表示
                refreshLayout.finishLoadMore(true);//加载完成表示
            }
            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                //请求失败数据处理
                PostNoString(e);
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        });
    }

    public void PostString(String string){
        try {
            JSONObject josn = new JSONObject(string);
            String code = josn.get("code").toString();//返回码
            String msg = josn.get("msg").toString();//返回信息
            // On code 0 the dialog is dismissed only after MyListAdapter succeeds. If parsing the
            // rows throws, the catch block rolls the page back and dismisses it instead.
            if (code.equals("0")) {
                // This total is what onLoadMore divides by PageRow to find the last page.
                PageCount = josn.getDouble("total");//总条数
                Object obj = josn.get("rows");
                JSONArray JsonArray = (JSONArray) obj;
                //列表适配器
                MyListAdapter(JsonArray);
                dialog.dismiss();//关闭对话框
            }else if (code.equals("301")) {
                // For any non-zero code the page is stepped back, so that the next load-more asks
                // for the same page again.
                rollBackPage();
                dialog.dismiss();//关闭加载框
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }else if (code.equals("500")) {
                rollBackPage();
                dialog.dismiss();//关闭加载框
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            } else {
                rollBackPage();
                dialog.dismiss();//关闭加载框
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // This catch is reached by malformed JSON, by missing code or msg keys, and by any
            // JSONException thrown inside MyListAdapter.
            rollBackPage();
            dialog.dismiss();//关闭加载框
            Toast.makeText(getContext(), "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            //列表加载失败处理
            e.printStackTrace();
        }
    }

    //请求网络失败
    public void PostNoString(Exception e){
        rollBackPage();
        dialog.dismiss();//关闭加载框
        Log.i("错误：",e.toString());
        Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Undoes the increment from onLoadMore but never goes below 1. A failed refresh of page 1
     * therefore leaves it at 1.
     */
    private void rollBackPage(){
        if(Pagination > 1){
            Pagination = Pagination - 1;
        }
    }
}

/*
 * Shows a paged list of activities requested with status "2", 15 rows at a time, and opens the
 * detail screen for a tapped row. onCreateView binds the list and refresh layout and loads page 1.
 * Refresh resets Pagination to 1, and load-more advances it before getAppActivity posts the
 * request. The reply goes to PostString, which stores total in PageCount and passes rows to
 * MyListAdapter, or to PostNoString on network failure. MyListAdapter builds a fresh list when
 * Pagination is 1 and appends otherwise, and any failed page is rolled back so it is retried.
 */
package com.zalletra.miandian.activitycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_hdzx_ywc extends Fragment {

    /**
     * Inflated root; MyFindByID searches it, so onCreateView assigns it before calling MyFindByID.
     */
    private View view;
    /**
     * A fresh dialog is created per request; the reply handlers dismiss the most recent one.
     */
    private CustomDialog dialog;
    //刷新插件
    private RefreshLayout refreshLayout;
    //分页
    private  int Pagination = 1;
    /**
     * Page size sent to the server and the divisor that load-more uses to find the last page.
     */
    private int PageRow = 15;
    /**
     * Null until the first "0" reply sets it; load-more refuses to run while it is null.
     */
    private Double PageCount;
    //数据展示
    private ListView List;
    /**
     * Row maps in display order; the click handler reads the tapped row by its position.
     */
    private ArrayList<HashMap<String, Object>> listItem;
    private SimpleIconAdapter simpleIconAdapter;

    @Nullable
    @Override
    //加载布局和主方法
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hdzx_ywc, container,false);
        MyFindByID();
        // Pagination is still 1 here, so the reply goes through the branch that creates the
        // adapter.
        getAppActivity(Pagination,PageRow);
        return view;
    }

    //id事件
    private void MyFindByID(){
        List = (ListView) view.findViewById(R.id.fragment_hdzx_ywc_list);
        //刷新---------------------------------------------------------------------------------------------------------------------------------
        refreshLayout = (RefreshLayout) view.findViewById(R.id.hdzx_sl);
        // requireNonNull makes a detached fragment fail here at once instead of passing a null
        // context to the header.
        ClassicsHeader classicsHeader = new ClassicsHeader(Objects.requireNonNull(getContext()));
        refreshLayout.setRefreshHeader(classicsHeader);
        // Page 1 makes MyListAdapter discard the old rows. The toast and finishRefresh fire right
        // away; the reply callbacks end the refresh again later.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                Pagination = 1;
                getAppActivity(Pagination,PageRow);
                Toast.makeText(getContext(), "刷新成功", Toast.LENGTH_SHORT).show();
                refreshLayout.finishRefresh(true);
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // No total has been received yet, so the load-more is closed as failed and no
                // request goes out.
                if (PageCount == null) {
                    refreshLayout.finishLoadMore(false);
                    return;
                }
                Pagination++;
                // Example: total 40 with PageRow 15 gives about 2.67, and ceil makes that 3 pages.
                // Moving from page 3 to 4 gives 4 > 3, so no request is sent; moving from 2 to 3
                // requests page 3.
                double PageUpCount = PageCount/PageRow;
                if (Pagination>Math.ceil(PageUpCount)){
                    //没有新数据
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMore(true);
                }//有新数据
                else {
                    getAppActivity(Pagination,PageRow);
                }
            }
        });
    }

    /**
     * Builds one map per JSON row. Page 1 replaces listItem and sets a new adapter; later pages
     * append and call notifyDataSetChanged, which needs the adapter from an earlier page-1 build.
     * A missing field throws JSONException to PostString.
     */
    public void MyListAdapter(JSONArray JSONArray) throws JSONException {
        if (Pagination==1){
            listItem = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i <JSONArray.length(); i++) {
                //定义一个空map,如下obj
                HashMap<String, Object> map = new HashMap<String, Object>();

                JSONObject obj = (JSONObject) JSONArray.getJSONObject(i);
                map.put("id", obj.getString("id"));
                map.put("webUrl", obj.getString("webUrl"));
                map.put("eventName", obj.getString("eventName"));
                map.put("titleImg", obj.getString("titleImg"));
                map.put("startTime", obj.getString("startTime"));
                map.put("endTime", obj.getString("endTime"));

                //把每次数据放入listItem中
                listItem.add(map);
            }
            // Row views show eventName, startTime and endTime; id and webUrl are kept for the
            // click handler, and titleImg stays in the map.
            simpleIconAdapter = new SimpleIconAdapter(getContext(), listItem, //需要绑定的数据
                    R.layout.huodongzhongxin_item,//每一行的布局
                    //动态数组中的数据源的键对应到定义布局的view中
                    new String[]{"eventName","startTime","endTime"},
                    new int[]{R.id.zxcg_item_title,R.id.zxcg_item_qxk,R.id.zxcg_item_qxj});
            List.setAdapter(simpleIconAdapter);
        }else {
            for (int i = 0; i <JSONArray.length(); i++) {
                //定义一个空map,如下obj
                HashMap<String, Object> map = new HashMap<String, Object>();

                JSONObject obj = (JSONObject) JSONArray.getJSONObject(i);
                map.put("id", obj.getString("id"));
                map.put("webUrl", obj.getString("webUrl"));
                map.put("eventName", obj.getString("eventName"));
                map.put("titleImg", obj.getString("titleImg"));
                map.put("startTime", obj.getString("startTime"));
                map.put("endTime", obj.getString("endTime"));

                //把每次数据放入listItem中
                listItem.add(map);
            }
            simpleIconAdapter.notifyDataSetChanged();
        }

        //单击跳转事件
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),HuoDongXiangQingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id",listItem.get(position).get("id").toString());
                bundle.putString("eventName",listItem.get(position).get("eventName").toString());
                bundle.putString("startTime",listItem.get(position).get("startTime").toString());
                bundle.putString("endTime",listItem.get(position).get("endTime").toString());
                // HuoDongXiangQingActivity reads these values from the bundle stored under
                // "result"; the keys have to match there.
                bundle.putString("webUrl",listItem.get(position).get("webUrl").toString());
                intent.putExtra("result", bundle);
                startActivity(intent);
            }
        });
    }

    //联网请求获取数据pageSize--每页显示的条数,pageNum--当前页码
    public void getAppActivity(int pageNum,int pageSize) {
        OkhttpUtils okhttpUtils  = new OkhttpUtils();
        //加载框
        dialog = new CustomDialog(getContext());
        // Each reply path dismisses this dialog.
        dialog.show();
        JSONObject json = new JSONObject();
        try {
            // Only this status value differs from the other activity list fragment's request,
            // which sends "1".
            json.put("status","2");
            json.put("pageNum",pageNum);
            json.put("pageSize",pageSize);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // If the fragment is detached when the reply arrives, getContext is null and the callback
        // stops before touching the views. Otherwise success and failure both close the refresh
        // and load-more indicators.
        okhttpUtils.httpAppPost("common/getActivity",json,new OkhttpUtils.OkhttpListener(){
            @Override
            public void Ok(String result) {
                if (getContext() == null) return;//页面已关闭
                PostString(result);
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
            }

            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                PostNoString(e);
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        });

    }
    public void PostString(String result){
        try {
            JSONObject jsonobj = new JSONObject(result);
            String data = jsonobj.get("code").toString();
            String msg= jsonobj.get("msg").toString();
            // Only code "0" updates the total and the list. Every other code steps a load-more page
            // back, dismisses the dialog and shows the server's msg.
            if (!data.equals("0") && Pagination>1) Pagination--;
            if (data.equals("0")){
                dialog.dismiss();
                // Stored as a double so the page division in load-more keeps its fraction for
                // ceil.
                PageCount=jsonobj.getDouble("total");
                JSONArray array = (JSONArray) jsonobj.get("rows");
                MyListAdapter(array);
            }else if(data.equals("301")){
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }else  if(data.equals("500")){
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }else {
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // The parse failed, which also covers a row field that MyListAdapter could not read;
            // the load-more page is rolled back so it can be requested again.
            e.printStackTrace();
            if (Pagination>1) Pagination--;
            dialog.dismiss();
            Toast.makeText(getContext(), "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called on network failure. It undoes the load-more increment (never below page 1), dismisses
     * the dialog and shows a generic message.
     */
    public void PostNoString(Exception e){
        if (Pagination>1) Pagination--;
        dialog.dismiss();
        Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}

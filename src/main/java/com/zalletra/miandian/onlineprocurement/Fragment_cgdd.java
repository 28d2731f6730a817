/*
 * Shows one status of the account's purchase orders as a paged list, and each subclass only passes
 * its status to the constructor. onCreateView sets up the list and pull-to-refresh, then
 * getPurchaseList posts the account id, status, page number and page size to common/purchaseList.
 * A reply goes to PostString, which hands the rows to MyListAdapter, and a network error goes to
 * PostNoString. Both of them take back a failed page step through backPage. Pagination is the last
 * page asked for, PageCount is the server's total and listItem holds every order shown, and these
 * steps share all three.
 */
package com.zalletra.miandian.onlineprocurement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采购 我的订单 列表页的公共部分，Fragment_dfh、Fragment_yfh、Fragment_yqx 只传入订单状态
 * Lists the account's purchase orders in one status, a page at a time, through CGDDAdapter: pull
 * down reloads from page 1, pull up loads the next page. Tapping an order opens
 * DingDanXiangQingActivity with the order id as "id" in the "result" bundle.
 */
abstract class Fragment_cgdd extends Fragment {

    //订单状态，作为status传给后台
    static final int STATUS_DFH = 1;    //待发货
    static final int STATUS_YFH = 2;    //已发货
    static final int STATUS_YQX = 3;    //已取消

    /**
     * Sent unchanged as the status field of every list request, and fixed for the life of the
     * fragment.
     */
    private final int status;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;
    /**
     * Replaced by a new list on each successful page, so click positions always index the list the
     * current adapter was built over.
     */
    private List<Map<String, Object>> listItem;   //已加载的订单
    private CGDDAdapter adapter;

    /**
     * Pagination is 1-based. Page 1 replaces the list, and any higher page is appended to it.
     */
    private int Pagination = 1;   //当前页数
    private int PageRow = 10;     //每页的数量
    /**
     * Kept as a double so that PageCount / PageRow divides without truncation before Math.ceil. It
     * stays 0 until the first successful reply, so until then load-more always reports no more
     * data.
     */
    private double PageCount = 0; //总条数

    Fragment_cgdd(int status) {
        this.status = status;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cgdingdan, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.cgdingdan_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

        refreshLayout = (RefreshLayout) view.findViewById(R.id.cgdingdan_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // A refresh always restarts at page 1, which MyListAdapter takes as the signal to
                // replace the list instead of appending to it.
                Pagination = 1;
                getPurchaseList(Pagination, PageRow);
            }
        });
        //加载下一页
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // 当前页数超出总页数则不再加载
                if (Pagination + 1 > Math.ceil(PageCount / PageRow)) {
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMore(true);
                } else {
                    // Pagination is advanced before the reply arrives, and backPage takes it back
                    // if that page fails.
                    Pagination = Pagination + 1;
                    getPurchaseList(Pagination, PageRow);
                }
            }
        });

        //页面重新创建时从第一页开始
        Pagination = 1;
        getPurchaseList(Pagination, PageRow);
        return view;
    }

    //请求订单列表
    public void getPurchaseList(final int pagination, int pagerow) {
        new OkhttpUtils();
        // A fresh loading dialog is shown for each request and dismissed in PostString or
        // PostNoString.
        dialog = new CustomDialog(getContext());
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        // A JSONException from put is only logged, so the request still goes out with whatever
        // fields were set.
        JSONObject json = new JSONObject();
        try {
            json.put("id", mySharedPreferences.getAccountId(getContext()));
            json.put("status", status);
            json.put("pageNum", pagination);
            json.put("pageSize", pagerow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/purchaseList", json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                if (getContext() == null) return;//页面已关闭
                // pagination is the page this request asked for, captured when it was sent, not
                // the current value of the Pagination field.
                PostString(result, pagination);
                // Both finish calls are made because the same callback serves pull-down refresh,
                // pull-up load and the first load.
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
            }

            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                PostNoString(e, pagination);
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        });
    }

    //请求成功
    public void PostString(String s, int pagination) {
        dialog.dismiss();
        try {
            JSONObject json = new JSONObject(s);
            // A missing code or msg throws JSONException and ends in the catch below, the same as
            // unreadable JSON.
            String code = json.get("code").toString();
            String msg = json.get("msg").toString();
            // Paged lists report success as code "0", with the total count in total and the
            // page's rows in rows.
            if (code.equals("0")) {
                PageCount = json.getDouble("total");
                MyListAdapter(json.getJSONArray("rows"), pagination);
            } else {
                // A failure reported by the server also takes back the page step, so the next
                // pull-up asks for the same page again.
                backPage(pagination);
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            backPage(pagination);
            Toast.makeText(getContext(), "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    //请求失败
    public void PostNoString(Exception e, int pagination) {
        dialog.dismiss();
        Log.i("错误：", e.toString());
        backPage(pagination);
        Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    //下一页没有加载成功，页数退回，下次上拉重新加载这一页
    private void backPage(int pagination) {
        // The Pagination == pagination check leaves the counter alone if a refresh reset it to 1
        // while this request was out, and page 1 is never stepped back. For example, with
        // Pagination at 3, a failed request for page 3 sets it to 2.
        if (pagination > 1 && Pagination == pagination) {
            Pagination = pagination - 1;
        }
    }

    /**
     * 显示订单
     * Each row needs "id"; its items come from "purchaseItems" (itemImg, itemName, price,
     * buyCounts), an order without it shows no items. CGDDAdapter sizes itself when made, so
     * every page builds a new adapter over all loaded orders, keeping the scroll position.
     */
    public void MyListAdapter(JSONArray rows, int pagination) throws JSONException {
        List<Map<String, Object>> list = new ArrayList<>();
        // Page 1 starts from an empty list, and later pages copy the orders already loaded and
        // append the new rows after them.
        if (pagination != 1 && listItem != null) {
            list.addAll(listItem);
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONArray items = row.optJSONArray("purchaseItems");
            Map<String, Object> map = new HashMap<>();
            // getString throws JSONException for a row without an id. PostString catches it, so
            // one bad row drops the whole page.
            map.put("id", row.getString("id"));
            map.put("json", items != null ? items : new JSONArray());
            list.add(map);
        }
        listItem = list;

        Parcelable state = null;
        // The layout manager's state is saved only for later pages, so a refresh does not restore
        // the old scroll position.
        if (pagination != 1 && recyclerView.getLayoutManager() != null) {
            state = recyclerView.getLayoutManager().onSaveInstanceState();
        }
        adapter = new CGDDAdapter(getContext(), listItem);
        adapter.setOnViewClickListener(new CGDDAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                //打开订单详情
                Intent intent = new Intent(getContext(), DingDanXiangQingActivity.class);
                Bundle bundle = new Bundle();
                // position indexes listItem as it is at the moment of the tap, which is the same
                // list this adapter was built over.
                bundle.putString("id", listItem.get(position).get("id").toString());
                intent.putExtra("result", bundle);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        // Restoring after setAdapter puts the list back where it was before the new page was
        // appended.
        if (state != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(state);
        }
    }
}

/*
 * Shows a paged, pull-to-refresh list of point-exchange device applications, filtered by the
 * status label given to the constructor. MyFindByID maps the label "未审批", "待发货", "已发货" or "已拒绝" to
 * status 0, 1, 2 or 3, loads page 1 and wires the refresh and load-more gestures. getDevApplyList
 * posts the filter and page to the server, and its callback hands the reply to PostString or
 * PostNoString, which fill the list or roll the page back. Pagination, PageCount, listItem and
 * mSimpleAdapter are shared between the loader and the two row builders: page 1 rebuilds the list
 * and adapter, and later pages append to them.
 */
package com.zalletra.miandian.mycenter.myapplication;

import android.content.Context;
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_jfdhsbShenQing extends Fragment {

    private View view;
    /**
     * Status label read back from the arguments. A value matching none of the four labels loads
     * nothing and leaves the refresh layout without listeners.
     */
    private String JFDHSB = "";
    private MySharedPreferences mySharedPreferences;
    private SimpleAdapter mSimpleAdapter;
    private CustomDialog dialog;
    private ListView List;
    /**
     * Rows backing the adapter, each a map with "id", "title", "createTime" and, for rejected
     * items, "remarks". Replaced on page 1 and appended to afterwards.
     */
    private ArrayList<HashMap<String, Object>> listItem;
    /**
     * 1-based page currently shown. Refresh resets it to 1, load-more raises it before requesting,
     * and PostString or PostNoString lower it again when a later page fails.
     */
    private int Pagination = 1;
    /**
     * Total record count from the server's "total" field. Null until the first successful reply,
     * which makes load-more treat the list as having zero pages.
     */
    private Double PageCount;
    /**
     * Page size sent as pageSize and used to turn PageCount into a page count.
     */
    private int PageRow = 10;
    private RefreshLayout refreshLayout;


    /**
     * Stores the label both in the field and in the arguments bundle, so a fragment recreated
     * through the no-argument constructor can still recover it in onCreateView.
     */
    public Fragment_jfdhsbShenQing(String jfdhsb) {
        JFDHSB = jfdhsb;
        Bundle arguments = new Bundle();
        arguments.putString("JFDHSB", jfdhsb);
        setArguments(arguments);
    }

    public Fragment_jfdhsbShenQing() {
        // The system restores the fragment through this constructor and hands the arguments back.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on the arguments bundle holding "JFDHSB", as set by the one-argument constructor.
        JFDHSB = getArguments().getString("JFDHSB");
        view = inflater.inflate(R.layout.fragment_jfdhsbshenqing, container, false);
        MyFindByID();
        return view;
    }

    public void MyFindByID() {
        refreshLayout = view.findViewById(R.id.jfdhsbsq_smartRefreshLayout);
        List = view.findViewById(R.id.jfdhsbsq_list);
        // The four blocks differ only in the status code. Example for load-more with total 23: 23
        // / 10 = 2.3, ceil 3, so pages 2 and 3 are requested and the next attempt (page 4) shows
        // the no-more toast.
        if (JFDHSB.equals("未审批")) {
            getDevApplyList(0, Pagination, PageRow);
            refreshLayout.setRefreshHeader(new ClassicsHeader(Objects.requireNonNull(getContext())));
            refreshLayout.setOnRefreshListener(refreshlayout -> {
                Pagination = 1;
                getDevApplyList(0, Pagination, PageRow);
            });
            refreshLayout.setOnLoadMoreListener(refreshlayout -> {
                Pagination++;
                // With PageCount still null, PageNum is 0, so the first load-more already goes
                // past the last page.
                double PageNum = PageCount == null ? 0 : PageCount / PageRow;
                if (Pagination > Math.ceil(PageNum)) {
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                    // No request is sent on this path, so the footer must be closed here.
                    // Pagination stays past the last page until a refresh sets it back to 1.
                    refreshLayout.finishLoadMore(true);
                } else {
                    getDevApplyList(0, Pagination, PageRow);
                }
            });
        }
        if (JFDHSB.equals("待发货")) {
            getDevApplyList(1, Pagination, PageRow);
            refreshLayout.setRefreshHeader(new ClassicsHeader(Objects.requireNonNull(getContext())));
            refreshLayout.setOnRefreshListener(refreshlayout -> {
                Pagination = 1;
                getDevApplyList(1, Pagination, PageRow);
            });
            refreshLayout.setOnLoadMoreListener(refreshlayout -> {
                Pagination++;
                double PageNum = PageCount == null ? 0 : PageCount / PageRow;
                if (Pagination > Math.ceil(PageNum)) {
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMore(true);
                } else {
                    getDevApplyList(1, Pagination, PageRow);
                }
            });
        }
        if (JFDHSB.equals("已发货")) {
            getDevApplyList(2, Pagination, PageRow);
            refreshLayout.setRefreshHeader(new ClassicsHeader(Objects.requireNonNull(getContext())));
            refreshLayout.setOnRefreshListener(refreshlayout -> {
                Pagination = 1;
                getDevApplyList(2, Pagination, PageRow);
            });
            refreshLayout.setOnLoadMoreListener(refreshlayout -> {
                Pagination++;
                double PageNum = PageCount == null ? 0 : PageCount / PageRow;
                if (Pagination > Math.ceil(PageNum)) {
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMore(true);
                } else {
                    getDevApplyList(2, Pagination, PageRow);
                }
            });
        }
        if (JFDHSB.equals("已拒绝")) {
            getDevApplyList(3, Pagination, PageRow);
            refreshLayout.setRefreshHeader(new ClassicsHeader(Objects.requireNonNull(getContext())));
            refreshLayout.setOnRefreshListener(refreshlayout -> {
                Pagination = 1;
                getDevApplyList(3, Pagination, PageRow);
            });
            refreshLayout.setOnLoadMoreListener(refreshlayout -> {
                Pagination++;
                double PageNum = PageCount == null ? 0 : PageCount / PageRow;
                if (Pagination > Math.ceil(PageNum)) {
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMore(true);
                } else {
                    getDevApplyList(3, Pagination, PageRow);
                }
            });
        }
    }

    //未审批，待发货，已发货数据解析
    public void MyListAdapter(JSONArray jsonArray) throws JSONException {
        // Builds rows for statuses 0 to 2. The title comes from convertType: "0" and "1" each pick
        // a label, and any other value puts no title into the row. A missing key makes getString
        // throw, and PostString catches the JSONException.
        if (Pagination == 1) {
            listItem = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject itemsJson = jsonArray.getJSONObject(i);
                map.put("id", itemsJson.getString("id"));
                if (itemsJson.getString("convertType").equals("0")) {
                    map.put("title", "向平台兑换");
                }
                if (itemsJson.getString("convertType").equals("1")) {
                    map.put("title", "向合作商兑换");
                }
                map.put("createTime", itemsJson.getString("createTime"));
                listItem.add(map);
            }
            // Binds the "title" and "createTime" keys to R.id.title and R.id.time in sbslsp_list.
            // "id" is not displayed and is kept only for the click handler.
            mSimpleAdapter = new SimpleAdapter(getContext(), listItem, R.layout.sbslsp_list, new String[]{"title", "createTime"}, new int[]{R.id.title, R.id.time});
            List.setAdapter(mSimpleAdapter);
        } else {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject itemsJson = jsonArray.getJSONObject(i);
                map.put("id", itemsJson.getString("id"));
                if (itemsJson.getString("convertType").equals("0")) {
                    map.put("title", "向平台兑换");
                }
                if (itemsJson.getString("convertType").equals("1")) {
                    map.put("title", "向合作商兑换");
                }
                map.put("createTime", itemsJson.getString("createTime"));
                listItem.add(map);
            }
            // Relies on an earlier page-1 reply having created listItem and mSimpleAdapter, since
            // this path only appends and notifies.
            mSimpleAdapter.notifyDataSetChanged();
        }
        // Set again after every page. It reads listItem at click time, so appended rows open with
        // their own id at the clicked position.
        List.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getContext(), jfdhsbslxqActivity.class);
            Bundle bundle = new Bundle();
            // The detail activity receives the id inside a bundle stored under the extra key
            // "result".
            bundle.putString("id", listItem.get(position).get("id").toString());
            intent.putExtra("result", bundle);
            startActivity(intent);
        });
    }

    //已拒绝数据解析
    public void MyListAdapter0(JSONArray jsonArray) throws JSONException {
        // Same row building as MyListAdapter, used only for status 3, adding each item's
        // "remarks", shown in R.id.yuanyin of the sbslsp_list_j layout.
        if (Pagination == 1) {
            listItem = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject itemsJson = jsonArray.getJSONObject(i);
                map.put("id", itemsJson.getString("id"));
                if (itemsJson.getString("convertType").equals("0")) {
                    map.put("title", "向平台兑换");
                }
                if (itemsJson.getString("convertType").equals("1")) {
                    map.put("title", "向合作商兑换");
                }
                map.put("createTime", itemsJson.getString("createTime"));
                map.put("remarks", itemsJson.getString("remarks"));
                listItem.add(map);
            }
            mSimpleAdapter = new SimpleAdapter(getContext(), listItem, R.layout.sbslsp_list_j, new String[]{"title", "createTime", "remarks"}, new int[]{R.id.title, R.id.time, R.id.yuanyin});
            List.setAdapter(mSimpleAdapter);
        } else {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject itemsJson = jsonArray.getJSONObject(i);
                map.put("id", itemsJson.getString("id"));
                if (itemsJson.getString("convertType").equals("0")) {
                    map.put("title", "向平台兑换");
                }
                if (itemsJson.getString("convertType").equals("1")) {
                    map.put("title", "向合作商兑换");
                }
                map.put("createTime", itemsJson.getString("createTime"));
                map.put("remarks", itemsJson.getString("remarks"));
                listItem.add(map);
            }
            mSimpleAdapter.notifyDataSetChanged();
        }
        List.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getContext(), jfdhsbslxqActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", listItem.get(position).get("id").toString());
            intent.putExtra("result", bundle);
            startActivity(intent);
        });
    }

    //获取兑换设备申请列表
    public void getDevApplyList(int status, int pageNum, int pageSize) {
        new OkhttpUtils();
        // A new progress dialog is shown for each request and kept in the field, where PostString
        // or PostNoString dismiss it.
        dialog = new CustomDialog(getContext());
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        String accountId = mySharedPreferences.getAccountId(Objects.requireNonNull(getContext()));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", accountId);
            jsonObject.put("status", status);
            // Date range, application type, name and phone filters are read from static getters of
            // JiFenDuiHuanSheBeiActivity at request time, so a refresh picks up their current
            // values.
            jsonObject.put("startTime", JiFenDuiHuanSheBeiActivity.getStartTime());
            jsonObject.put("endTime",  JiFenDuiHuanSheBeiActivity.getEndTime());
            jsonObject.put("type",  JiFenDuiHuanSheBeiActivity.getSQFS());
            jsonObject.put("name",  JiFenDuiHuanSheBeiActivity.getsName());
            jsonObject.put("phone",  JiFenDuiHuanSheBeiActivity.getsPhone());
            jsonObject.put("pageNum", pageNum);
            jsonObject.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/pointsList", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                // A null context means the fragment is no longer attached, so parsing and the
                // refresh-layout calls are skipped.
                if (getContext() == null) return;//页面已关闭
                PostString(result, status);
                // Both indicators are finished, so whichever gesture started the request is
                // closed.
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

    //数据请求成功后解析
    public void PostString(String result, int status) {
        // Expects a JSON body with "code" and "msg", plus "total" and a "rows" array when code is
        // "0", which marks success.
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            // Runs before the rows are handled. Example: a failed page 3 sets Pagination back to
            // 2, so the next load-more asks for page 3 again. Page 1 is never lowered.
            if (!code.equals("0") && Pagination > 1) Pagination--;
            if (code.equals("0")) {
                // Stored as a double so load-more can divide by PageRow and round up.
                PageCount = jsonObject.getDouble("total");
                dialog.dismiss();
                // Statuses 0 to 2 share one row layout, and only status 3 uses the layout with
                // remarks.
                if (status == 0) {
                    MyListAdapter(((JSONArray) jsonObject.get("rows")));
                }
                if (status == 1) {
                    MyListAdapter(((JSONArray) jsonObject.get("rows")));
                }
                if (status == 2) {
                    MyListAdapter(((JSONArray) jsonObject.get("rows")));
                }
                if (status == 3) {
                    MyListAdapter0(((JSONArray) jsonObject.get("rows")));
                }
            } else {
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(getContext(), "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    //数据请求失败
    public void PostNoString(Exception e) {
        // A transport failure rolls the page back like a non-zero code, so a failed load-more can
        // be retried for the same page.
        if (Pagination > 1) Pagination--;
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

}

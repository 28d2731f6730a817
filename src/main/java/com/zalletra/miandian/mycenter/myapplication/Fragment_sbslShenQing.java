/*
 * Shows one tab of a device application list. It picks a server status code from 0 to 3 based on
 * the label passed in, and fetches pages of 10 rows from "common/devApplyList". MyFindByID sends
 * the first request and wires pull-to-refresh (back to page 1) and load-more (next page).
 * PostString records the total and passes the "rows" array to MyListAdapter, or to MyListAdapter0
 * for status 3; both rebuild the list on page 1 and append on later pages. Pagination, PageCount,
 * listItem and mSimpleAdapter are shared by these callbacks, so page 1 must load before later
 * pages can append. Tapping a row opens sbslxqActivity with that row's id.
 */
package com.zalletra.miandian.mycenter.myapplication;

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

//设备申领 - 申请列表
public class Fragment_sbslShenQing extends Fragment {

    /**
     * Set in MyFindByID. Each response callback closes its refresh or load-more animation through
     * this field.
     */
    private RefreshLayout refreshLayout;
    private View view;
    /**
     * Tab label that selects which of the four status codes this fragment requests. It is read
     * back from the arguments in onCreateView.
     */
    private String SBSL = "";
    /**
     * Replaced with a new loading dialog on every request. The response handlers dismiss whichever
     * dialog was created last.
     */
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;
    private ListView List;
    private SimpleAdapter mSimpleAdapter;
    /**
     * Row data behind mSimpleAdapter. Each row holds "id" and "createTime", plus "remarks" for the
     * status 3 list. It is recreated on page 1 and appended to afterwards, and the click handler
     * indexes it by list position.
     */
    private ArrayList<HashMap<String, Object>> listItem;

    /**
     * Pagination is the 1-based page number to request next. PageRow is the fixed page size sent
     * as "pageSize".
     */
    private int Pagination = 1, PageRow = 10;
    /**
     * Total row count reported by the server ("total"). It stays null until the first successful
     * response, and load-more uses it to find the last page.
     */
    private Double PageCount;

    /**
     * Saves the label in the arguments bundle as well as the field, so a fragment recreated
     * through the empty constructor still gets it in onCreateView.
     */
    public Fragment_sbslShenQing(String SBSL) {
        this.SBSL = SBSL;
        Bundle arguments = new Bundle();
        arguments.putString("SBSL", SBSL);
        setArguments(arguments);
    }

    public Fragment_sbslShenQing() {
        // The system restores the fragment through this constructor and hands the arguments back.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the "SBSL" argument. A fragment built with the empty constructor and no
        // arguments bundle would have nothing to read here.
        SBSL = getArguments().getString("SBSL");
        view = inflater.inflate(R.layout.fragment_sbslshenqing, container, false);
        MyFindByID();
        return view;
    }

    public void MyFindByID() {
        refreshLayout = (RefreshLayout)view.findViewById(R.id.sbslsq_smartRefreshLayout);
        List = view.findViewById(R.id.sbslsq_list);

        // Each of the four fixed labels maps to one status code: 0 here, then 1, 2 and 3 in the
        // blocks below. A label that matches none of them sends no request and registers no
        // refresh listeners.
        if (SBSL.equals("\u672a\u5ba1\u6279")){
            getDevApplyList(0, Pagination, PageRow);//未审批列表

            refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));//添加找个下拉刷新头部
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    // Resetting to page 1 makes the list adapter discard the old rows and rebuild
                    // the list from this response.
                    Pagination = 1;
                    getDevApplyList(0, Pagination, PageRow);//未审批列表
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout layout) {
                    // The page number is advanced before the check. Example: total 23 gives
                    // ceil(23 / 10) = 3 pages. Going from page 3 to 4 exceeds 3, so the "no more
                    // data" toast is shown instead of a request. Before any success PageCount is
                    // null, the limit is 0, and every load-more stops here.
                    Pagination = Pagination + 1;
                    if (Pagination > Math.ceil(PageCount == null ? 0 : PageCount / PageRow)){
                        Toast.makeText(getContext(),"\u6ca1\u6709\u66f4\u591a\u6570\u636e",Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore(true);
                    }else{
                        getDevApplyList(0, Pagination, PageRow);//未审批列表
                    }
                }
            });
        }

        if (SBSL.equals("\u5f85\u53d1\u8d27")){
            getDevApplyList(1, Pagination, PageRow);//待发货列表

            refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));//添加找个下拉刷新头部
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    Pagination = 1;
                    getDevApplyList(1, Pagination, PageRow);//待发货列表
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout layout) {
                    Pagination = Pagination + 1;
                    if (Pagination > Math.ceil(PageCount == null ? 0 : PageCount / PageRow)){
                        Toast.makeText(getContext(),"\u6ca1\u6709\u66f4\u591a\u6570\u636e",Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore(true);
                    }else{
                        getDevApplyList(1, Pagination, PageRow);//待发货列表
                    }
                }
            });
        }

        if (SBSL.equals("\u5df2\u53d1\u8d27")){
            getDevApplyList(2, Pagination, PageRow);//已发货列表

            refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));//添加找个下拉刷新头部
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    Pagination = 1;
                    getDevApplyList(2, Pagination, PageRow);//已发货列表
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout layout) {
                    Pagination = Pagination + 1;
                    if (Pagination > Math.ceil(PageCount == null ? 0 : PageCount / PageRow)){
                        Toast.makeText(getContext(),"\u6ca1\u6709\u66f4\u591a\u6570\u636e",Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore(true);
                    }else{
                        getDevApplyList(2, Pagination, PageRow);//已发货列表
                    }
                }
            });
        }

        if (SBSL.equals("\u5df2\u62d2\u7edd")){
            getDevApplyList(3, Pagination, PageRow);//已拒绝列表

            refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));//添加找个下拉刷新头部
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    Pagination = 1;
                    getDevApplyList(3, Pagination, PageRow);//已拒绝列表
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout layout) {
                    Pagination = Pagination + 1;
                    if (Pagination > Math.ceil(PageCount == null ? 0 : PageCount / PageRow)){
                        Toast.makeText(getContext(),"\u6ca1\u6709\u66f4\u591a\u6570\u636e",Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore(true);
                    }else{
                        getDevApplyList(3, Pagination, PageRow);//已拒绝列表
                    }
                }
            });
        }
    }

    //未审批、待发货、已发货列表数据
    public void MyListAdapter(JSONArray jsonArray) throws JSONException{

        // Page 1 builds a fresh list and a new adapter. Any other page appends to the existing
        // listItem and only notifies the adapter, so a page 1 response must have arrived first.
        if (Pagination == 1){
            listItem = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                map.put("id", jsonObject.getString("id"));
                map.put("createTime", jsonObject.getString("createTime"));
                listItem.add(map);
            }
            // Only "createTime" is bound to the row layout. "id" stays in the map for the click
            // handler.
            mSimpleAdapter = new SimpleAdapter(getContext(),listItem,R.layout.sbslsp_list,
                    new String[]{"createTime"},new int[]{R.id.time});
            List.setAdapter(mSimpleAdapter);
        }else{
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                map.put("id", jsonObject.getString("id"));
                map.put("createTime", jsonObject.getString("createTime"));
                listItem.add(map);
            }
            mSimpleAdapter.notifyDataSetChanged();
        }

        //获取ListView上点的那个item项并获取id
        /*setOnItemClickListener需要这个方法进入下一个界面*/
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the tapped row in listItem by position and sends its id to
                // sbslxqActivity inside a bundle stored under the extra key "result".
                Intent intent = new Intent(getContext(), sbslxqActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", listItem.get(position).get("id").toString());
                intent.putExtra("result", bundle);
                startActivity(intent);
            }
        });
    }

    //已拒绝列表数据
    public void MyListAdapter0(JSONArray jsonArray) throws JSONException {//已拒绝列表数据

        // Same page-1 rebuild or append logic as MyListAdapter. Here each row also carries
        // "remarks", shown with a separate row layout.
        if (Pagination == 1){
            listItem = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                map.put("id", jsonObject.getString("id"));
                map.put("createTime", jsonObject.getString("createTime"));
                map.put("remarks", jsonObject.getString("remarks"));
                listItem.add(map);
            }
            mSimpleAdapter = new SimpleAdapter(getContext(),listItem,R.layout.sbslsp_list_j,
                    new String[]{"createTime", "remarks"},new int[]{R.id.time, R.id.yuanyin});
            List.setAdapter(mSimpleAdapter);
        }else{
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                map.put("id", jsonObject.getString("id"));
                map.put("createTime", jsonObject.getString("createTime"));
                map.put("remarks", jsonObject.getString("remarks"));
                listItem.add(map);
            }
            mSimpleAdapter.notifyDataSetChanged();
        }


        //获取ListView上点的那个item项并获取id
        /*setOnItemClickListener需要这个方法进入下一个界面*/
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), sbslxqActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", listItem.get(position).get("id").toString());
                intent.putExtra("result", bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends one page request and shows a loading dialog until PostString or PostNoString dismisses
     * it. The result goes to those handlers, not to the caller.
     */
    public void getDevApplyList(int Status, int PageNumber, int Row){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(getContext());
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        String id = mySharedPreferences.getAccountId(getContext());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",id);
            jsonObject.put("status",Status);
            // The date range comes from static getters on SheBeiShenLingActivity, so every tab
            // filters by the same range.
            jsonObject.put("startTime",SheBeiShenLingActivity.getStartTime());
            jsonObject.put("endTime",SheBeiShenLingActivity.getEndTime());
            jsonObject.put("pageNum",PageNumber);
            jsonObject.put("pageSize",Row);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        okhttpUtils.httpAppPost("common/devApplyList", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String jsonString) {
                // A null context means the fragment is no longer attached, so the response is
                // dropped before any view or Toast is touched.
                if (getContext() == null) return;//页面已关闭
                PostString(jsonString, Status);
                // Both finish calls are made on every response. Only the gesture that actually
                // started the request has an animation to stop.
                refreshLayout.finishRefresh(true);//刷新完成
                refreshLayout.finishLoadMore(true);//加载完成
            }

            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                // Stops the refresh or load-more animation as failed after rolling back the page.
                PostNoString(e);
                refreshLayout.finishRefresh(false);//刷新失败
                refreshLayout.finishLoadMore(false);//加载失败
            }
        });
    }

    public void PostString(String jsonString, int Status){
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String Code = jsonObject.get("code").toString();
            String Msg = jsonObject.get("msg").toString();
            // On a non-zero code the page number is rolled back so the next load-more asks for the
            // same page again. Page 1 is never decremented below 1.
            if (!Code.equals("0") && Pagination > 1) Pagination--;
            if (Code.equals("0")){
                // Kept as a double so load-more can divide it by the page size and round up to a
                // page count.
                PageCount = jsonObject.getDouble("total");
                dialog.dismiss();
                if (Status == 0){
                    MyListAdapter((JSONArray) jsonObject.get("rows"));
                }
                if (Status == 1){
                    MyListAdapter((JSONArray) jsonObject.get("rows"));
                }
                if (Status == 2){
                    MyListAdapter((JSONArray) jsonObject.get("rows"));
                }
                // Status 3 uses MyListAdapter0, which also reads "remarks". Statuses 0 to 2 share
                // MyListAdapter.
                if (Status == 3){
                    MyListAdapter0((JSONArray) jsonObject.get("rows"));
                }
            }else {
                dialog.dismiss();
                Toast.makeText(getContext(),Msg,Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e){
            dialog.dismiss();
            Toast.makeText(getContext(),"\u8bf7\u6c42\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    public void PostNoString(Exception e){
        // A network failure rolls back the page just as a non-zero code does, so load-more can
        // retry the same page.
        if (Pagination > 1) Pagination--;
        dialog.dismiss();
        Log.i("\u9519\u8bef\uff1a",e.toString());
        Toast.makeText(getContext(),"\u8054\u7f51\u8bf7\u6c42\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",Toast.LENGTH_SHORT).show();
    }
}

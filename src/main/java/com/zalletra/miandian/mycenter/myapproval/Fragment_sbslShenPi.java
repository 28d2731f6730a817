/*
 * Shows one tab of a paged list of device-claim approvals, and the tab's label picks which status
 * code is asked of the server. MyFindByID maps the label to a status from 0 to 3, loads page one
 * and wires pull-to-refresh and load-more to getDevApprovalList. That method posts the account,
 * filter and paging fields and sends the reply to PostString or PostNoString. A successful reply
 * stores the total and hands the rows to MyListAdapter or, for status 3, MyListAdapter0.
 * Pagination is shared by all these steps: it decides which page is requested and whether rows
 * replace or extend listItem.
 */
package com.zalletra.miandian.mycenter.myapproval;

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

import androidx.annotation.NonNull;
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

public class Fragment_sbslShenPi extends Fragment {

    /**
     * Tab label. Only the four labels tested in MyFindByID start a request and attach listeners;
     * any other value leaves the list empty.
     */
    private String SBSL = "";
    private View view;
    private RefreshLayout refreshLayout;
    private SimpleAdapter mSimpleAdapter;
    private ListView List;
    /**
     * Total row count from the last successful reply, null until one arrives. Load-more divides it
     * by PageRow to find the last page.
     */
    private Double PageCount; //数据总条数
    /**
     * Page last requested, counted from 1. A value of 1 makes the adapter methods replace the
     * rows; larger values make them append. Failed requests step it back.
     */
    private int Pagination = 1; //当前页数，默认为第一页
    private int PageRow = 10; //设置每页的个数

    /**
     * Backing rows for the adapter. Each map holds id, title and time, plus yuany on the rejected
     * tab. Click handlers read id from here by position.
     */
    private ArrayList<HashMap<String, Object>> listItem;
    /**
     * Loading dialog of the most recent request; every reply path in PostString and PostNoString
     * dismisses it.
     */
    private CustomDialog dialog;

    private MySharedPreferences mySharedPreferences;

    //构造方法传值
    public Fragment_sbslShenPi(String sbsl) {
        SBSL = sbsl;
        // The label is also stored in the arguments, because onCreateView reads it from there when
        // the system recreates the fragment through the empty constructor.
        Bundle arguments = new Bundle();
        arguments.putString("SBSL", sbsl);
        setArguments(arguments);
    }

    public Fragment_sbslShenPi() {
        // The system restores the fragment through this constructor and hands the arguments back.
    }

    //Fragment创建时调用
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments carrying SBSL, as set by the one-argument constructor or restored by
        // the system.
        SBSL = getArguments().getString("SBSL");
        view = inflater.inflate(R.layout.fragment_sbslshenpi,container,false);
        // Runs after inflation because MyFindByID both looks up views in the inflated layout and
        // starts the first request.
        MyFindByID();
        return view;
    }

    //实例化
    public void MyFindByID(){
        refreshLayout = (RefreshLayout)view.findViewById(R.id.sbslsp_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));

        List = (ListView) view.findViewById(R.id.sbslsp_list);

        //根据Tab的值请求不同审批状态的数据
        if (SBSL.equals("未审批")){ //TabLayout的string值判断

            // First load, using page 1, since Pagination has not been changed yet.
            getDevApprovalList(0,Pagination,PageRow);

            //下拉刷新事件
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // Resetting to 1 makes the reply replace listItem and build a new adapter
                    // instead of appending.
                    Pagination = 1; //下拉刷新将当前页初始化为1
                    getDevApprovalList(0,Pagination,PageRow);
                }
            });

            //上拉加载事件
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // The page is advanced before the check, so the check tests the page about to
                    // be requested.
                    Pagination += 1; //这里因为之前下载过已经有了一页的数据，刷新数据后页数加 1
                    // Last page number from the total: with 23 rows and 10 per page, 23 / 10 gives
                    // 2.3 because PageCount is a Double, and ceil gives 3, so a request for page 4
                    // stops here. Before any successful reply PageCount is null and the limit is
                    // 0, so load-more stops at once.
                    double ceil = Math.ceil( PageCount == null ? 0 : PageCount / PageRow);
                    if (Pagination > ceil) {
                        Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                        // The load-more indicator is closed here because no request will run to
                        // close it.
                        refreshLayout.finishLoadMore(true);
                        return;
                    }
                    getDevApprovalList(0,Pagination,PageRow);
                }
            });
        }

        if (SBSL.equals("待发货")){ //TabLayout的string值判断

            getDevApprovalList(1,Pagination,PageRow);

            //下拉刷新事件
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    Pagination = 1; //下拉刷新将当前页初始化为1
                    getDevApprovalList(1,Pagination,PageRow);
                }
            });

            //上拉加载事件
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    Pagination += 1; //这里因为之前下载过已经有了一页的数据，刷新数据后页数加 1
                    double ceil = Math.ceil( PageCount == null ? 0 : PageCount / PageRow);
                    if (Pagination > ceil) {
                        Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore(true);
                        return;
                    }
                    getDevApprovalList(1,Pagination,PageRow);
                }
            });
        }

        if (SBSL.equals("已发货")){ //TabLayout的string值判断

            getDevApprovalList(2,Pagination,PageRow);

            //下拉刷新事件
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    Pagination = 1; //下拉刷新将当前页初始化为1
                    getDevApprovalList(2,Pagination,PageRow);
                }
            });

            //上拉加载事件
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    Pagination += 1; //这里因为之前下载过已经有了一页的数据，刷新数据后页数加 1
                    double ceil = Math.ceil( PageCount == null ? 0 : PageCount / PageRow);
                    if (Pagination > ceil) {
                        Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore(true);
                        return;
                    }
                    getDevApprovalList(2,Pagination,PageRow);
                }
            });
        }

        if (SBSL.equals("已拒绝")){ //TabLayout的string值判断

            // Rejected tab. Replies for status 3 go to MyListAdapter0, which adds the rejection
            // reason to each row.
            getDevApprovalList(3,Pagination,PageRow);

            //下拉刷新事件
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    Pagination = 1; //下拉刷新将当前页初始化为1
                    getDevApprovalList(3,Pagination,PageRow);
                }
            });

            //上拉加载事件
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    Pagination += 1; //这里因为之前下载过已经有了一页的数据，刷新数据后页数加 1
                    double ceil = Math.ceil( PageCount == null ? 0 : PageCount / PageRow);
                    if (Pagination > ceil) {
                        Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore(true);
                        return;
                    }
                    getDevApprovalList(3,Pagination,PageRow);
                }
            });
        }
    }

    //list数据适配器
    public void MyListAdapter(JSONArray dATa, int actions) throws JSONException {
        JSONArray DATA = dATa;

        // Page 1 rebuilds the list and adapter from scratch. Later pages append to the existing
        // listItem and refresh the existing adapter, so they rely on an earlier page-one load
        // having created both.
        if (Pagination == 1){

            listItem = new ArrayList<>();
            for (int i = 0; i < DATA.length(); i++) {
                HashMap<String, Object> map = new HashMap<>();
                JSONObject jsonObject = DATA.getJSONObject(i);
                map.put("id", jsonObject.getString("id"));
                // The title is the same fixed text on every row; the visible time comes from
                // createTime.
                map.put("title", "设备申领");
                map.put("time", jsonObject.getString("createTime"));
                listItem.add(map); //将map添加到list集合

            }

            // Binds the title and time keys to the row layout's title and time views; id stays in
            // the map for click handling but is not displayed.
            mSimpleAdapter = new SimpleAdapter(
                    getContext(),
                    listItem,
                    R.layout.sbslsp_list,
                    new String[]{"title","time"},
                    new int[]{R.id.title,R.id.time});

            List.setAdapter(mSimpleAdapter);
        }else {
            for (int i = 0; i < DATA.length(); i++) {
                HashMap<String, Object> map = new HashMap<>();
                JSONObject jsonObject = DATA.getJSONObject(i);
                map.put("id", jsonObject.getString("id"));
                map.put("title", "设备申领");
                map.put("time", jsonObject.getString("createTime"));
                listItem.add(map); //将map添加到list集合

            }

            // Reuses the adapter built on page one, so notifying it redraws the list with the
            // appended rows.
            mSimpleAdapter.notifyDataSetChanged();

        }
        // The click listener is set again on every reply, and the status picks the detail screen:
        // 0 opens sbslspActivity, 1 sbslspxqfhActivity and 2 sbslspyfActivity. Status 3 is routed
        // to MyListAdapter0 instead.
        if (actions == 0) {
            List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    Intent intent = new Intent(getContext(), sbslspActivity.class);
                    Bundle bundle = new Bundle();
                    // Position i indexes listItem directly because the adapter is built over that
                    // same list. The id travels inside a Bundle under the result extra.
                    bundle.putString("id", (String) listItem.get(i).get("id"));
                    intent.putExtra("result", bundle);
                    startActivity(intent);
                }
            });
        }
        if (actions == 1) {
            List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    Intent intent = new Intent(getContext(), sbslspxqfhActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", (String) listItem.get(i).get("id"));
                    intent.putExtra("result", bundle);
                    startActivity(intent);
                }
            });
        }
        if (actions == 2) {
            List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    Intent intent = new Intent(getContext(), sbslspyfActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", (String) listItem.get(i).get("id"));
                    intent.putExtra("result", bundle);
                    startActivity(intent);
                }
            });
        }
    }

    //list数据适配器
    public void MyListAdapter0(JSONArray dATa) throws JSONException {
        JSONArray DATA = dATa;

        if (Pagination == 1){

            listItem = new ArrayList<>();
            for (int i = 0; i < DATA.length(); i++) {
                HashMap<String, Object> map = new HashMap<>();
                JSONObject jsonObject = DATA.getJSONObject(i);
                map.put("id", jsonObject.getString("id"));
                map.put("title", "设备申领");
                map.put("time", jsonObject.getString("createTime"));
                // getString throws JSONException when remarks is absent, and PostString then
                // reports the whole request as failed.
                map.put("yuany", jsonObject.getString("remarks")); //驳回原因
                listItem.add(map);
            }

            mSimpleAdapter = new SimpleAdapter(
                    getContext(),
                    listItem,
                    R.layout.sbslsp_list_j,
                    new String[]{"title","time","yuany"},
                    new int[]{R.id.title,R.id.time,R.id.yuanyin});

            List.setAdapter(mSimpleAdapter);
        }else {
            for (int i = 0; i < DATA.length(); i++) {
                HashMap<String, Object> map = new HashMap<>();
                JSONObject jsonObject = DATA.getJSONObject(i);
                map.put("id", jsonObject.getString("id"));
                map.put("title", "设备申领");
                map.put("time", jsonObject.getString("createTime"));
                map.put("yuany", jsonObject.getString("remarks")); //驳回原因
                listItem.add(map);
            }

            mSimpleAdapter.notifyDataSetChanged();

        }
        // Rejected rows open sbslspjjActivity with the record id, packed the same way as on the
        // other tabs.
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(getContext(), sbslspjjActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", (String) listItem.get(i).get("id"));
                intent.putExtra("result",bundle);
                startActivity(intent);
            }
        });
    }

    //post请求获取数据
    public void getDevApprovalList(int status,int pagination,int pagerow) {

        new OkhttpUtils();

        // A new dialog is shown for each request and kept in the field so the reply handlers can
        // dismiss it.
        dialog = new CustomDialog(getContext());
        dialog.show();

        mySharedPreferences = new MySharedPreferences();

        JSONObject params = new JSONObject();
        try {

            // Account id and type come from shared preferences. The date range, name and phone
            // filters are read from static getters on SheBeiShenLingSPActivity at request time, so
            // a refresh picks up their current values.
            params.put("id", mySharedPreferences.getAccountId(getContext()));
            params.put("type", mySharedPreferences.getAccountType(getContext()));
            params.put("status", status);
            params.put("start", SheBeiShenLingSPActivity.getTime0());
            params.put("end", SheBeiShenLingSPActivity.getTime1());
            params.put("name", SheBeiShenLingSPActivity.getName());
            params.put("phone", SheBeiShenLingSPActivity.getPhone());
            params.put("pageNum", pagination);
            params.put("pageSize", pagerow);

        } catch (JSONException e) {
            // A JSON error while building params is only printed, and the request is still sent
            // with the fields set so far.
            e.printStackTrace();
        }

        // Both callbacks touch views and show toasts, so each first checks getContext and skips
        // everything once the fragment is detached.
        OkhttpUtils.httpAppPost("common/devApprovalList", params, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                if (getContext() == null) return;//页面已关闭
                // status is passed on as actions, so the reply reaches the adapter method for this
                // tab.
                PostString(response,status);

                // Both indicators are finished on every reply because the same callback serves the
                // first load, pull-to-refresh and load-more.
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

    //成功response获取到的值
    public void PostString(String json,int actions) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Log.i("成功：<<<<<<<<<<<<", "MyMenDianActivity PostString: "+jsonObject);

            // code is compared as text, so a numeric 0 and the string "0" both count as success.
            String code = jsonObject.get("code").toString();
            Log.i("验证码：",code);

            String msg = jsonObject.get("msg").toString();
            // On any non-zero code the page counter steps back. A failed page 3 leaves Pagination
            // at 2, so the next load-more asks for page 3 again.
            if (!code.equals("0") && Pagination > 1) Pagination--;
            if (code.equals("0")){
                // total is stored before the rows are parsed, so the load-more limit updates even
                // if parsing a row then throws.
                PageCount = jsonObject.getDouble("total");
                if (actions == 0) {
                    MyListAdapter((JSONArray) jsonObject.get("rows"),actions);
                }
                if (actions == 1) {
                    MyListAdapter((JSONArray) jsonObject.get("rows"),actions);
                }
                if (actions == 2) {
                    MyListAdapter((JSONArray) jsonObject.get("rows"),actions);
                }
                if (actions == 3) {
                    MyListAdapter0((JSONArray) jsonObject.get("rows"));
                }

                // Runs after the adapter call. A JSONException from the rows skips it, and the
                // catch block dismisses the dialog instead.
                dialog.dismiss();
            }else if (code.equals("301")){
                // Codes 301, 500 and every other non-zero code are handled alike: dismiss the
                // dialog and show the server's msg.
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
            else if (code.equals("500")){
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
            else {
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Reached on malformed JSON, a missing code, msg, total or rows field, or a row
            // lacking a required key.
            dialog.dismiss();
            Toast.makeText(getContext(), "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    //失败response获取到的值
    public void PostNoString(Exception e) {
        // Undoes the increment made by load-more, for example 3 back to 2. Page 1 is left alone,
        // so a failed refresh still counts as page one.
        if (Pagination > 1) Pagination--;
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}

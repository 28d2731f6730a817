/*
 * Shows one status view of approval records fetched from common/pointsApproval as a paged list,
 * picking the server status 0 to 3 from the label string passed in its arguments. On view creation
 * MyFindByID requests page 1 through getPointsApproval and wires pull-to-refresh to ask for page 1
 * again and load-more to ask for the next page. Each response goes through PostString, which
 * stores the server's total and hands the rows to MyListAdapter or, for status 3, MyListAdapter0,
 * where page 1 rebuilds the list and later pages append to it. Pagination, PageCount, listItem and
 * the adapter are shared by all these steps, and a non-zero code or a failed request steps
 * Pagination back so the same page is asked for next time.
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

/**
 * Must be given its label through the one-argument constructor (or equivalent arguments), because
 * onCreateView reads it only from getArguments.
 */
public class Fragment_jfdhShenPi extends Fragment {
    private SimpleAdapter mSimpleAdapter;
    private View view;
    private ArrayList<HashMap<String, Object>> listItem;

    private ListView List;
    /**
     * Total record count from the last successful response; stays null until then, and load-more
     * treats null as zero pages.
     */
    private Double PageCount;

    /**
     * One-based number of the last page requested: load-more raises it before sending, refresh
     * sets it back to 1, and failures lower it again.
     */
    private int Pagination = 1;
    private int PageRow = 10;

    /**
     * Selects the status: only the four labels tested in MyFindByID start a request or attach
     * listeners, any other value leaves the list empty.
     */
    private String JFDH = "";
    /**
     * Puts the label into the arguments as well, so an instance recreated through the empty
     * constructor gets the same value back.
     */
    public Fragment_jfdhShenPi(String JFDH){
        this.JFDH = JFDH;
        Bundle arguments = new Bundle();
        arguments.putString("JFDH", JFDH);
        setArguments(arguments);
    }

    public Fragment_jfdhShenPi() {
        // The system restores the fragment through this constructor and hands the arguments back.
    }

    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;
    private RefreshLayout refreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are the source of truth here, since the field is only set by the
        // one-argument constructor.
        JFDH = getArguments().getString("JFDH");
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_jfdhshenpi, container, false);
        MyFindByID();

        return view;
    }

    public void MyFindByID(){
        refreshLayout = view.findViewById(R.id.jfdhsp_smartRefreshLayout);
        List = view.findViewById(R.id.jfdhsp_list);

        // Each label maps to one status code: 未审批 to 0, 待发货 to 1, 已发货 to 2, 已拒绝 to 3; the four
        // blocks differ only in that code.
        if (JFDH.equals("未审批")){
            getPointsApproval(0,Pagination,PageRow);
            refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout1) {
                    // Going back to page 1 makes MyListAdapter rebuild the list instead of
                    // appending to it.
                    Pagination = 1;
                    getPointsApproval(0,Pagination,PageRow);
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout2) {
                    Pagination++;
                    // Page count is the total divided by the page size, rounded up: with 23
                    // records and 10 per page, 2.3 rounds to 3, so asking for page 4 stops here.
                    double zys = PageCount == null ? 0 : PageCount / PageRow;
                    if (Pagination > Math.ceil(zys)){
                        Toast.makeText(getContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
                        // No request is sent on this branch, so the load-more animation has to be
                        // ended here or it would keep spinning.
                        refreshLayout.finishLoadMore(true);
                    }else{
                        getPointsApproval(0,Pagination,PageRow);
                    }
                }
            });
        }

        // Same refresh and load-more wiring as above, with status 1.
        if (JFDH.equals("待发货")){
            getPointsApproval(1,Pagination,PageRow);
            refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout1) {
                    Pagination = 1;
                    getPointsApproval(1,Pagination,PageRow);
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout2) {
                    Pagination++;
                    double zys = PageCount == null ? 0 : PageCount / PageRow;
                    if (Pagination > Math.ceil(zys)){
                        Toast.makeText(getContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore(true);
                    }else{
                        getPointsApproval(1,Pagination,PageRow);
                    }
                }
            });
        }
        // Same wiring, with status 2.
        if (JFDH.equals("已发货")){
            getPointsApproval(2,Pagination,PageRow);
            refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout1) {
                    Pagination = 1;
                    getPointsApproval(2,Pagination,PageRow);
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout2) {
                    Pagination++;
                    double zys = PageCount == null ? 0 : PageCount / PageRow;
                    if (Pagination > Math.ceil(zys)){
                        Toast.makeText(getContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore(true);
                    }else{
                        getPointsApproval(2,Pagination,PageRow);
                    }
                }
            });
        }
        // Same wiring, with status 3, whose rows PostString routes to MyListAdapter0.
        if (JFDH.equals("已拒绝")){
            getPointsApproval(3,Pagination,PageRow);
            refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout1) {
                    Pagination = 1;
                    getPointsApproval(3,Pagination,PageRow);
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout2) {
                    Pagination++;
                    double zys = PageCount == null ? 0 : PageCount / PageRow;
                    if (Pagination > Math.ceil(zys)){
                        Toast.makeText(getContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore(true);
                    }else{
                        getPointsApproval(3,Pagination,PageRow);
                    }
                }
            });
        }
    }

    /**
     * Fills the list for statuses 0 to 2 with a fixed title and the record's createTime, keeping
     * each record's id for the click handler.
     */
    public void MyListAdapter(JSONArray jsonArray,int status) throws JSONException {

        // Page 1 starts a new backing list and adapter; any later page appends to the existing
        // one.
        if (Pagination == 1) {
            listItem = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                map.put("id",jsonObject.getString("id"));
                map.put("title", "积分兑换设备");
                map.put("time", jsonObject.getString("createTime"));

                listItem.add(map);
            }
            mSimpleAdapter = new SimpleAdapter(getContext(), listItem, R.layout.sbslsp_list,
                    new String[]{"title", "time",},
                    new int[]{R.id.title, R.id.time});
            // Setting a new adapter drops all rows shown before, which is what a refresh needs.
            List.setAdapter(mSimpleAdapter);

        } else {
            //追加新数据项
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                map.put("id",jsonObject.getString("id"));
                map.put("title", "积分兑换设备");
                map.put("time",  jsonObject.getString("createTime"));


                // The adapter created on page 1 holds this same list object, so adding to it and
                // notifying below shows the new rows; this relies on page 1 having loaded first,
                // otherwise listItem and mSimpleAdapter are still null.
                listItem.add(map);
            }
            //通知listView更新界面
            mSimpleAdapter.notifyDataSetChanged();
        }
        // The click listener is set again on every response; it reads listItem when clicked, so
        // position i matches the rows shown even after a refresh has replaced the list.
        if(status == 0){

            List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(getContext(), jfdhspActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen receives the record id inside a Bundle stored as the
                    // "result" extra; statuses 0, 1 and 2 each open a different activity.
                    bundle.putString("id", (String) listItem.get(i).get("id"));
                    intent.putExtra("result", bundle);
                    startActivity(intent);
                }
            });
        }
        if(status == 1){

            List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(getContext(), jfdhspfhActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", (String) listItem.get(i).get("id"));
                    intent.putExtra("result", bundle);
                    startActivity(intent);
                }
            });
        }
        if(status == 2){

            List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(getContext(), jfdhspyfActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", (String) listItem.get(i).get("id"));
                    intent.putExtra("result", bundle);
                    startActivity(intent);
                }
            });
        }
    }
    /**
     * Variant for status 3: uses a layout with an extra view and also shows the record's remarks
     * field.
     */
    public void MyListAdapter0(JSONArray jsonArray) throws JSONException {

        if (Pagination == 1) {
            listItem = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                map.put("id",jsonObject.getString("id"));
                map.put("title", "积分兑换设备");
                map.put("time", jsonObject.getString("createTime"));
                // A row without remarks makes getString throw JSONException, which aborts the
                // whole page and is caught in PostString.
                map.put("yuany", jsonObject.getString("remarks"));

                listItem.add(map);
            }
            mSimpleAdapter = new SimpleAdapter(getContext(), listItem, R.layout.sbslsp_list_j,
                    new String[]{"title", "time","yuany"},
                    new int[]{R.id.title, R.id.time,R.id.yuanyin});
            List.setAdapter(mSimpleAdapter);

        } else {
            //追加新数据项
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                map.put("id",jsonObject.getString("id"));
                map.put("title", "积分兑换设备");
                map.put("time",  jsonObject.getString("createTime"));
                map.put("yuany", jsonObject.getString("remarks"));

                listItem.add(map);
            }
            //通知listView更新界面
            mSimpleAdapter.notifyDataSetChanged();
        }

        // Every row of this status opens the same detail activity with its id.
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getContext(), jfdhspjjActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", Objects.requireNonNull(listItem.get(i).get("id")).toString());
                intent.putExtra("result", bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Sends one page request for the given status, filters and page; the response is dispatched to
     * PostString or PostNoString.
     */
    public void getPointsApproval(int status,int pageNum,int pageSize){
        new OkhttpUtils();
        // A new progress dialog is made and shown per request and stored in the field, so the
        // dismiss in PostString or PostNoString closes the one from the latest request.
        dialog = new CustomDialog(getContext());
        dialog.show();
        mySharedPreferences = new MySharedPreferences();

        JSONObject jsonObject = new JSONObject();
        try {

            // The account id and type come from shared preferences; the date range, name and phone
            // filters are read from JiFenDuiHuanSPActivity's static getters.
            jsonObject.put("id",mySharedPreferences.getAccountId(getContext()));
            jsonObject.put("type",mySharedPreferences.getAccountType(getContext()));
            jsonObject.put("status",status);
            jsonObject.put("start", JiFenDuiHuanSPActivity.getTime0());
            jsonObject.put("end", JiFenDuiHuanSPActivity.getTime1());
            jsonObject.put("name", JiFenDuiHuanSPActivity.getName());
            jsonObject.put("phone",JiFenDuiHuanSPActivity.getPhone());
            jsonObject.put("pageNum",pageNum);
            jsonObject.put("pageSize",pageSize);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/pointsApproval", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String arg0)  {
                // The fragment may have been detached while the request was pending; without a
                // context neither the toasts nor the adapter could be built.
                if (getContext() == null) return;//页面已关闭
                PostString(arg0,status);
                // Both the refresh and the load-more state are finished because the callback does
                // not know which gesture started the request.
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
            }

            @Override
            public void No(Exception arg0) {
                if (getContext() == null) return;//页面已关闭
                PostNoString(arg0);
                // Passing false marks the gesture as failed in the refresh layout.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        });
    }

    /**
     * Parses the server reply, expecting code and msg, plus total and rows when code is "0".
     */
    public void PostString(String arg0, int status){
        try {
            JSONObject obj = new JSONObject(arg0);
            Log.i("成功：<<<<<<<<<<<<","MyMenDianActivity PostString: " + obj);
            String code = obj.get("code").toString();

            Log.i("验证码：",code);
            String msg = obj.get("msg").toString();//提示

            // On a failure code a later page is undone so the next load-more asks for it again:
            // failing on page 3 sets Pagination to 2, and the next load-more raises it back to 3.
            if (!code.equals("0") && Pagination > 1) Pagination--;
            if (code.equals("0")) {
                // Stored for the load-more bound check in MyFindByID.
                PageCount = obj.getDouble("total");

                // Statuses 0 to 2 share MyListAdapter; only status 3 needs the layout with
                // remarks.
                if(status == 0){
                    JSONArray jsonArray=(JSONArray)obj.get("rows");
                    MyListAdapter(jsonArray,status);
                }
                if(status == 1){
                    JSONArray jsonArray=(JSONArray)obj.get("rows");
                    MyListAdapter(jsonArray,status);
                }
                if(status == 2){
                    JSONArray jsonArray=(JSONArray)obj.get("rows");
                    MyListAdapter(jsonArray,status);
                }
                if(status == 3){
                    JSONArray jsonArray=(JSONArray)obj.get("rows");
                    MyListAdapter0(jsonArray);
                }
                dialog.dismiss();

            } else if (code.equals("301")) {
                // Codes 301, 500 and any other non-zero code are all handled the same way, by
                // closing the dialog and showing the server's msg.
                dialog.dismiss();
                Toast.makeText(getContext(),msg, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(getContext(),msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(getContext(),msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Reached when the reply is not JSON, lacks a required field, or a row cannot be read;
            // the dialog is closed and a generic message shown.
            dialog.dismiss();
            Toast.makeText(getContext(),"请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Called when the request itself fails. The list is not changed, and a failed later page is
     * asked for again by the next load-more.
     */
    public void PostNoString(Exception arg0){
        // Page 1 is never lowered, since it is the first page and refresh always asks for it.
        if (Pagination > 1) Pagination--;
        dialog.dismiss();
        Log.i("错误：",arg0.toString());
        Toast.makeText(getContext(),"联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}

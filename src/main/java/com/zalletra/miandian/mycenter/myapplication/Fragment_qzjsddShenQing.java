/*
 * Shows one tab of forced-end order applications, filtered by an approval-status label passed in
 * at construction. When the view is created, the label picks status code 1, 2 or 3. The fragment
 * then fetches page 1 and wires pull-to-refresh and load-more to fetch again with that code.
 * getOrderEndList posts the filters it reads from QiangZhiJieShuActivity along with the paging
 * values, and PostString parses the reply and passes the rows to MyListAdapter (codes 1 and 2) or
 * MyListAdapter0 (code 3). Pagination, PageCount and listItem are shared by all these steps: page
 * 1 rebuilds the list, later pages append to it, and tapping a row opens ddqzjssqActivity with
 * that row's usedId and id.
 */
package com.zalletra.miandian.mycenter.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_qzjsddShenQing extends Fragment {
    private View view;
    /**
     * Status label that selects the branch in MyFindByID; a label matching none of the three
     * strings sends no request and sets no listeners.
     */
    private String QZJS = "";
    private ListView List;
    // 加载动画
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;

    private RefreshLayout refreshLayout;
    /**
     * Total row count from the last successful reply, read from "total"; it stays null until the
     * first success, and the load-more listeners use it to find the last page.
     */
    private Double PageCount;
    // 分页参数
    private int Pagination = 1;
    /**
     * Fixed page size, sent as pageSize and also used as the divisor when counting pages.
     */
    private int PageRow = 10;

    /**
     * Rows behind the current adapter; the click handlers index it by list position, so it must
     * hold exactly what the adapter shows.
     */
    private ArrayList<HashMap<String, Object>> listItem;

    private SimpleAdapter mSimpleAdapter;

    /**
     * Stores the label in both the field and the arguments bundle, so onCreateView can read it
     * back even after the fragment is recreated.
     */
    public Fragment_qzjsddShenQing(String qzjs){
        QZJS = qzjs;
        Bundle arguments = new Bundle();
        arguments.putString("QZJS", qzjs);
        setArguments(arguments);
    }

    public Fragment_qzjsddShenQing() {
        // The system restores the fragment through this constructor and hands the arguments back.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field is overwritten from the arguments here because a recreated instance only has
        // the bundle, not the value set by the labelled constructor.
        QZJS = getArguments().getString("QZJS");
        view = inflater.inflate(R.layout.fragment_qzjsddshenqing,container,false);
        MyFindByID();
        return view;
    }

    /**
     * Must run after the layout is inflated, since it looks up views on the inflated root; the
     * three branches differ only in the status code they pass.
     */
    public void MyFindByID(){
        refreshLayout = view.findViewById(R.id.qzjssq_smartRefreshLayout);
        List = view.findViewById(R.id.qzjssq_list);


        // Pending applications use status code 1; the first page is requested before the listeners
        // are attached.
        if (QZJS.equals("未审批")){
            // 获取待审批订单列表
            getOrderEndList(1,Pagination,PageRow);
            refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
            //刷新监听
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    //设置页码为1
                    Pagination = 1;
                    //调用方法
                    getOrderEndList(1,Pagination,PageRow);
                }
            });
            //加载监听
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    //页码加1
                    Pagination+=1;
                    // Pages are counted as total divided by page size, rounded up below; for
                    // example, total 23 with PageRow 10 gives 2.3, which rounds up to 3, so a
                    // request for page 4 is refused. A null total gives 0, so any page counts as
                    // past the end.
                    double a = PageCount==null?0:PageCount/PageRow;
                    //判断是否还有更多数据
                    if (Pagination>Math.ceil(a)){
                        Toast.makeText(getContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
                        //结束加载
                        Fragment_qzjsddShenQing.this.refreshLayout.finishLoadMore(true);
                    }else {
                        //调用方法
                        getOrderEndList(1,Pagination,PageRow);
                    }
                }
            });
        }


        // Approved applications use status code 2; the refresh and load-more logic is the same as
        // for code 1.
        if (QZJS.equals("已通过")){
            // 获取审批通过的订单列表
            getOrderEndList(2,Pagination,PageRow);

            refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
            //刷新监听
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    //设置页码为1
                    Pagination = 1;
                    //调用方法
                    getOrderEndList(2,Pagination,PageRow);
                }
            });
            //加载监听
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    //页码加1
                    Pagination+=1;
                    double a = PageCount==null?0:PageCount/PageRow;
                    //判断是否还有更多数据
                    if (Pagination>Math.ceil(a)){
                        Toast.makeText(getContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
                        //结束加载
                        Fragment_qzjsddShenQing.this.refreshLayout.finishLoadMore(true);
                    }else {
                        //调用方法
                        getOrderEndList(2,Pagination,PageRow);
                    }
                }
            });
        }

        // Rejected applications use status code 3; their rows are built by MyListAdapter0 with the
        // layout that has a reason field.
        if (QZJS.equals("已拒绝")){
            // 获取审批未通过的订单列表
            getOrderEndList(3,Pagination,PageRow);

            refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
            //刷新监听
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    //设置页码为1
                    Pagination = 1;
                    //调用方法
                    getOrderEndList(3,Pagination,PageRow);
                }
            });
            //加载监听
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    //页码加1
                    Pagination+=1;
                    double a = PageCount==null?0:PageCount/PageRow;
                    //判断是否还有更多数据
                    if (Pagination>Math.ceil(a)){
                        Toast.makeText(getContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
                        //结束加载
                        Fragment_qzjsddShenQing.this.refreshLayout.finishLoadMore(true);
                    }else {
                        //调用方法
                        getOrderEndList(3,Pagination,PageRow);
                    }
                }
            });
        }

    }

    //列表适配器（待审批、已通过）
    public void MyListAdapter(JSONArray data,int i) throws JSONException {

        // Page 1 replaces listItem and builds a new adapter; every later page appends to the
        // existing listItem and only notifies the adapter, so it relies on an earlier page-1 call
        // having created both.
        if (Pagination == 1){  //是否为第一页，如果为第一页则重新生产数据

            listItem = new ArrayList<>();
            for (int m = 0; m < data.length(); m ++) {
                HashMap<String, Object> map = new HashMap<>();

                JSONObject item = data.getJSONObject(m);
                map.put("Title","订单强制结束");
                // 用于传递参数
                map.put("usedId",item.getString("usedId"));
                // Only the keys in the adapter's from array are bound to views, paired by position
                // with the id array; usedId is stored only so the click handler can read it.
                map.put("id",item.getString("id"));

                map.put("name",item.getString("storeName"));
                map.put("zTime",item.getString("usingTime"));
                // Only status 2 fills qTime and Time with auditTime; status 1 rows show both as
                // empty text, because the pending rows are not expected to carry an audit time.
                if(i == 2){
                    map.put("qTime",item.getString("auditTime"));
                }else {
                    map.put("qTime","");
                }
                map.put("sTime",item.getString("createTime"));
                if(i == 2){
                    map.put("Time",item.getString("auditTime"));
                }else {
                    map.put("Time","");
                }

                listItem.add(map);
            }

            //生成适配器的Item和动态数组对应的元素
            mSimpleAdapter = new SimpleAdapter(getContext(),listItem,//数据源
                    R.layout.qzjssq_list,//ListItem的XML实现
                    //动态数组与ListItem对应的子项
                    new String[] {"Title","id","name","zTime","qTime","sTime","Time"},
                    //ListItem的XML文件里面的TextView ID
                    new int[] {R.id.title,R.id.ddh,R.id.name,R.id.time1,R.id.time2,R.id.time3,R.id.time4});
            //添加并且显示
            List.setAdapter(mSimpleAdapter);

        }else {  //循环添加

            // Builds the same keys as the page-1 loop; the two loops must stay identical, or
            // appended rows will show different fields from the first page.
            for (int o = 0; o < data.length(); o ++) {
                HashMap<String, Object> map = new HashMap<>();

                JSONObject item = data.getJSONObject(o);
                map.put("Title","订单强制结束");
                // 用于传递参数
                map.put("id",item.getString("id"));
                map.put("usedId",item.getString("usedId"));

                map.put("name",item.getString("storeName"));
                map.put("zTime",item.getString("usingTime"));
                if(i == 2){
                    map.put("qTime",item.getString("auditTime"));
                }else {
                    map.put("qTime","");
                }
                map.put("sTime",item.getString("createTime"));
                if(i == 2){
                    map.put("Time",item.getString("auditTime"));
                }else {
                    map.put("Time","");
                }

                listItem.add(map);
            }

            // 数据刷新
            mSimpleAdapter.notifyDataSetChanged();
        }
        // 监听点击事件
        List.setOnItemClickListener((parent,itemView,position,id) -> {
            // The listener is set again on every call, and it reads listItem at click time, so
            // rows appended later are covered too.
            Intent newintent; // 创建新的intent
            newintent = new Intent(getContext(), ddqzjssqActivity.class); // 为创建新的intent设置页面跳转
            Bundle bundle = new Bundle(); // 用于传递参数
            // 使用参数
            bundle.putString("usedId",String.valueOf(listItem.get(position).get("usedId")));
            // The values are turned into strings and placed in a nested bundle under the "result"
            // extra, which the receiving activity must unpack from that key.
            bundle.putString("id",String.valueOf(listItem.get(position).get("id")));
            newintent.putExtra("result",bundle); // 设置bundle传值
            startActivity(newintent); // 进入下个页面
        });
    }

    //列表适配器（已拒绝）
    public void MyListAdapter0(JSONArray data) throws JSONException {
        // Same page-1 versus append split as MyListAdapter, but with the rejected-row layout and
        // an extra reason column.
        if (Pagination == 1){  //是否为第一页，如果为第一页则重新生产数据
            listItem = new ArrayList<>();
            for (int m = 0; m < data.length(); m ++) {
                HashMap<String, Object> map = new HashMap<>();

                JSONObject item = data.getJSONObject(m);
                map.put("Title","订单强制结束");
                // 用于传递参数
                map.put("usedId",item.getString("usedId"));
                map.put("id",item.getString("id"));
                map.put("name",item.getString("storeName"));
                map.put("zTime",item.getString("usingTime"));
                // Every rejected row must carry auditTime and remark; a missing key makes
                // getString throw JSONException, which PostString catches and reports with a
                // failure toast.
                map.put("qTime",item.getString("auditTime"));
                map.put("sTime",item.getString("createTime"));
                map.put("Time",item.getString("auditTime"));
                // The remark is bound to R.id.yuanyin through the last pair in the from and to
                // arrays.
                map.put("cause",item.getString("remark"));

                listItem.add(map);
            }

            //生成适配器的Item和动态数组对应的元素
            mSimpleAdapter = new SimpleAdapter(getContext(),listItem,//数据源
                    R.layout.qzjssq_list_j,//ListItem的XML实现
                    //动态数组与ListItem对应的子项
                    new String[] {"Title","id","name","zTime","qTime","sTime","Time","cause"},
                    //ListItem的XML文件里面的TextView ID
                    new int[] {R.id.title,R.id.ddh,R.id.name,R.id.time1,R.id.time2,R.id.time3,R.id.time4,R.id.yuanyin});
            //添加并且显示
            List.setAdapter(mSimpleAdapter);
        }else {  //循环添加
            // The append loop has to match the page-1 loop key for key, as in MyListAdapter.
            for (int o = 0; o < data.length(); o ++) {
                HashMap<String, Object> map = new HashMap<>();

                JSONObject item = data.getJSONObject(o);
                map.put("Title","订单强制结束");
                // 用于传递参数
                map.put("usedId",item.getString("usedId"));
                map.put("id",item.getString("id"));
                map.put("name",item.getString("storeName"));
                map.put("zTime",item.getString("usingTime"));
                map.put("qTime",item.getString("auditTime"));
                map.put("sTime",item.getString("createTime"));
                map.put("Time",item.getString("auditTime"));
                map.put("cause",item.getString("remark"));

                listItem.add(map);
            }

            // 数据刷新
            mSimpleAdapter.notifyDataSetChanged();
        }
        // 监听点击事件
        List.setOnItemClickListener((parent,itemView,position,id) -> {
            Intent newintent; // 创建新的intent
            newintent = new Intent(getContext(), ddqzjssqActivity.class); // 为创建新的intent设置页面跳转
            Bundle bundle = new Bundle(); // 用于传递参数
            // 使用参数
            bundle.putString("usedId",String.valueOf(listItem.get(position).get("usedId")));
            bundle.putString("id",String.valueOf(listItem.get(position).get("id")));
            newintent.putExtra("result",bundle); // 设置bundle传值
            startActivity(newintent); // 进入下个页面
        });
    }

    // 按审批状态获取订单结束申请列表
    public void getOrderEndList(int status,int pageNum, int pageSize){
        // Each call creates a new HTTP helper and a new loading dialog, and the dialog field then
        // points at the newest one for PostString or PostNoString to dismiss.
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // 加载动画
        dialog = new CustomDialog(getContext());
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        // requireNonNull throws if the fragment has no context, so this method may only be called
        // while the fragment is attached.
        String accountId = mySharedPreferences.getAccountId(Objects.requireNonNull(getContext()));
        // The date ranges, order number and store name come from static getters on
        // QiangZhiJieShuActivity, so filters set there apply to the next request made here.
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("id", accountId);
            paramsJson.put("status", status);
            paramsJson.put("applyStart", QiangZhiJieShuActivity.getQstartTime());
            paramsJson.put("applyEnd", QiangZhiJieShuActivity.getQendTime());
            paramsJson.put("auditStart", QiangZhiJieShuActivity.getPstartTime());
            paramsJson.put("auditEnd", QiangZhiJieShuActivity.getPendTime());
            paramsJson.put("order", QiangZhiJieShuActivity.getOrder());
            paramsJson.put("storName", QiangZhiJieShuActivity.getStoreName());
            paramsJson.put("pageNum", pageNum);
            paramsJson.put("pageSize", pageSize);
        } catch (JSONException e) {
            // A failed put is only logged; the request still goes out with whatever fields were
            // added before the failure.
            e.printStackTrace();
        }
        // Both callbacks return early when getContext is null, which skips UI work and dialog
        // handling once the fragment has been detached.
        okhttpUtils.httpAppPost("common/getOrderEndList", paramsJson, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                if (getContext() == null) return;//页面已关闭
                PostString(result,status);
                //结束刷新与加载
                refreshLayout.finishRefresh(true);
                // Both finishRefresh and finishLoadMore are called, so whichever gesture started
                // this request is ended.
                refreshLayout.finishLoadMore(true);
            }
            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                PostNoString(e);
                //结束刷新与加载
                refreshLayout.finishRefresh(false);
                // Passing false marks the gesture as failed rather than completed.
                refreshLayout.finishLoadMore(false);
            }
        });
    }

    // 成功
    public void PostString(String result,int i) {
        try {
            // Expects a JSON object with "code" and "msg"; a success also carries "total" and a
            // "rows" array.
            JSONObject json = new JSONObject(result);
            Log.i("成功：<<<<<<<<<<<<","MyMenDianActivity PostString: "+result);
            String jsonCode = json.get("code").toString();//获取code
            String jsonMsg = json.get("msg").toString();//获取msg
            // A non-zero code on a later page steps the page back; for example, if page 3 fails,
            // Pagination returns to 2, and the next load-more asks for page 3 again.
            if (!jsonCode.equals("0") && Pagination > 1) Pagination--;
            if (jsonCode.equals("0")) {
                // Stored as a Double so that the load-more listeners can divide it and round up.
                PageCount = json.getDouble("total");
                JSONArray jsonArray;    // json数组
                dialog.dismiss();
                // 设置数据
                if (i==1){
                    jsonArray = (JSONArray) json.get("rows");
                    MyListAdapter(jsonArray,i);
                }
                if (i==2){
                    jsonArray = (JSONArray) json.get("rows");
                    MyListAdapter(jsonArray,i);

                }
                // Code 3 goes to MyListAdapter0, which adds the reason column.
                if (i==3){
                    jsonArray = (JSONArray) json.get("rows");
                    // 设置数据
                    MyListAdapter0(jsonArray);
                }
            }else {
                dialog.dismiss();
                Toast.makeText(getContext(),jsonMsg,Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A parse failure, including a missing field in any row, still dismisses the dialog
            // and shows a generic failure toast.
            dialog.dismiss();
            Toast.makeText(getContext(),"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    // 失败
    public void PostNoString(Exception e){
        // On a network failure the list stays as it was, and a load-more that failed steps the
        // page number back.
        if (Pagination > 1) Pagination--;
        // Closes the dialog opened by the request that just failed.
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast.makeText(getContext(),"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }
}

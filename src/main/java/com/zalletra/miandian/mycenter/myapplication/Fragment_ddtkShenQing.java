/*
 * Shows refund requests for one approval status as a paged list with pull-down refresh and pull-up
 * load-more. The DDTK text given to the constructor is kept in the arguments and read back in
 * onCreateView. MyFindByID then maps it to status 1, 2 or 3 for 未审批, 已通过 and 已拒绝, and that status
 * is fixed into the first request and both listeners. getRefundList posts the filters and page to
 * common/getRefundList and hands the reply, with its status, to PostString. PostString fills the
 * list through MyListAdapter for statuses 1 and 2, or through MyListAdapter0, which adds the
 * refusal remark, for status 3. Pagination is the shared page cursor: refresh sets it to 1,
 * load-more raises it, and a rejected or failed request lowers it again.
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

public class Fragment_ddtkShenQing extends Fragment {
    private View view;
    private ListView List;
    private RefreshLayout refreshLayout;
    /**
     * Page cursor shared by the listeners, the callbacks and both list builders; 1 means rebuild,
     * and anything larger means append.
     */
    private int Pagination = 1;
    private int PageRow = 10;
    /**
     * Total row count from the last successful reply; it is null until then, which onLoadMore
     * treats as zero pages.
     */
    private Double PageCount;
    private SimpleAdapter mSimpleAdapter;
    /**
     * Backing rows of the current adapter; appends must go into this same instance, and item
     * clicks read ids from it by position.
     */
    private ArrayList<HashMap<String, Object>> listItem;
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;
    /**
     * Status tab text; MyFindByID compares it to the three status labels, and any other value
     * starts no request and sets no listeners.
     */
    private String DDTK = "";

    /**
     * Puts the tab text into the arguments as well as the field, because onCreateView reads it
     * back from the arguments, and the arguments are what the system hands back when it recreates
     * the fragment.
     */
    public Fragment_ddtkShenQing(String ddtk) {
        DDTK = ddtk;
        Bundle arguments = new Bundle();
        arguments.putString("DDTK", ddtk);
        setArguments(arguments);
    }

    public Fragment_ddtkShenQing() {
        // The system restores the fragment through this constructor and hands the arguments back.
    }

    //加载布局
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Overwrites the field from the arguments; the fragment must carry a DDTK argument, as the
        // one-argument constructor sets, or getArguments returns null here.
        DDTK = getArguments().getString("DDTK");
        view = inflater.inflate(R.layout.fragment_ddtkshenqing, container, false);
        MyFindByID();
        return view;
    }

    //初始化
    public void MyFindByID() {
        refreshLayout = view.findViewById(R.id.ddtksq_smartRefreshLayout);
        List = view.findViewById(R.id.ddtksq_list);

        //判断
        if (DDTK.equals("未审批")){
            getRefundList(1, Pagination, PageRow);//获取退款审批列表（接口）
            refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                //下拉刷新监听器
                @Override
                public void onRefresh(RefreshLayout layout) {
                    Pagination = 1;
                    getRefundList(1, Pagination, PageRow);//获取退款审批列表（接口）
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                //上拉加载监听器
                @Override
                public void onLoadMore(RefreshLayout layout) {
                    Pagination = Pagination + 1;
                    // Example: a total of 15 at 10 per page gives 1.5, rounded up to 2, so page 3
                    // is refused; before any total arrives the limit is 0.
                    double pageNum = PageCount == null ? 0 : PageCount / PageRow;//计算页数
                    if (Pagination > Math.ceil(pageNum)) {
                        Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                        // Pagination stays raised on this path; a refresh sets it back to 1.
                        refreshLayout.finishLoadMore(true);
                    } else {
                        getRefundList(1, Pagination, PageRow);//获取退款审批列表（接口）
                    }
                }
            });
        }
        // 已通过 maps to status 2 and uses the same list layout as status 1.
        if (DDTK.equals("已通过")){
            getRefundList(2, Pagination, PageRow);//获取退款审批列表（接口）
            refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                //下拉刷新监听器
                @Override
                public void onRefresh(RefreshLayout layout) {
                    Pagination = 1;
                    getRefundList(2, Pagination, PageRow);//获取退款审批列表（接口）
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                //上拉加载监听器
                @Override
                public void onLoadMore(RefreshLayout layout) {
                    Pagination = Pagination + 1;
                    double pageNum = PageCount == null ? 0 : PageCount / PageRow;//计算页数
                    if (Pagination > Math.ceil(pageNum)) {
                        Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore(true);
                    } else {
                        getRefundList(2, Pagination, PageRow);//获取退款审批列表（接口）
                    }
                }
            });
        }
        // 已拒绝 maps to status 3, whose replies go to MyListAdapter0 so the refusal remark is shown.
        if (DDTK.equals("已拒绝")){
            getRefundList(3, Pagination, PageRow);//获取退款审批列表（接口）
            refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                //下拉刷新监听器
                @Override
                public void onRefresh(RefreshLayout layout) {
                    Pagination = 1;
                    getRefundList(3, Pagination, PageRow);//获取退款审批列表（接口）
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                //上拉加载监听器
                @Override
                public void onLoadMore(RefreshLayout layout) {
                    Pagination = Pagination + 1;
                    double pageNum = PageCount == null ? 0 : PageCount / PageRow;//计算页数
                    if (Pagination > Math.ceil(pageNum)) {
                        Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore(true);
                    } else {
                        getRefundList(3, Pagination, PageRow);//获取退款审批列表（接口）
                    }
                }
            });
        }
    }

    //加载列表数据
    public void MyListAdapter(JSONArray JSON_rows) throws JSONException {
        // Page 1 replaces the list and adapter; later pages append to the same listItem and notify
        // the adapter.
        if (Pagination == 1) {
            listItem = new ArrayList<>();// 将列表数组实例化
            for (int i = 0; i < JSON_rows.length(); i++) {
                HashMap<String, Object> map = new HashMap<>();//创建与ddtksq_list布局存在映射关系的HashMap对象
                JSONObject class_JSON = JSON_rows.getJSONObject(i);//将行数据获取
                //赋值
                map.put("Title", "订单退款");
                map.put("id", class_JSON.getString("id"));//退款ID
                // usedId is not shown in the row; it is kept so the item click can pass it on.
                map.put("usedId", class_JSON.getString("usedId"));//订单ID
                map.put("name", class_JSON.getString("storeName"));//商户名称
                map.put("price", class_JSON.getString("price"));//金额
                map.put("createdTime", class_JSON.getString("createdTime"));//申请时间
                map.put("reason", class_JSON.getString("reason"));//原因
                listItem.add(map);
            }
            //简单适配器对象：
            mSimpleAdapter = new SimpleAdapter(getContext(), // 上下文
                    listItem, // 数据来源
                    R.layout.ddtksq_list,//布局
                    //动态数组与Item对应的数组
                    new String[]{"Title", "id", "name", "price", "createdTime", "reason"},
                    new int[]{R.id.title, R.id.ddh, R.id.name, R.id.jine, R.id.time3, R.id.time4});
            // The refund id is bound to R.id.ddh, and price, createdTime and reason fill jine,
            // time3 and time4.
            List.setAdapter(mSimpleAdapter);// 为ListView添加适配器
        } else {
            // 将数据添加到列表中
            for (int i = 0; i < JSON_rows.length(); i++) {
                HashMap<String, Object> map_add = new HashMap<>();
                JSONObject class_JSON_add = JSON_rows.getJSONObject(i);//将行数据获取
                //赋值
                map_add.put("Title", "订单退款");
                map_add.put("id", class_JSON_add.getString("id"));//退款ID
                map_add.put("usedId", class_JSON_add.getString("usedId"));//订单ID
                map_add.put("name", class_JSON_add.getString("storeName"));//商户名称
                map_add.put("price", class_JSON_add.getString("price"));//金额
                map_add.put("createdTime", class_JSON_add.getString("createdTime"));//申请时间
                map_add.put("reason", class_JSON_add.getString("reason"));//原因
                listItem.add(map_add);
            }
            mSimpleAdapter.notifyDataSetChanged();//通知列表刷新
        }
        //点击Item事件 查看详情
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getContext(), ddtksqxqActivity.class);//切换退款详情
                Bundle bundle = new Bundle();
                bundle.putString("id", listItem.get(i).get("id").toString());//退款ID
                bundle.putString("usedId", listItem.get(i).get("usedId").toString());//订单ID
                intent.putExtra("result", bundle);
                startActivity(intent);
            }
        });
    }

    //加载列表数据
    public void MyListAdapter0(JSONArray JSON_rows) throws JSONException {
        // Same paging as MyListAdapter but with the ddtksq_list_j layout and the extra remark
        // field; a row without remark makes getString throw, and PostString catches that.
        if (Pagination == 1) {
            listItem = new ArrayList<>();// 将列表数组实例化
            for (int i = 0; i < JSON_rows.length(); i++) {
                HashMap<String, Object> map = new HashMap<>();//创建与ddtksq_list_j布局存在映射关系的HashMap对象
                JSONObject class_JSON = JSON_rows.getJSONObject(i);//将行数据获取
                //赋值
                map.put("Title", "订单退款");
                map.put("id", class_JSON.getString("id"));//退款ID
                map.put("usedId", class_JSON.getString("usedId"));//订单ID
                map.put("name", class_JSON.getString("storeName"));//商户名称
                map.put("price", class_JSON.getString("price"));//金额
                map.put("createdTime", class_JSON.getString("createdTime"));//申请时间
                map.put("reason", class_JSON.getString("reason"));//原因
                // remark is bound to R.id.yuanyin, the one view this layout adds.
                map.put("remark", class_JSON.getString("remark"));//拒绝原因
                listItem.add(map);
            }
            //简单适配器对象：
            mSimpleAdapter = new SimpleAdapter(getContext(), // 上下文
                    listItem, // 数据来源
                    R.layout.ddtksq_list_j,//布局
                    //动态数组与Item对应的数组
                    new String[]{"Title", "id", "name", "price", "createdTime", "reason", "remark"},
                    new int[]{R.id.title, R.id.ddh, R.id.name, R.id.jine, R.id.time3, R.id.time4, R.id.yuanyin});
            List.setAdapter(mSimpleAdapter);// 为ListView添加适配器
        } else {
            // 将数据添加到列表中
            for (int i = 0; i < JSON_rows.length(); i++) {
                HashMap<String, Object> map_add = new HashMap<>();
                JSONObject class_JSON_add = JSON_rows.getJSONObject(i);//将行数据获取
                //赋值
                map_add.put("Title", "订单退款");
                map_add.put("id", class_JSON_add.getString("id"));//退款ID
                map_add.put("usedId", class_JSON_add.getString("usedId"));//订单ID
                map_add.put("name", class_JSON_add.getString("storeName"));//商户名称
                map_add.put("price", class_JSON_add.getString("price"));//金额
                map_add.put("createdTime", class_JSON_add.getString("createdTime"));//申请时间
                map_add.put("reason", class_JSON_add.getString("reason"));//原因
                // Kept the same as the page-1 branch so appended rows fill the same views.
                map_add.put("remark", class_JSON_add.getString("remark"));//拒绝原因
                listItem.add(map_add);
            }
            mSimpleAdapter.notifyDataSetChanged();//通知列表刷新
        }
        //点击Item事件 查看详情
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getContext(), ddtksqxqActivity.class);//切换退款详情
                Bundle bundle = new Bundle();
                bundle.putString("id", listItem.get(i).get("id").toString());//退款ID
                bundle.putString("usedId", listItem.get(i).get("usedId").toString());//订单ID
                intent.putExtra("result", bundle);
                startActivity(intent);
            }
        });
    }

    //获取退款审批列表（接口）
    public void getRefundList(int status, int page, int row) {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // Each request shows its own dialog and stores it in the field; PostString or PostNoString
        // dismisses the latest one.
        dialog = new CustomDialog(getContext());//创建对象
        dialog.show();//显示对话框
        mySharedPreferences = new MySharedPreferences();
        Context context = getContext();
        // Throws at once if the fragment is not attached, since the account id is read from
        // preferences through this context.
        Objects.requireNonNull(context);
        String id = mySharedPreferences.getAccountId(context);//用户ID

        //请求参数
        JSONObject RequestParameter = new JSONObject();//创建对象并给参数赋值
        try {
            RequestParameter.put("id", id);//用户ID
            // The status comes from the caller, not from DDTK, so the request matches the listener
            // that made it.
            RequestParameter.put("status", status);//1未审批 2已通过 3已拒绝
            // The date, order and store filters are read from DingDanTuiKuanSQActivity's static
            // getters on each call, so edits there apply to the next request.
            RequestParameter.put("applyStart", DingDanTuiKuanSQActivity.getQstartTime());//申请开始时间
            RequestParameter.put("applyEnd", DingDanTuiKuanSQActivity.getQendTime());//申请结束时间
            RequestParameter.put("auditStart", DingDanTuiKuanSQActivity.getPstartTime());//审批开始时间
            RequestParameter.put("auditEnd", DingDanTuiKuanSQActivity.getPendTime());//审批结束时间
            RequestParameter.put("order", DingDanTuiKuanSQActivity.getOrder());//订单编号
            RequestParameter.put("storName", DingDanTuiKuanSQActivity.getStoreName());//商家名称
            RequestParameter.put("pageNum", page);//显示第几页
            RequestParameter.put("pageSize", row);//每页数据条数
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //地址
        String url = "common/getRefundList";

        //创建接口
        okhttpUtils.httpAppPost(url, RequestParameter, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String OkString) {
                // A reply after the fragment is detached is dropped before any UI work, the dialog
                // included.
                if (getContext() == null) return;//页面已关闭
                // status is passed along so PostString picks the list builder for the tab that
                // asked.
                PostString(OkString, status);//接收返回的数据
                // Both finish calls run whichever gesture started the load.
                refreshLayout.finishRefresh(true);//刷新完成
                refreshLayout.finishLoadMore(true);//加载完成
            }

            @Override
            public void No(Exception NoString) {
                if (getContext() == null) return;//页面已关闭
                // PostNoString lowers the page cursor itself, so this callback does not.
                PostNoString(NoString);//接收报错信息
                refreshLayout.finishRefresh(false);//刷新失败
                refreshLayout.finishLoadMore(false);//加载失败
            }
        });
    }

    //common/getRefundList（接口） 接收返回的数据
    public void PostString(String Str, int status) {
        try {
            JSONObject Jsonstr = new JSONObject(Str);//获取返回的数据
            String code = Jsonstr.get("code").toString();//状态码
            String msg = Jsonstr.get("msg").toString();//提示

            //根据状态码判断是否请求成功
            if (!code.equals("0") && Pagination > 1) Pagination--;
            if (code.equals("0")) {
                dialog.dismiss();//关闭对话框
                // Stored as a double so onLoadMore can divide it by PageRow and round up.
                PageCount = Jsonstr.getDouble("total");//获取总条数
                // Statuses 1 and 2 share MyListAdapter and 3 uses MyListAdapter0; any other status
                // fills nothing but still stores the total.
                if (status == 1) {
                    MyListAdapter((JSONArray) Jsonstr.get("rows"));//列表数据
                }
                if (status == 2) {
                    MyListAdapter((JSONArray) Jsonstr.get("rows"));//列表数据
                }
                if (status == 3) {
                    MyListAdapter0((JSONArray) Jsonstr.get("rows"));//列表数据
                }
            } else {
                dialog.dismiss();//关闭对话框
                Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (JSONException e) {//捕捉错误提示
            dialog.dismiss();//关闭对话框
            Toast toast = Toast.makeText(getContext(), "请求数据失败，请稍后重试", Toast.LENGTH_SHORT);
            toast.show();
            e.printStackTrace();
        }
    }

    //接收报错信息
    public void PostNoString(Exception e) {
        // Lowered so the next load-more retries the page that failed.
        if (Pagination > 1) Pagination--;
        dialog.dismiss();//关闭对话框
        Log.i("错误：", e.toString());
        Toast toast = Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT);
        toast.show();
    }
}

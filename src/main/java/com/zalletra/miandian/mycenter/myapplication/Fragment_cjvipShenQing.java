/*
 * Shows super-VIP applications as a paged list with pull-down refresh and pull-up load-more.
 * onCreateView inflates the layout, and MyFindByID binds the views, requests page 1 and sets the
 * refresh listeners. Each request goes through getSuperVip. A success reply flows into PostString
 * and then MyListAdapter, while a network failure goes to PostNoString. Pagination is the shared
 * page cursor: refresh sets it to 1, load-more raises it, and a rejected or failed request lowers
 * it again so that page can be asked for once more. MyListAdapter replaces the rows when
 * Pagination is 1 and appends them otherwise, and a row tap opens VIPXinXiActivity with that row's
 * id.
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
import com.zalletra.miandian.mycenter.vipadministration.VIPXinXiActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超级VIP申请
 */
public class Fragment_cjvipShenQing extends Fragment {
    private View view;
    private ListView List;
    private RefreshLayout refreshLayout;
    /**
     * Page cursor shared by the listeners, the request callbacks and MyListAdapter; 1 means the
     * list is rebuilt, and any larger value means rows are appended.
     */
    private int Pagination = 1;
    /**
     * Rows per page, sent as pageSize and also used as the divisor for the page count in
     * onLoadMore.
     */
    private int PageRow = 10;
    /**
     * Total row count from the last successful reply's total field; it is null until the first one
     * arrives, which onLoadMore treats as zero pages.
     */
    private Double PageCount;
    private SimpleAdapter mSimpleAdapter;
    /**
     * Backing rows of mSimpleAdapter; appended rows must go into this same instance for
     * notifyDataSetChanged to show them, and item clicks read ids from it by position.
     */
    private ArrayList<HashMap<String, Object>> listItem;
    /**
     * Loading dialog of the latest request; each getSuperVip call replaces it, and PostString or
     * PostNoString dismisses it.
     */
    private CustomDialog dialog;

    //加载布局
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_vipshenqing, container, false);
        MyFindByID();
        return view;
    }

    //初始化
    public void MyFindByID() {
        refreshLayout = view.findViewById(R.id.cjvipsq_smartRefreshLayout);
        List = view.findViewById(R.id.cjvipsq_list);
        // The first page is requested before the listeners are set; its reply is handled like any
        // other page-1 load.
        getSuperVip(Pagination, PageRow);//超级VIP申请

        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            //下拉刷新监听器
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Resetting to 1 makes MyListAdapter throw away the old rows and build a fresh
                // adapter.
                Pagination = 1;
                getSuperVip(Pagination, PageRow);//超级VIP申请
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            //上拉加载监听器
            @Override
            public void onLoadMore(RefreshLayout layout) {
                Pagination = Pagination + 1;
                // Example: a total of 23 at 10 per page gives 2.3, rounded up to 3 pages, so
                // moving to page 4 shows the no-more toast; with no total yet the limit is 0 and
                // every load-more stops here.
                double pageNum = PageCount == null ? 0 : PageCount / PageRow;//计算页数
                if (Pagination > Math.ceil(pageNum)) {
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                    // Pagination keeps the raised value on this path; only a pull-down refresh
                    // sets it back to 1.
                    refreshLayout.finishLoadMore(true);
                } else {
                    getSuperVip(Pagination, PageRow);//超级VIP申请
                }
            }
        });
    }

    //请求数据接口
    public void getSuperVip(int page, int row) {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(getContext());//创建对象
        dialog.show();//显示对话框

        //请求参数
        JSONObject RequestParameter = new JSONObject();//创建对象并给参数赋值
        try {
            // Filter values are read from ChaoJiVIPShenqingActivity's static getters at the moment
            // of the call, so changes to the filters there take effect on the next request.
            RequestParameter.put("start", ChaoJiVIPShenqingActivity.getStartTime());
            RequestParameter.put("end", ChaoJiVIPShenqingActivity.getEndTime());
            RequestParameter.put("phone", ChaoJiVIPShenqingActivity.getPhone());
            RequestParameter.put("storeId", ChaoJiVIPShenqingActivity.getStoreId());
            RequestParameter.put("pageNum", page);
            RequestParameter.put("pageSize", row);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //地址
        String url = "common/getSuperVip";

        //创建接口
        okhttpUtils.httpAppPost(url, RequestParameter, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String OkString) {
                // The reply can arrive after the fragment is detached; then getContext is null and
                // all UI work, including closing the dialog, is skipped.
                if (getContext() == null) return;//页面已关闭
                PostString(OkString);//接收返回的数据
                // Both finish calls are made whichever gesture started the request, so one handler
                // ends either a refresh or a load-more.
                refreshLayout.finishRefresh(true);//刷新完成
                refreshLayout.finishLoadMore(true);//加载完成
            }

            @Override
            public void No(Exception NoString) {
                if (getContext() == null) return;//页面已关闭
                PostNoString(NoString);//接收报错信息
                // Lowers the page so the next load-more asks for the same page again; page 1 is
                // never lowered.
                if (Pagination > 1) {
                    Pagination = Pagination - 1;
                }
                refreshLayout.finishRefresh(false);//刷新失败
                refreshLayout.finishLoadMore(false);//加载失败
            }
        });
    }

    //接收返回的数据
    public void PostString(String Str) {
        try {
            JSONObject Jsonstr = new JSONObject(Str);//获取返回的数据
            // Only code "0" counts as success; any other code shows the server's msg and rolls the
            // page back.
            String code = Jsonstr.get("code").toString();//状态码
            String msg = Jsonstr.get("msg").toString();//提示

            //根据状态码判断是否请求成功
            if (code.equals("0")) {
                dialog.dismiss();//关闭对话框
                // Stored as a double so onLoadMore can divide it by PageRow without integer
                // truncation.
                PageCount = Jsonstr.getDouble("total");//获取总条数
                MyListAdapter((JSONArray) Jsonstr.get("rows"));//列表数据
            } else {
                dialog.dismiss();//关闭对话框
                if (Pagination > 1) {
                    Pagination = Pagination - 1;
                }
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
        dialog.dismiss();//关闭对话框
        Log.i("错误：", e.toString());
        Toast toast = Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT);
        toast.show();
    }

    //加载列表数据
    public void MyListAdapter(JSONArray JSON_rows) throws JSONException {
        // Page 1 builds a new list and adapter; later pages append to the existing list and only
        // notify the adapter.
        if (Pagination == 1) {
            listItem = new ArrayList<>();// 将列表数组实例化
            for (int i = 0; i < JSON_rows.length(); i++) {
                HashMap<String, Object> map = new HashMap<>();//创建与vipsqsp_list布局存在映射关系的HashMap对象
                JSONObject class_JSON = JSON_rows.getJSONObject(i);//将行数据获取
                //赋值
                map.put("id", class_JSON.getString("id"));
                map.put("storeName", class_JSON.getString("storeName"));//商户名称
                // 1微信 2支付宝
                if(class_JSON.getString("userType").equals("1")) {
                    map.put("userType", "微信");//渠道
                }
                if(class_JSON.getString("userType").equals("2")) {
                    map.put("userType", "支付宝");//渠道
                }
                map.put("appUserId", class_JSON.getString("appUserId"));//会员ID
                map.put("trueName", class_JSON.getString("trueName"));//会员名
                map.put("phone", class_JSON.getString("phone"));//手机号
                listItem.add(map);
            }
            //简单适配器对象：
            mSimpleAdapter = new SimpleAdapter(getContext(), // 上下文
                    listItem, // 数据来源
                    R.layout.vipsqsp_list,//布局
                    new String[]{"storeName", "userType", "appUserId", "trueName", "phone"},
                    new int[]{R.id.title, R.id.qudao, R.id.userid, R.id.user_name, R.id.user_phone});
            List.setAdapter(mSimpleAdapter);// 为ListView添加适配器
        } else {
            // 将数据添加到列表中
            for (int i = 0; i < JSON_rows.length(); i++) {
                HashMap<String, Object> map_add = new HashMap<>();
                JSONObject class_JSON_add = JSON_rows.getJSONObject(i);//将行数据获取
                //赋值
                map_add.put("id", class_JSON_add.getString("id"));
                map_add.put("storeName", class_JSON_add.getString("storeName"));//商户名称
                // 1微信 2支付宝
                if(class_JSON_add.getString("userType").equals("1")) {
                    map_add.put("userType", "微信");//渠道
                }
                if(class_JSON_add.getString("userType").equals("2")) {
                    map_add.put("userType", "支付宝");//渠道
                }
                map_add.put("appUserId", class_JSON_add.getString("appUserId"));//会员ID
                map_add.put("trueName", class_JSON_add.getString("trueName"));//会员名
                map_add.put("phone", class_JSON_add.getString("phone"));//手机号
                listItem.add(map_add);
            }
            mSimpleAdapter.notifyDataSetChanged();//通知列表刷新
        }
        //点击Item事件 查看详情
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getContext(), VIPXinXiActivity.class);//切换VIP信息
                Bundle bundle = new Bundle();
                bundle.putString("id", listItem.get(i).get("id").toString());
                bundle.putInt("why",0);
                intent.putExtra("result", bundle);
                startActivity(intent);
            }
        });
    }
}

/*
 * Shows one tab of membership (VIP) applications, filtered by approval state, and loads them page
 * by page from the common/getVipApproval endpoint into a ListView inside a pull-to-refresh layout.
 * The state label passed to the constructor picks status 0, 1 or 2. MyFindByID sends the first
 * request and wires refresh and load-more to getVipApproval with the same status. Each response
 * goes through PostString, which stores the total count and hands the rows to MyListAdapter or,
 * for refused entries, MyListAdapter0; these rebuild the list on page 1 and append to it
 * otherwise. The fields Pagination, PageCount, listItem and dialog are shared across these calls,
 * and tapping a row opens a detail activity chosen by the status, passing the row id.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_vipShenPi extends Fragment {

    private View view;

    private ListView List;     // 审批列表View

    private SimpleAdapter mSimpleAdapter;    // SimpleAdapter展示
    /**
     * Replaced on page 1 and appended to on later pages. The click listeners read it at tap time,
     * so appended rows are clickable without registering the listener again.
     */
    private ArrayList<HashMap<String, Object>> listItem;   //审批列表数据

    /**
     * Holds the server's total field from the last successful response. It is null until then, and
     * in that case load-more treats the list as having no further pages.
     */
    private Double PageCount;     //数据总条数

    /**
     * Holds the spinner of the most recent request so that PostString or PostNoString can dismiss
     * it.
     */
    private CustomDialog dialog;     // 转盘加载动画

    /**
     * State label, one of 未审批, 已通过 or 已拒绝. Any other value leaves the list empty and the refresh
     * gestures unwired.
     */
    private String VIP = "";

    /**
     * When this is 1, the next response replaces the list; larger values append. The parameter of
     * getVipApproval shadows this field, but PostString and PostNoString read the field.
     */
    private int Pagination = 1;     //数据页数
    private int PageRow = 10;      //每次加载数量

    private MySharedPreferences mySharedPreferences;

    private RefreshLayout refreshLayout;       //下拉刷新上拉加载

    /**
     * Stores the label both in the field and in the arguments bundle, because onCreateView reads
     * it from the arguments and a recreated fragment comes back with only the bundle.
     */
    public Fragment_vipShenPi(String VIPTITLE) {
        VIP = VIPTITLE;
        Bundle arguments = new Bundle();
        arguments.putString("VIP", VIPTITLE);
        setArguments(arguments);
    }

    public Fragment_vipShenPi() {
        // The system restores the fragment through this constructor and hands the arguments back.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the label from the arguments rather than from the field, which stays empty after
        // recreation through the no-argument constructor.
        VIP = getArguments().getString("VIP");
        view = inflater.inflate(R.layout.fragment_vipshenpi, container, false);

        // Must run after inflation because it looks up its views inside view.
        MyFindByID(); // 初始化控件

        return view;
    }

//    查找控件
    public void MyFindByID(){
        // Loads the first page for the tab's status at once, then wires refresh and load-more. The
        // three blocks below differ only in the status value 0, 1 or 2 that they send.
        refreshLayout = view.findViewById(R.id.vipsp_smartRefreshLayout);
        List = view.findViewById(R.id.vipsp_list);

//        设置标题为未审批会员权益
        if (VIP.equals("未审批")){
            //            加载Vip申请审批列表定义 status参1:既审批处于什么状态
            getVipApproval(0,Pagination,PageRow);
//        加载刷新框架
            refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
//            加载刷新初始化化数据
                    Pagination = 1;
                    // Resetting to page 1 before the request makes MyListAdapter discard the old
                    // rows and build a new adapter.
                    getVipApproval(0,Pagination,PageRow);
                }
            });
//        加载更多
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    Pagination += 1;
                    // The page is advanced first and then compared with the page count rounded up.
                    // With PageCount 23 and PageRow 10, 23/10 = 2.3 rounds to 3, so a request for
                    // page 4 is refused with a toast and the spinner is stopped. Before any
                    // success PageCount is null, the limit is 0, and every load-more is refused.
                    double pagenation = (PageCount==null?0:PageCount/PageRow);

                    if(Pagination > Math.ceil(pagenation)) {
                        Toast.makeText(getContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore(true);
                    }else {
                        getVipApproval(0,Pagination,PageRow);
                    }
                }
            });
        }

//        设置标题为已通过会员权益
        if (VIP.equals("已通过")){
            //            加载Vip申请审批列表定义 status参1:既审批处于什么状态
            getVipApproval(1,Pagination,PageRow);
//        加载刷新框架
            refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
//            加载刷新初始化化数据
                    Pagination = 1;
                    getVipApproval(1,Pagination,PageRow);
                }
            });
//        加载更多
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    Pagination += 1;
                    // Same page check as the first tab, sending status 1.
                    double pagenation = (PageCount==null?0:PageCount/PageRow);

                    if(Pagination > Math.ceil(pagenation)) {
                        Toast.makeText(getContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore(true);
                    }else {
                        getVipApproval(1,Pagination,PageRow);
                    }
                }
            });
        }

//        设置标题为已拒绝会员权益
        if (VIP.equals("已拒绝")){
            //            加载Vip申请审批列表定义 status参1:既审批处于什么状态
            getVipApproval(2,Pagination,PageRow);
//        加载刷新框架
            refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
//            加载刷新初始化化数据
                    Pagination = 1;
                    getVipApproval(2,Pagination,PageRow);
                }
            });
//        加载更多
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    Pagination += 1;
                    // Same page check again, sending status 2.
                    double pagenation = (PageCount==null?0:PageCount/PageRow);

                    if(Pagination > Math.ceil(pagenation)) {
                        Toast.makeText(getContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore(true);
                    }else {
                        getVipApproval(2,Pagination,PageRow);
                    }
                }
            });
        }

    }

    //    加载列表 type:审批参数
    public void MyListAdapter(JSONArray rows,int type) throws JSONException {

        // Page 1 replaces listItem and creates a new adapter bound to it. Later pages reuse both,
        // so a page-1 load must have run first.
        if (Pagination == 1) {
            listItem = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                HashMap<String,Object> item = new HashMap<>();

                JSONObject jsonObejct = rows.getJSONObject(i);
                item.put("id",jsonObejct.getString("id"));     //ID
                item.put("title",jsonObejct.getString("trueName"));    //用户名
                // userType 1 and 2 map to a channel name. Any other value stores no qudao entry,
                // so that row's channel text stays empty.
                if(jsonObejct.getString("userType").equals("1")){
                    item.put("qudao","微信");      //渠道
                }
                if(jsonObejct.getString("userType").equals("2")){
                    item.put("qudao","支付宝");      //渠道
                }
                item.put("userid",jsonObejct.getString("appUserId"));     //用户ID
                item.put("mendianid",jsonObejct.getString("storeId"));     //门店ID
                item.put("user_name",jsonObejct.getString("trueName"));     //联系人
                item.put("user_phone",jsonObejct.getString("phone"));   //手机号
                listItem.add(item);
            }

            // The from keys and the to ids are matched by position, so a new column needs an entry
            // at the same index in both arrays.
            mSimpleAdapter = new SimpleAdapter(getContext(), listItem, R.layout.vipsqsp_list,
                    new String[]{"title","qudao","userid","mendianid","user_name","user_phone"},
                    new int[]{R.id.title,R.id.qudao,R.id.userid, R.id.mendianid,
                            R.id.user_name,R.id.user_phone});

            List.setAdapter(mSimpleAdapter);    //为ListView绑定适配器

        }else{   //加载更多

            for (int i = 0; i < rows.length(); i++) {
                HashMap<String,Object> item = new HashMap<>();

                JSONObject jsonObejct = rows.getJSONObject(i);
                item.put("id",jsonObejct.getString("id"));     //ID
                item.put("title",jsonObejct.getString("trueName"));    //用户名
                if(jsonObejct.getString("userType").equals("1")){
                    item.put("qudao","微信");      //渠道
                }
                if(jsonObejct.getString("userType").equals("2")){
                    item.put("qudao","支付宝");      //渠道
                }
                item.put("userid",jsonObejct.getString("appUserId"));     //用户ID
                item.put("mendianid",jsonObejct.getString("storeId"));     //门店ID
                item.put("user_name",jsonObejct.getString("trueName"));     //联系人
                item.put("user_phone",jsonObejct.getString("phone"));   //手机号
                listItem.add(item);
            }

            // The adapter holds this same listItem, so appending to it and notifying is enough to
            // show the new rows.
            mSimpleAdapter.notifyDataSetChanged();  //数据集变化后,通知adpter
        }

//        ListView的点击事件 参1:父级容器 参2:子控件 参3:所在位置 参4:id
        if(type == 0) {
            // The listener is set again after every page and replaces the previous one. Status 0
            // opens the pending-detail screen and status 1 the approved one; the row id travels
            // inside a Bundle under the extra result.
            List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent(getContext(), vipspActivity.class);
                    Bundle bundle = new Bundle();

                    bundle.putString("id", (String) listItem.get(position).get("id"));
                    i.putExtra("result", bundle);   //跳转到未审批详情界面

                    startActivity(i);
                }
            });
        }

        if (type == 1){
            List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent(getContext(), vipsptgActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", (String) listItem.get(position).get("id"));
                    i.putExtra("result", bundle);   //跳转到已审批详情界面

                    startActivity(i);
                }
            });
        }

    }

    //    加载列表(含拒绝原因)
    public void MyListAdapter0(JSONArray rows) throws JSONException {

        // Same rule as MyListAdapter for page 1 versus appending, but with a layout that also
        // shows the remarks field as the refusal reason.
        if (Pagination == 1) {

            listItem = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                HashMap<String,Object> item = new HashMap<>();

                JSONObject jsonObejct = rows.getJSONObject(i);
                item.put("id",jsonObejct.getString("id"));     //ID
                item.put("title",jsonObejct.getString("trueName"));    //用户名
                if(jsonObejct.getString("userType").equals("1")){
                    item.put("qudao","微信");      //渠道
                }
                if(jsonObejct.getString("userType").equals("2")){
                    item.put("qudao","支付宝");      //渠道
                }
                item.put("userid",jsonObejct.getString("appUserId"));     //用户ID
                item.put("mendianid",jsonObejct.getString("storeId"));     //门店ID
                item.put("user_name",jsonObejct.getString("trueName"));     //联系人
                item.put("user_phone",jsonObejct.getString("phone"));   //手机号
                // remarks is read with getString, so a row lacking it throws JSONException, and
                // PostString then shows its generic error toast.
                item.put("yuanyin",jsonObejct.getString("remarks"));  //拒绝原因
                listItem.add(item);
            }

            mSimpleAdapter = new SimpleAdapter(getContext(), listItem, R.layout.vipsqsp_list_j,
                    new String[]{"title","qudao","userid",
                            "mendianid","user_name","user_phone","yuanyin"},
                    new int[]{R.id.title,R.id.qudao,R.id.userid,
                            R.id.mendianid,R.id.user_name,R.id.user_phone,R.id.yuanyin
                    });

            List.setAdapter(mSimpleAdapter);    //为ListView绑定适配器

        }else{   //加载更多

            for (int i = 0; i < rows.length(); i++) {
                HashMap<String,Object> item = new HashMap<>();

                JSONObject jsonObejct = rows.getJSONObject(i);
                item.put("id",jsonObejct.getString("id"));     //ID
                item.put("title",jsonObejct.getString("trueName"));    //用户名
                if(jsonObejct.getString("userType").equals("1")){
                    item.put("qudao","微信");      //渠道
                }
                if(jsonObejct.getString("userType").equals("2")){
                    item.put("qudao","支付宝");      //渠道
                }
                item.put("userid",jsonObejct.getString("appUserId"));     //用户ID
                item.put("mendianid",jsonObejct.getString("storeId"));     //门店ID
                item.put("user_name",jsonObejct.getString("trueName"));     //联系人
                item.put("user_phone",jsonObejct.getString("phone"));   //手机号
                item.put("yuanyin",jsonObejct.getString("remarks"));  //拒绝原因
                listItem.add(item);
            }

            mSimpleAdapter.notifyDataSetChanged();  //数据集变化后,通知adpter
        }

        // Refused rows always open the refused-detail screen.
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getContext(), vipspjjActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", (String) listItem.get(position).get("id"));
                i.putExtra("result", bundle);   //跳转到已拒绝详情界面

                startActivity(i);
            }
        });
    }

    //        加载Vip申请审批列表定义 status参1:既审批处于什么状态
    public void getVipApproval(int status,int Pagination,int PageRow ) {

        OkhttpUtils okhttpUtils = new OkhttpUtils();

        // Each request shows a new spinner and stores it in dialog, which the response handlers
        // dismiss.
        dialog = new CustomDialog(getContext());
        dialog.show();

        mySharedPreferences = new MySharedPreferences();

        JSONObject json = new JSONObject();
        try {
            // Account id and type come from stored preferences. The date range, store id and phone
            // filters come from static getters on VIPShenPiActivity.
            json.put("id", mySharedPreferences.getAccountId(getContext()));   //读取存储的id
            json.put("type", mySharedPreferences.getAccountType(getContext())); //读取存储的type
            json.put("status",status);   //未审批传0,已通过传1,已拒绝传2
            json.put("start",VIPShenPiActivity.getTime0());   //开始时间
            json.put("end",VIPShenPiActivity.getTime1());     //结束时间
            json.put("storeId",VIPShenPiActivity.getStoreId());        //门店ID
            json.put("phone",VIPShenPiActivity.getPhone());        //手机号
            // Uses the parameter, which callers pass from the Pagination field.
            json.put("pageNum",Pagination); //数据页数
            json.put("pageSize",PageRow);  //每页多少条
        } catch (JSONException e) {
            // If building the body fails, the error is only logged, and the request is still sent
            // with the fields put so far.
            e.printStackTrace();
        }

        okhttpUtils.httpAppPost("common/getVipApproval", json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                // Once the fragment is detached, getContext() is null, so the callback returns
                // before touching views or showing toasts.
                if (getContext() == null) return;//页面已关闭
            //            获取成功数据
                PostString(str,status);
    //             关闭刷新
                refreshLayout.finishRefresh(true);
                // Both finishers are called because the same request may come from the first load,
                // a pull-down or a load-more; this stops whichever indicator is running.
                refreshLayout.finishLoadMore(true);
            }

            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
            //            获取失败数据
                PostNoString(e);
    //             关闭刷新
                refreshLayout.finishRefresh(false);
                // Passing false marks the refresh or load-more as failed in the layout.
                refreshLayout.finishLoadMore(false);
            }
        });
    }

    //            成功时调用
    public void PostString(String str,int status){
        try {
            JSONObject jsonObject = new JSONObject(str);
            Log.i("成功：<<<<<<<<<<<<","MyMenDianActivity PostString: "+jsonObject);

            // get throws JSONException if code or msg is absent, and that lands in the catch
            // below.
            String code = jsonObject.get("code").toString();
            Log.i("验证码：",code);
            String msg = jsonObject.get("msg").toString();

            // A non-zero code on a later page steps Pagination back, so the next load-more asks
            // for the same page again; for example, a failed page 3 leaves Pagination at 2.
            if (!code.equals("0") && Pagination > 1) Pagination--;
            if(code.equals("0")){   //        判断成功

                // total is read as a double so that load-more can divide it by PageRow without
                // integer truncation.
                PageCount =jsonObject.getDouble("total");

                // Statuses 0 and 1 share the plain layout. Status 2 uses MyListAdapter0, which
                // adds the refusal reason.
                if (status == 0) {
                    MyListAdapter((JSONArray) jsonObject.get("rows"),status);
                }
                if (status == 1) {
                    MyListAdapter((JSONArray) jsonObject.get("rows"),status);
                }
                if (status == 2) {
                    MyListAdapter0((JSONArray) jsonObject.get("rows"));
                }

                dialog.dismiss();

            }else if(code.equals("301")){

                // Code 301, code 500 and every other non-zero code are handled alike: the spinner
                // closes and the server's msg is shown.
                dialog.dismiss();

                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();

            }else if(code.equals("500")){

                dialog.dismiss();

                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();

            }else{   //        提示msg

                dialog.dismiss();

                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();

            }

        } catch (JSONException e) {
            // A malformed body or a missing field also closes the spinner and shows a generic
            // retry message.
            dialog.dismiss();
            Toast.makeText(getContext(), "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    //            失败时调用
    public void PostNoString(Exception e){
        // A network failure rolls back a load-more page in the same way as a non-zero code, so
        // retrying asks for the same page; page 1 stays at 1.
        if (Pagination > 1) Pagination--;
        dialog.dismiss();

        Log.i("错误：",e.toString());
        Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

}

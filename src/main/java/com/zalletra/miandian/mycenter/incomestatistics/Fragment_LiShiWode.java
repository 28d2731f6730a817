/*
 * Shows historical store-level income (the request sends day 1 and direct 1) in a pull-to-refresh
 * list. Besides the store filters, it sends the start and end range held by ShouYiTongJiActivity.
 * onCreateView inflates the layout, MyFindByID sets up the refresh header and list, and
 * getIncomeData posts to common/incomeData. A reply is parsed in PostString, which passes the data
 * array to MyListAdapter, while PostNoString handles transport failure. Rows use the
 * jinrishujuwode_list layout, and a tap opens ShouYiXiangQingActivity with day 1. The view, dialog
 * and refreshLayout fields tie the steps together, so controls must be found before a request is
 * sent.
 */
package com.zalletra.miandian.mycenter.incomestatistics;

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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_LiShiWode extends Fragment {

    /**
     * Inflated root. MyFindByID looks controls up in it, so it must be set first.
     */
    private View view;
    private ListView List;
    /**
     * Each getIncomeData call stores a new dialog here, and the response handlers dismiss the
     * latest one.
     */
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;
    /**
     * The callbacks end the pull animation through this field, so it must be assigned before any
     * request.
     */
    private RefreshLayout refreshLayout;

    //视图布局
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lishiwode, container, false);
        // Runs before getIncomeData so refreshLayout and List are ready when a callback fires.
        MyFindByID();
        getIncomeData();
        return view;
    }
    //初始化控件
    public void MyFindByID() {
        //刷新布局
        refreshLayout = view.findViewById(R.id.lswd_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        // Pulling re-sends the request with the filters and date range current at that moment.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getIncomeData();
            }
        });

        List =  view.findViewById(R.id.list_lswd);
    }
    //列表数据
    public void MyListAdapter(final JSONArray json) throws JSONException {
        ArrayList<Map<String, String>> item = new ArrayList<Map<String, String>>();
        SimpleAdapter adapter;
        //传递数据
        for (int i = 0; i < json.length(); i++) {
            Map<String, String> map = new HashMap<>();
            JSONObject object = json.getJSONObject(i);

            map.put("storeName", object.getString("storeName"));             //门店名称
            map.put("income", object.getString("income"));                   //收益
            map.put("count", object.getString("count"));                     //订单量
            map.put("turnover", object.getString("turnover"));               //营业额
            map.put("refundAmount", object.getString("refundAmount"));       //退款客单量
            map.put("refundIncome", object.getString("refundIncome"));       //退款金额
            // getInt parses a number or a numeric string. For example, refundAmount "1" gives
            // "有退款" and "0" gives "".
            if (object.getInt("refundAmount") > 0) {
                map.put("tk", "有退款");
            }else{
                map.put("tk", "");
            }
            if (object.getInt("is99") > 0) {
                map.put("99", "99订单");
            }else{
                map.put("99", "");
            }
            item.add(map);
        }
        // Keys and ids correspond by position, for example "count" to R.id.t2 and "refundIncome"
        // to R.id.t14, so changes must keep both arrays aligned.
        adapter = new SimpleAdapter(getContext(),
                item, R.layout.jinrishujuwode_list,
                new String[]{
                        "storeName",
                        "income", "count", "turnover",
                        "refundAmount", "refundIncome",
                        "tk", "99"
                },
                new int[]{
                        R.id.title, R.id.t8, R.id.t2, R.id.t5,
                        R.id.t11, R.id.t14, R.id.t16, R.id.t17
                });

        List.setAdapter(adapter);
        // The map list follows array order, so position i selects the json element behind the
        // tapped row.
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    JSONObject jsonObject = json.getJSONObject(i);
                    Intent intent = new Intent(getContext(), ShouYiXiangQingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("storeId", jsonObject.getString("storeId"));
                    bundle.putString("partnerId", jsonObject.getString("partnerId"));
                    // day 1 tells the detail screen to treat the row as historical, matching the
                    // list request.
                    bundle.putInt("day", 1);
                    // All values travel as one Bundle under the "result" extra.
                    intent.putExtra("result", bundle);
                    startActivity(intent);
                } catch (JSONException e) {
                    Toast.makeText(getContext(), "数据缺失！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }
    //加载收益数据
    public void getIncomeData() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(getContext());
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", mySharedPreferences.getAccountId(getContext()));           //用户id
            jsonObject.put("type", mySharedPreferences.getAccountType(getContext()));       //用户类型
            jsonObject.put("day", 1);                                                       //0今日，1历史
            jsonObject.put("direct", 1);                                                    //0合作商，1门店
            jsonObject.put("asssID", ShouYiTongJiActivity.getStoreId());                    //门店下拉框
            jsonObject.put("is99", ShouYiTongJiActivity.getWhether());                      //是否99订单
            jsonObject.put("isRefund", ShouYiTongJiActivity.getRefund());                   //是否退款
            jsonObject.put("store", ShouYiTongJiActivity.getSortied());                     //筛选方式
            // start and end are passed through exactly as ShouYiTongJiActivity returns them, and
            // nothing here checks their order or format.
            jsonObject.put("start", ShouYiTongJiActivity.getStart());                       //开始时间
            jsonObject.put("end", ShouYiTongJiActivity.getEnd());                           //结束时间
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("common/incomeData", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                // A callback after detach finds no context and returns, skipping toasts, the list
                // rebuild and finishRefresh.
                if (getContext() == null) return;//页面已关闭
                PostString(result);
                // After PostString, so the header stops whether rows were shown or an error was
                // toasted.
                refreshLayout.finishRefresh(true);
            }
            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                PostNoString(e);
                refreshLayout.finishRefresh(false);
            }
        });
    }
    //返回
    public void PostString(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // toString lets a numeric or string code of 200 both match "200".
            String code = jsonObject.get("code").toString();
            // msg is fetched before the check, so its absence sends even a 200 reply to the catch.
            String msg = jsonObject.get("msg").toString();
            if (code.equals("200")) {
                //获取信息成功
                JSONArray data = (JSONArray) jsonObject.get("data");
                MyListAdapter(data);
                // Dismissed after the rows are built. If MyListAdapter throws, the catch dismisses
                // it.
                dialog.dismiss();
            } else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            } else {
                //其他
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(getContext(), "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    //联网失败
    public void PostNoString(Exception e) {
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}

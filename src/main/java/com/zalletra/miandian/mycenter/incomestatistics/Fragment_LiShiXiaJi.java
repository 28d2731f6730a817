/*
 * Shows a list of income summary rows (name, phone, income, count, turnover, refunds) and opens a
 * detail screen for a tapped row. onCreateView inflates the layout and binds the views and
 * pull-to-refresh through MyFindByID. It then calls getIncomeData, which the refresh listener also
 * calls. getIncomeData posts account and filter values to common/incomeData and sends the reply to
 * PostString or PostNoString. PostString hands the data array to MyListAdapter, which rebuilds the
 * whole list and its click handler on every successful load.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_LiShiXiaJi extends Fragment {
    private View view;
    private ListView List;
    private CustomDialog dialog;
    private RefreshLayout refreshLayout;
    private MySharedPreferences mySharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_lishixiaji, container, false);
        // Views must be bound before getIncomeData runs, because its callbacks call finishRefresh
        // on refreshLayout and MyListAdapter sets the adapter on List.
        MyFindByID();
        getIncomeData();
        return view;
    }

    public void MyFindByID(){
        refreshLayout = (RefreshLayout)view.findViewById(R.id.lsxj_smartRefreshLayout);
        // 设置下拉刷新头部
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        // Pull-to-refresh re-issues the same request, and getIncomeData reads the filter values
        // from the ShouYiTongJiActivity getters again on each call.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getIncomeData();
            }
        });
        List = (ListView) view.findViewById(R.id.list_lsxj);
    }

    //数据适配器
    public void MyListAdapter(final JSONArray json) throws JSONException {
        // Each JSON element becomes one row in the same order, which lets the click handler below
        // look up the element by list position.
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            JSONObject jsonObject = json.getJSONObject(i);

            // getString throws JSONException for a missing key, which propagates to PostString's
            // catch and shows the generic failure toast instead of a partial list.
            map.put("fullName", jsonObject.getString("fullName"));
            map.put("phone", jsonObject.getString("phone"));
            map.put("income", jsonObject.getString("income"));
            map.put("count", jsonObject.getString("count"));
            map.put("turnover", jsonObject.getString("turnover"));
            map.put("refundAmount", jsonObject.getString("refundAmount"));
            map.put("refundIncome", jsonObject.getString("refundIncome"));
            // refundAmount is also read as an int for the flag: any value above zero labels the
            // row, e.g. 5 gives the refund label and 0 gives an empty string, so that text view
            // stays blank.
            if(jsonObject.getInt("refundAmount") > 0){
                map.put("tk", "有退款");
            }else{
                map.put("tk", "");
            }
            if(jsonObject.getInt("is99") > 0){
                map.put("99", "99订单");
            }else{
                map.put("99", "");
            }
            listItem.add(map);
        }
        // The key array and the view-id array are matched by index, so both must keep the same
        // length and order; e.g. the eighth key, tk, fills R.id.t16.
        SimpleAdapter mSimpleAdapter = new SimpleAdapter(getContext(),
                listItem,
                R.layout.jinrishujuxiaji_list,
                new String[]{"fullName", "phone", "income", "count","turnover","refundAmount","refundIncome","tk","99"},
                new int[]{R.id.title, R.id.phone, R.id.t8, R.id.t2, R.id.t5, R.id.t11, R.id.t14, R.id.t16, R.id.t17});
        List.setAdapter(mSimpleAdapter);
        // The listener captures this call's json array, so after a refresh the newly set listener
        // reads the new data.
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // A row whose element lacks storeId or partnerId fails here and shows the
                    // data-missing toast instead of opening the detail screen.
                    JSONObject jsonObject = json.getJSONObject(position);
                    //点击事件
                    Intent intent = new Intent(getContext(), ShouYiXiangQingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("storeId",jsonObject.getString("storeId"));
                    bundle.putString("partnerId",jsonObject.getString("partnerId"));
                    // day is fixed at 1; Fragment_gxszjl sends start and end to its server only
                    // when ShouYiXiangQingActivity.getDay() returns 1.
                    bundle.putInt("day",1);
                    intent.putExtra("result", bundle);
                    startActivity(intent);
                } catch (JSONException e) {
                    Toast.makeText(getContext(), "数据缺失！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }

    public void getIncomeData() {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // A new dialog is created for each request and replaces the field, so PostString and
        // PostNoString dismiss the one shown by the most recent call.
        dialog = new CustomDialog(getContext());
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        JSONObject details = new JSONObject();
        // A JSONException while filling the fields is only logged; the post still goes out with
        // whatever fields were added before it.
        try {
            details.put("id", mySharedPreferences.getAccountId(getContext()));
            details.put("type", mySharedPreferences.getAccountType(getContext()));
            details.put("day",1);
            details.put("direct",0);
            details.put("asssID",ShouYiTongJiActivity.getCooperId());
            details.put("is99",ShouYiTongJiActivity.getWhethert());
            details.put("isRefund",ShouYiTongJiActivity.getRefundt());
            details.put("store",ShouYiTongJiActivity.getSortiedt());
            details.put("start", ShouYiTongJiActivity.getStart());
            details.put("end", ShouYiTongJiActivity.getEnd());
            Log.i("TIMEO",": "+ShouYiTongJiActivity.getStart());
            Log.i("TIMET",": "+ShouYiTongJiActivity.getEnd());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("common/incomeData", details,
                new OkhttpUtils.OkhttpListener() {
                    @Override
                    public void Ok(String response) {
                        if (getContext() == null) return;//页面已关闭
                        PostString(response);
                        // finishRefresh(true) reflects that a reply arrived, whatever code it
                        // carries; the server-level outcome is handled inside PostString.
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

    public void PostString(String response) {
        JSONObject json = null;
        try {
            json = new JSONObject(response);
            // Both code and msg are read before branching, so a reply missing msg falls into the
            // catch even when code is 200.
            String code = json.get("code").toString();
            String msg = json.get("msg").toString();
            if (code.equals("200")) {
                // Only code 200 loads rows; the 301, 500 and other branches all dismiss the dialog
                // and show the server's msg, so the list keeps its previous contents.
                MyListAdapter((JSONArray) json.get("data"));
                dialog.dismiss();
            } else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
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

    /**
     * On a transport failure the list is left as it was and the exception is only logged.
     */
    public void PostNoString(Exception e) {
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}

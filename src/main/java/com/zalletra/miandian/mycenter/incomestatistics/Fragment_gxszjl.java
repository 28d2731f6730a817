/*
 * Shows a paged list of income records filtered by storeId, partnerId and day from
 * ShouYiXiangQingActivity, with pull-to-refresh and load-more. Pagination holds the current page
 * and PageCount holds the total record count from the last successful reply. Refresh resets to
 * page 1, while load more advances the page and stops once it passes ceil(PageCount / PageRow).
 * getIncomeRecord posts the query to common/incomeRecord, and PostString stores the total and
 * hands the rows to MyListAdapter, which replaces the list for page 1 and appends for later pages.
 * A failed request steps Pagination back so the same page is asked for again.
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
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.mycenter.mybill.DingDanXQActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_gxszjl extends Fragment {
    private View view;
    /**
     * 1-based page index sent as pageNum; MyListAdapter also uses it to decide whether rows
     * replace or extend the list.
     */
    private int Pagination = 1;
    /**
     * Rows per page, sent as pageSize and used as the divisor for the page limit.
     */
    private int PageRow = 15;
    private ListView List;
    private CustomDialog dialog;
    private RefreshLayout refreshLayout;
    private MySharedPreferences mySharedPreferences;
    /**
     * Total record count from the last code-0 reply; null until one arrives.
     */
    private Double PageCount;
    private SimpleAdapter mSimpleAdapter;
    /**
     * Backing rows for mSimpleAdapter; later pages are appended to it in place, and the click
     * handler reads usedId from it by position.
     */
    private ArrayList<HashMap<String, Object>> listItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_gxszjl,container,false);
        MyFindByID();
        getIncomeRecord(Pagination, PageRow);
        return view;
    }

    public void MyFindByID() {
        refreshLayout = (RefreshLayout)view.findViewById(R.id.smartRefreshLayout);
        // 设置下拉刷新头部
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to page 1 makes MyListAdapter discard the old rows and build a fresh
                // adapter.
                Pagination = 1;
                getIncomeRecord(Pagination, PageRow);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Without a stored total the first page has not loaded, so it is requested again.
                if(PageCount == null){
                    Pagination = 1;
                    getIncomeRecord(Pagination, PageRow);
                    return;
                }
                Pagination = Pagination + 1;
                // PageCount is a Double, so the division is not truncated: a total of 40 with 15
                // per page gives 2.67, which rounds up to 3 pages, and advancing to page 4 shows
                // the no-more-data toast without a request.
                double maths = PageCount/PageRow;
                if(Pagination>Math.ceil(maths)){
                    //最多只能下拉到这里
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                    // Pagination keeps the incremented value here; each further pull past the end
                    // increments it again and lands in this branch, until a refresh sets it back
                    // to 1.
                    refreshLayout.finishLoadMore(true);
                }else{
                    getIncomeRecord(Pagination, PageRow);
                }
            }
        });
        List = view.findViewById(R.id.list);
    }
    //数据适配器
    public void MyListAdapter(final JSONArray json) throws JSONException {
        // Page 1 builds a new list and adapter. Any other page appends to the existing listItem,
        // which the adapter was built over, so notifyDataSetChanged is enough to show the new
        // rows.
        if(Pagination==1) {
            listItem = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject jsonObject = json.getJSONObject(i);
                // incomeType codes 1 to 4 map to labels; any other value leaves the key unset, so
                // that row's type text is blank.
                if (jsonObject.getString("incomeType").equals("1")) {
                    map.put("incomeType", "收益");
                }
                if (jsonObject.getString("incomeType").equals("2")) {
                    map.put("incomeType", "退款");
                }
                if (jsonObject.getString("incomeType").equals("3")) {
                    map.put("incomeType", "平台抽成");
                }
                if (jsonObject.getString("incomeType").equals("4")) {
                    map.put("incomeType", "平台抽成退款");
                }
                // On page 1, shareMoney is shown exactly as the server sent it.
                map.put("shareMoney", jsonObject.getString("shareMoney"));
                map.put("shareTime", jsonObject.getString("shareTime"));
                map.put("usedId", jsonObject.getString("usedId"));
                listItem.add(map);
            }
            mSimpleAdapter = new SimpleAdapter(getContext(),
                    listItem,
                    R.layout.gongxianshouzhi_list,
                    new String[]{"incomeType", "shareMoney", "shareTime"},
                    new int[]{R.id.gx, R.id.je, R.id.time});
            List.setAdapter(mSimpleAdapter);
        }else{
            for (int i = 0; i < json.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject jsonObject = json.getJSONObject(i);
                if (jsonObject.getString("incomeType").equals("1")) {
                    map.put("incomeType", "收益");
                }
                if (jsonObject.getString("incomeType").equals("2")) {
                    map.put("incomeType", "退款");
                }
                if (jsonObject.getString("incomeType").equals("3")) {
                    map.put("incomeType", "平台抽成");
                }
                if (jsonObject.getString("incomeType").equals("4")) {
                    map.put("incomeType", "平台抽成退款");
                }

                // On later pages, non-negative amounts get a plus sign: 12.5 becomes +12.5, 0
                // becomes +0, and -3 stays -3. getDouble throws if the value is not numeric, which
                // PostString turns into the failure toast.
                if(jsonObject.getDouble("shareMoney")<0){
                    map.put("shareMoney", jsonObject.getString("shareMoney"));
                }else{
                    map.put("shareMoney", "+"+jsonObject.getString("shareMoney"));
                }

                map.put("shareTime", jsonObject.getString("shareTime"));
                map.put("usedId", jsonObject.getString("usedId"));
                listItem.add(map);
            }
            mSimpleAdapter.notifyDataSetChanged();
        }
        // The listener is reset on every load and reads from listItem rather than from the JSON
        // page, so positions stay valid across appended pages.
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //点击事件
                Intent intent = new Intent(getContext(), DingDanXQActivity.class);
                Bundle bundle = new Bundle();
                // The record's usedId is passed to the order-detail screen under the orderId key.
                bundle.putString("orderId",(String) listItem.get(position).get("usedId"));
                intent.putExtra("result", bundle);
                startActivity(intent);
            }
        });
    }

    public void getIncomeRecord(int pageNum, int pageSize) {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(getContext());
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        JSONObject details = new JSONObject();
        try {
            // The string "null" from ShouYiXiangQingActivity is treated as absent; putting a null
            // value removes the key from the JSONObject, so storeId is left out of the request.
            if(ShouYiXiangQingActivity.getStoreId().equals("null")){
                details.put("storeId",null);
            }else{
                details.put("storeId",ShouYiXiangQingActivity.getStoreId());
            }
            if(ShouYiXiangQingActivity.getPartnerId().equals("null")){
                details.put("partnerId",null);
            }else{
                details.put("partnerId",ShouYiXiangQingActivity.getPartnerId());
            }
            details.put("day",ShouYiXiangQingActivity.getDay());
            // Date bounds come from ShouYiTongJiActivity only when day is 1; for other day values
            // the server gets no start or end.
            if(ShouYiXiangQingActivity.getDay()==1){
                details.put("start",ShouYiTongJiActivity.getStart());
                details.put("end",ShouYiTongJiActivity.getEnd());
            }
            details.put("pageNum", pageNum);
            details.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("common/incomeRecord", details,
                new OkhttpUtils.OkhttpListener() {
                    @Override
                    public void Ok(String response) {
                        if (getContext() == null) return;//页面已关闭
                        PostString(response);
                        // Both finish calls are made because this request can come from the first
                        // load, a refresh or a load more.
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMore(true);
                    }

                    @Override
                    public void No(Exception e) {
                        if (getContext() == null) return;//页面已关闭
                        // This undoes the advance made in onLoadMore so the next pull asks for the
                        // same page again: failing on page 3 leaves Pagination at 2, and the next
                        // load more requests 3. Page 1 is never stepped below 1.
                        if(Pagination > 1){
                            Pagination = Pagination - 1;
                        }
                        PostNoString(e);
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                });
    }

    public void PostString(String response) {
        JSONObject json = null;
        try {
            json = new JSONObject(response);
            String code = json.get("code").toString();
            String msg = json.get("msg").toString();
            if (code.equals("0")) {
                // total is the full record count across all pages, not the size of rows, and it is
                // the value onLoadMore divides by PageRow.
                PageCount = json.getDouble("total");
                // Success here is code 0 with a rows array, unlike the code-200 reply with data
                // that Fragment_LiShiXiaJi expects.
                MyListAdapter((JSONArray) json.get("rows"));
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

    public void PostNoString(Exception e) {
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}

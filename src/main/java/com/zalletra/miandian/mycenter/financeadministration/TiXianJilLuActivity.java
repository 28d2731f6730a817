/*
 * Shows a paged list of withdrawal records for the stored account, fetched by POST to
 * "common/getWithdrawal" using filter values held in static fields. getWithdrawal sends each
 * request behind a loading dialog. PostString parses the reply, records the total count and passes
 * the rows to MyListAdapter, which builds a fresh list on page 1 and appends on later pages.
 * Pull-to-refresh and returning from the filter screen both reset Pagination to 1. Load-more
 * advances it until it passes the page count derived from the total, and an error reply or network
 * failure steps it back so the same page can be requested again.
 */
package com.zalletra.miandian.mycenter.financeadministration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiXianJilLuActivity extends AppCompatActivity {

    private TextView SaiXuan;
    private ImageView FanHui;
    private RefreshLayout refreshLayout;
    private ListView List;
    /**
     * Current page, starting at 1; besides being sent to the server, it decides in MyListAdapter
     * whether rows replace the list or extend it.
     */
    private int Pagination = 1;
    /**
     * Rows requested per page; also the divisor used in onLoadMore to find the last page.
     */
    private int PageRow = 10;
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;
    /**
     * Rows behind the adapter; recreated on page 1 and appended to afterwards, so it holds every
     * page loaded since the last reset.
     */
    private ArrayList<HashMap<String, Object>> listItem;
    private setColorAdapter setColorAdapter;
    /**
     * Total record count from the last successful reply; it stays null until one arrives, which
     * makes load-more end as failed.
     */
    private Double PageCount;

    /**
     * Filter values kept as static state and read through the static getters whenever
     * getWithdrawal builds a request; a null value removes that key from the JSONObject, so an
     * unset filter is simply not sent.
     */
    public static String TYPE;
    public static String TXZT;
    public static String TIME0;
    public static String TIME1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//隐藏标头
        setContentView(R.layout.activity_tixianjillu);
        StatusBarUtil.setColorNoTranslucent(TiXianJilLuActivity.this, getResources().getColor(R.color.blue));
        //控件初始化
        MyFindByID();
        // Runs after MyFindByID because the reply callbacks use refreshLayout and List.
        getWithdrawal(Pagination, PageRow);
    }

    public void MyFindByID() {

        SaiXuan = (TextView) findViewById(R.id.tixianjilu_saixuan);
        //筛选
        SaiXuan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(TiXianJilLuActivity.this, TiXianJiLuSaiXuanActivity.class);
                // Request code 2558 is matched in onActivityResult, which reloads whatever the
                // result code is.
                startActivityForResult(intent, 2558);
            }
        });

        FanHui = (ImageView) findViewById(R.id.tixianjilu_fanhui);
        //返回
        FanHui.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.tixianjilu_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Going back to page 1 makes MyListAdapter discard the old rows instead of
                // appending to them.
                Pagination = 1;
                getWithdrawal(Pagination, PageRow);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // With no total yet, the last page cannot be computed, so no request is sent.
                if (PageCount == null) {
                    refreshLayout.finishLoadMore(false);
                    return;
                }
                Pagination++;
                // PageCount is a Double, so the division is not truncated: with total 23 and
                // PageRow 10, s is 2.3 and ceil gives 3, so incrementing to page 4 shows the toast
                // and sends nothing.
                double s = PageCount / PageRow;
                if (Pagination > Math.ceil(s)) {
                    Toast.makeText(TiXianJilLuActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMore(true);
                } else {
                    getWithdrawal(Pagination, PageRow);
                }

            }
        });
        List = (ListView) findViewById(R.id.tixianjilu_list);
    }

    //注入List
    public void MyListAdapter(JSONArray s) throws JSONException {

        // Page 1 builds a new list and a new adapter; any later page appends to listItem and only
        // notifies the existing adapter.
        if (Pagination == 1) {
            listItem = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < s.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject sss = (JSONObject) s.get(i);
                // Holds the raw type code, which getView turns into an icon; it is not bound as
                // text.
                map.put("image", sss.getString("type"));
                map.put("name", sss.getString("trueName"));
                map.put("time", sss.getString("applyTime"));
                map.put("applyAmount", sss.getString("applyAmount") + "元");
                map.put("amount", sss.getString("amount") + "元");
                map.put("poundage", sss.getString("poundage") + "元");
                // Status codes 1 to 5 become labels, and getView compares these same label strings
                // to pick the text colour.
                if (sss.getString("status").equals("1")) {
                    map.put("status", "未审核");
                }
                if (sss.getString("status").equals("2")) {
                    map.put("status", "已通过");
                }
                if (sss.getString("status").equals("3")) {
                    map.put("status", "提现成功");
                }
                if (sss.getString("status").equals("4")) {
                    map.put("status", "提现失败");
                }
                if (sss.getString("status").equals("5")) {
                    map.put("status", "已拒绝");
                }
                // org.json returns the text "null" for a JSON null, so an empty remark and a null
                // remark both give a blank line; any other remark gets the "原因:" prefix.
                if (sss.getString("remark").equals("") || sss.getString("remark").equals("null") || sss.getString("remark") == null) {
                    map.put("remark", "");
                } else {
                    map.put("remark", "原因:" + sss.getString("remark"));
                }
                listItem.add(map);
            }
            // SimpleAdapter pairs keys with view ids by position, so the seven ids take the first
            // seven keys; "image" is handled in getView.
            setColorAdapter = new setColorAdapter(TiXianJilLuActivity.this, listItem, R.layout.tixianjilu_list,
                    new String[]{"name", "time", "applyAmount", "amount", "poundage", "status", "remark", "image"},
                    new int[]{R.id.list_name, R.id.list_time, R.id.list_tjine, R.id.list_djine, R.id.list_fjine, R.id.list_zt, R.id.list_yuany});
            List.setAdapter(setColorAdapter);
        } else {
            for (int i = 0; i < s.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject sss = (JSONObject) s.get(i);
                map.put("image", sss.getString("type"));
                map.put("name", sss.getString("trueName"));
                map.put("time", sss.getString("applyTime"));
                map.put("applyAmount", sss.getString("applyAmount") + "元");
                map.put("amount", sss.getString("amount") + "元");
                map.put("poundage", sss.getString("poundage") + "元");
                if (sss.getString("status").equals("1")) {
                    map.put("status", "未审核");
                }
                if (sss.getString("status").equals("2")) {
                    map.put("status", "已通过");
                }
                if (sss.getString("status").equals("3")) {
                    map.put("status", "提现成功");
                }
                if (sss.getString("status").equals("4")) {
                    map.put("status", "提现失败");
                }
                if (sss.getString("status").equals("5")) {
                    map.put("status", "已拒绝");
                }
                if (sss.getString("remark").equals("") || sss.getString("remark").equals("null") || sss.getString("remark") == null) {
                    map.put("remark", "");
                } else {
                    map.put("remark", "原因:" + sss.getString("remark"));
                }
                listItem.add(map);
            }
            // The adapter holds this same listItem, so the appended rows appear once it is
            // notified.
            setColorAdapter.notifyDataSetChanged();
        }
    }

    //添加颜色
    public class setColorAdapter extends SimpleAdapter {
        /**
         * The same list the adapter binds from; getView reads each row's image code and status
         * label from it.
         */
        List<? extends Map<String, ?>> mdata;


        public setColorAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[]
                from, int[] to) {
            super(context, data, resource, from, to);
            mdata = data;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A view is inflated only when there is no recycled one. Passing a non-null view on to
            // super then makes SimpleAdapter bind into this view rather than create another.
            if (v == null) {
                v = LinearLayout.inflate(getBaseContext(), R.layout.tixianjilu_list, null);
            }
            TextView dd = (TextView) v.findViewById(R.id.list_zt);
            ImageView img = (ImageView) v.findViewById(R.id.list_img);

            String IMG = (String) mdata.get(position).get("image");
            // Type codes "1", "2" and "3" pick the WeChat, Alipay and bank-card icons.
            if (IMG.equals("1")) {
                img.setImageResource(R.drawable.weixin);
            } else if (IMG.equals("2")) {
                img.setImageResource(R.drawable.zhifubao);
            } else if (IMG.equals("3")) {
                img.setImageResource(R.drawable.yinhangka);
            }
            // Blue for pending, green for approved or paid, red for failed or rejected.
            String DAIFUKUAN = (String) mdata.get(position).get("status");
            if (DAIFUKUAN.equals("未审核")) {
                dd.setTextColor(Color.rgb(63, 91, 235));
            } else if (DAIFUKUAN.equals("已通过")) {
                dd.setTextColor(Color.rgb(0, 255, 0));
            } else if (DAIFUKUAN.equals("提现成功")) {
                dd.setTextColor(Color.rgb(0, 255, 0));
            } else if (DAIFUKUAN.equals("提现失败")) {
                dd.setTextColor(Color.rgb(255, 0, 0));
            } else if (DAIFUKUAN.equals("已拒绝")) {
                dd.setTextColor(Color.rgb(255, 0, 0));
            }
            // SimpleAdapter fills in the text fields of the prepared view, keeping the icon and
            // colour set above.
            return super.getView(position, v, parent);
        }
    }

    //从网络获取数据
    public void getWithdrawal(int pageNum, int pageSize) {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // A new dialog is created for each request; PostString or PostNoString dismisses it.
        dialog = new CustomDialog(TiXianJilLuActivity.this);
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        JSONObject value = new JSONObject();
        try {
            // Account id and type come from shared preferences; status, type and the date range
            // come from the static filter fields.
            value.put("id", mySharedPreferences.getAccountId(TiXianJilLuActivity.this));
            value.put("accountType", mySharedPreferences.getAccountType(TiXianJilLuActivity.this));
            value.put("status", getTXZT());
            value.put("type", getTYPE());
            value.put("start", getTIME0());
            value.put("end", getTIME1());
            value.put("pageNum", pageNum);
            value.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each callback ends both the refresh and the load-more state, since it does not track
        // which gesture started the request.
        okhttpUtils.httpAppPost("common/getWithdrawal", value, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String s) {
                PostString(s);
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        });

    }

    //处理json数据
    public void PostString(String s) {
        try {
            dialog.dismiss();
            JSONObject jsonObject1 = new JSONObject(s);
            // Code "0" means success; any other code shows the server's msg as a toast.
            String result = jsonObject1.get("code").toString();
            String resultJson1 = jsonObject1.get("msg").toString();
            if (result.equals("0")) {
                // Stored as a double so that onLoadMore's division keeps the fraction needed for
                // ceil.
                PageCount = jsonObject1.getDouble("total");
                JSONArray jsonObject2 = (JSONArray) jsonObject1.get("rows");
                // MyListAdapter reads Pagination, which at this point is still the page this reply
                // answers.
                MyListAdapter(jsonObject2);
                dialog.dismiss();
            } else if (result.equals("301")) {
                dialog.dismiss();
                Toast.makeText(TiXianJilLuActivity.this, resultJson1, Toast.LENGTH_SHORT).show();
            } else if (result.equals("500")) {
                dialog.dismiss();
                Toast.makeText(TiXianJilLuActivity.this, resultJson1, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(TiXianJilLuActivity.this, resultJson1, Toast.LENGTH_SHORT).show();
            }
            // After a failed later page the counter goes back one, so the next load-more asks for
            // the same page again instead of skipping it.
            if (!result.equals("0") && Pagination > 1) {
                Pagination--;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取数据失败
    public void PostNoString(Exception s) {
        dialog.dismiss();
        // Same step-back as in PostString; page 1 is left as it is, so a refresh repeats it.
        if (Pagination > 1) {
            Pagination--;
        }
        Log.i("错误：", s.toString());
        Toast.makeText(TiXianJilLuActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * 得到类型
     */
    public static String getTYPE() {
        return TYPE;
    }

    /**
     * 设置类型
     *
     * @param value
     */
    public static void setTYPE(String value) {
        TYPE = value;
    }

    /**
     * 得到提现状态
     */
    public static String getTXZT() {
        return TXZT;
    }

    /**
     * 设置提现状态
     *
     * @param value
     */
    public static void setTXZT(String value) {
        TXZT = value;
    }

    /**
     * 得到开始时间
     */
    public static String getTIME0() {
        return TIME0;
    }

    /**
     * 设置开始时间
     *
     * @param value
     */
    public static void setTIME0(String value) {
        TIME0 = value;
    }

    /**
     * 得到结束时间
     */
    public static String getTIME1() {
        return TIME1;
    }

    /**
     * 设置结束时间
     *
     * @param value
     */
    public static void setTIME1(String value) {
        TIME1 = value;
    }

    //--------------------------------------------------------------------------
    //筛选返回后从第一页重新加载
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // The filter screen's new values are already in the static fields, so reloading from page
        // 1 applies them and replaces the old list.
        if (reqCode == 2558) {
            Pagination = 1;
            getWithdrawal(Pagination, PageRow);
        }

    }
}

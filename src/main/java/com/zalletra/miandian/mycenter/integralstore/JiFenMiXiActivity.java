/*
 * Shows the account's points history as a paged list with pull-to-refresh and load-more.
 * getIntegrate sends one page request carrying the account id, the static filter fields and the
 * page number. PostString parses the reply, and MyListAdapter either rebuilds the list for page 1
 * or appends later pages to the same backing list. The filter fields are public statics written by
 * JiFenMingXiSXActivity, and returning from it under request code 1678 resets to page 1 and
 * reloads. setColorAdapter colours each row by its pointType.
 */
package com.zalletra.miandian.mycenter.integralstore;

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

public class JiFenMiXiActivity extends AppCompatActivity {
    private ListView listView;
    private RefreshLayout refreshLayout;
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;
    private ArrayList<HashMap<String, Object>> listItem;
    private setColorAdapter mSimpleAdapter;
    /**
     * Pagination is the 1-based page last asked for, and it is read again when a reply arrives to
     * choose between rebuilding and appending. PageRow is sent as pageSize.
     */
    private int Pagination = 1, PageRow = 15;
    /**
     * Total record count from the last successful reply's "total". It stays null until a reply
     * succeeds, and load-more treats null as a cue to retry the current page.
     */
    private Double PageCount;
    private ImageView FanHui;
    private TextView SaiXuan;
    /**
     * Filter state shared with the filter screen: Type is the display label, TypeId the value sent
     * as "type", and Time0 and Time1 are the start and end strings. Being static, they outlive
     * this activity and are reused by the next instance.
     */
    public static String Type = null;
    public static String TypeId = null;
    public static String Time0 = null;
    public static String Time1 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_jifenmixi);
        StatusBarUtil.setColorNoTranslucent(JiFenMiXiActivity.this, getResources().getColor(R.color.blue, getTheme()));
        refreshLayout = findViewById(R.id.jfmx_smartRefreshLayout);

        ClassicsHeader mClassicsHeader = new ClassicsHeader(this);
        refreshLayout.setRefreshHeader(mClassicsHeader);
        getIntegrate(Pagination, PageRow);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts at page 1, so the reply replaces the whole list instead
                // of appending to it.
                Pagination = 1;
                getIntegrate(Pagination, PageRow);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // No total is known yet, either because no reply has succeeded or one is still
                // pending, so the current page is requested again without advancing.
                if (PageCount == null) {
                    getIntegrate(Pagination, PageRow);
                    return;
                }
                Pagination += 1;
                // The page count is ceil(total / PageRow). With a total of 40 and PageRow 15 that
                // is ceil(2.67) = 3, so advancing to page 4 shows the no-more toast and stops the
                // load-more spinner.
                double pageCount = PageCount / PageRow;

                // Pagination stays advanced when the limit is hit, so later attempts move it
                // further past the limit until a refresh or a return from the filter screen sets
                // it back to 1.
                if (Pagination > Math.ceil(pageCount)) {
                    Toast.makeText(JiFenMiXiActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMore(true);
                    return;
                }
                getIntegrate(Pagination, PageRow);
            }
        });
        listView = findViewById(R.id.jfmx_list);
        SaiXuan = findViewById(R.id.jfmx_shaixuan);
        SaiXuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(JiFenMiXiActivity.this, JiFenMingXiSXActivity.class);
                startActivityForResult(intent, 1678);
            }
        });
        FanHui = findViewById(R.id.jfmx_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The parameters shadow the fields of the same names, which lets the failure handler compare
     * the requested page with the field. Each call shows a new progress dialog, which PostString
     * or the failure handler dismisses.
     */
    private void getIntegrate(int Pagination, int PageRow) {
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(JiFenMiXiActivity.this);
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", mySharedPreferences.getAccountId(JiFenMiXiActivity.this));
            // Android's JSONObject.put removes the key when the value is null, so unset filters
            // are left out of the body rather than sent as null.
            jsonObject.put("type", getTypeId());
            jsonObject.put("start", getTime0());
            jsonObject.put("end", getTime1());
            jsonObject.put("pageNum", Pagination);
            jsonObject.put("pageSize", PageRow);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("common/getIntegralDetails", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String data) {
                PostString(data);
                Log.i("", "Ok: " + data);
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
            }

            @Override
            public void No(Exception e) {
                // This undoes the advance made by load-more, but only for a page after the first
                // and only while the field still holds that page. For example, if page 3 fails
                // while the field is 3, the field goes back to 2, so the next load-more asks for
                // page 3 again.
                if (Pagination > 1 && JiFenMiXiActivity.this.Pagination == Pagination) {
                    JiFenMiXiActivity.this.Pagination = Pagination - 1;
                }
                dialog.dismiss();
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                Toast.makeText(JiFenMiXiActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * A code of "0" means success: "total" is stored as the basis for the page count and "rows" is
     * handed to MyListAdapter. Any other code shows the server's msg. A missing key or malformed
     * JSON falls into the catch and shows a generic error toast.
     */
    public void PostString(String data) {
        try {
            dialog.dismiss();
            JSONObject jsonObject = new JSONObject(data);
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            if (code.equals("0")) {
                PageCount = jsonObject.getDouble("total");
                JSONArray resultData = (JSONArray) jsonObject.get("rows");
                MyListAdapter(resultData);
                dialog.dismiss();
            } else {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }


        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * The branch depends on the Pagination field when the reply arrives, not on the page that was
     * requested. Page 1 builds a new list and adapter, replacing what was shown. Later pages
     * append to listItem, which the adapter already holds as its data.
     */
    public void MyListAdapter(JSONArray resultData) throws JSONException {
        //如果当前是第一页的话，那么就是重新绑定数据
        if (Pagination == 1) {
            listItem = new ArrayList<>();
            JSONObject itemData;
            for (int i = 0; i < resultData.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                itemData = (JSONObject) resultData.get(i);
                // typeid keeps the raw pointType for row colouring and is not one of the bound
                // keys. Only values 1 to 9 get a "type" label, so any other value leaves that key
                // absent.
                map.put("typeid", itemData.getString("pointType"));
                if(itemData.getString("pointType").equals("1")){ map.put("type", "向平台兑换商品"); }
                if(itemData.getString("pointType").equals("2")){ map.put("type", "向其他合作商兑换商品"); }
                if(itemData.getString("pointType").equals("3")){ map.put("type", "小宝被购买"); }
                if(itemData.getString("pointType").equals("4")){ map.put("type", "被购买小宝退款"); }
                if(itemData.getString("pointType").equals("5")){ map.put("type", "其他合作商向我兑换物品"); }
                if(itemData.getString("pointType").equals("6")){ map.put("type", "平台赠送"); }
                if(itemData.getString("pointType").equals("7")){ map.put("type", "平台扣除"); }
                if(itemData.getString("pointType").equals("8")){ map.put("type", "异代理归还赠送"); }
                if(itemData.getString("pointType").equals("9")){ map.put("type", "异代理归还扣除"); }
                map.put("jifen", itemData.getString("points"));
                map.put("id", itemData.getString("id"));
                map.put("time", itemData.getString("createTime"));
                listItem.add(map);
            }

            mSimpleAdapter = new setColorAdapter(this, listItem,//需要绑定的数据
                    R.layout.jifenmingxi_list,//每一行的布局
                    //动态数组中的数据源的键对应到定义布局的View中
                    new String[]{"type", "jifen", "id", "time"},
                    new int[]{R.id.t1, R.id.t3, R.id.t5, R.id.t6});
            listView.setAdapter(mSimpleAdapter);//为ListView绑定适配器
        } else {
            HashMap<String, Object> map;
            JSONObject itemData;
            for (int i = 0; i < resultData.length(); i++) {
                map = new HashMap<String, Object>();
                itemData = (JSONObject) resultData.get(i);
                map.put("typeid", itemData.getString("pointType"));
                if(itemData.getString("pointType").equals("1")){ map.put("type", "向平台兑换商品"); }
                if(itemData.getString("pointType").equals("2")){ map.put("type", "向其他合作商兑换商品"); }
                if(itemData.getString("pointType").equals("3")){ map.put("type", "小宝被购买"); }
                if(itemData.getString("pointType").equals("4")){ map.put("type", "被购买小宝退款"); }
                if(itemData.getString("pointType").equals("5")){ map.put("type", "其他合作商向我兑换物品"); }
                if(itemData.getString("pointType").equals("6")){ map.put("type", "平台赠送"); }
                if(itemData.getString("pointType").equals("7")){ map.put("type", "平台扣除"); }
                if(itemData.getString("pointType").equals("8")){ map.put("type", "异代理归还赠送"); }
                if(itemData.getString("pointType").equals("9")){ map.put("type", "异代理归还扣除"); }
                map.put("jifen", itemData.getString("points"));
                map.put("id", itemData.getString("id"));
                map.put("time", itemData.getString("createTime"));
                listItem.add(map);
            }
            // This requires an earlier page-1 reply to have created mSimpleAdapter and listItem.
            // The adapter's mdata is that same list, so notifying is enough to show the appended
            // rows.
            mSimpleAdapter.notifyDataSetChanged();
        }

    }

    public static String getType() {
        return Type;
    }

    public static void setType(String type) {
        Type = type;
    }

    public static String getTypeId() {
        return TypeId;
    }

    public static void setTypeId(String typeId) {
        TypeId = typeId;
    }

    public static String getTime0() {
        return Time0;
    }

    public static void setTime0(String time0) {
        Time0 = time0;
    }

    public static String getTime1() {
        return Time1;
    }

    public static void setTime1(String time1) {
        Time1 = time1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the filter screen reloads from page 1, including back, because
        // resultCode is not checked and the filter statics were already written there.
        switch (requestCode) {
            case 1678:
                Pagination = 1;
                getIntegrate(Pagination, PageRow);
        }
    }

    /**
     * mdata is the same list passed to the superclass, so it sees rows appended later and stays in
     * step with the positions the superclass binds.
     */
    class setColorAdapter extends SimpleAdapter {
        List<? extends Map<String, ?>> mdata;

        public setColorAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mdata = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflating here and passing the view on means super.getView binds text into the view
            // just coloured, instead of inflating its own.
            if (convertView == null) {
                convertView = LinearLayout.inflate(JiFenMiXiActivity.this, R.layout.jifenmingxi_list, null);
            }
            TextView t2 = convertView.findViewById(R.id.t2);
            TextView t3 = convertView.findViewById(R.id.t3);
            String tpyeId=mdata.get(position).get("typeid").toString();

            // Ids 1, 2, 4, 7 and 9 colour t2 and t3 red, and ids 3, 5, 6 and 8 colour them green.
            // Any other id sets no colour here.
            if (tpyeId.equals("1")||tpyeId.equals("2")||tpyeId.equals("4")||tpyeId.equals("7")||tpyeId.equals("9")) {
                t2.setTextColor(Color.rgb(255, 0, 0));
                t3.setTextColor(Color.rgb(255, 0, 0));
            }
            if (tpyeId.equals("3")||tpyeId.equals("5")||tpyeId.equals("6")||tpyeId.equals("8")) {
                t2.setTextColor(Color.rgb(0, 255, 0));
                t3.setTextColor(Color.rgb(0, 255, 0));
            }
            return super.getView(position, convertView, parent);
        }
    }
}

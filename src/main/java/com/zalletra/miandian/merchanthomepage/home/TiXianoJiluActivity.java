/*
 * Shows the account's withdrawal records in a paged list with pull-to-refresh. getWithdrawal posts
 * the account id and type, the four filters held in the static fields, and the page number and
 * size. PostString reads the total and the rows from the reply, and MyListAdapter either rebuilds
 * the list for page 1 or appends to it. Pagination is the shared page cursor: refresh and a return
 * from the filter screen reset it to 1, load-more advances it, and a failed request steps it back.
 * TiXianoJiLuSXActivity writes the static filters directly.
 */
package com.zalletra.miandian.merchanthomepage.home;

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

public class TiXianoJiluActivity extends AppCompatActivity {
    private ImageView FanHui;
    private TextView SaiXuan;
    /**
     * Created on a page-1 load and kept, so later pages only need notifyDataSetChanged on the same
     * listItem.
     */
    private com.zalletra.miandian.merchanthomepage.home.TiXianoJiluActivity.setColorAdapter setColorAdapter;
    private RefreshLayout refreshLayout;
    /**
     * Backing rows for the adapter: replaced on page 1 and appended to on later pages.
     */
    private ArrayList<HashMap<String, Object>> listItem;
    /**
     * One-based page cursor; PageRow is the fixed page size sent as pageSize.
     */
    private int Pagination = 1;
    private int PageRow = 10;
    /**
     * Total record count from the last successful reply; it stays null until a reply arrives.
     */
    private Double PageCount;
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;
    /**
     * Filters shared with the filter screen, where null means unset. Because they are static, they
     * keep their values after this activity closes, until reset sets them to null.
     */
    public static String TYPE,TXZT,TIME0,TIME1;

    private ListView List;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_tixianojilu);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.orange,getTheme()));
        MyFindByID();
        getWithdrawal(Pagination,PageRow);
    }
    public void MyFindByID(){
        SaiXuan  = findViewById(R.id.tixianjilu_saixuan);
        SaiXuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2558 is matched in onActivityResult to reload the list after
                // filtering.
                Intent intent=new Intent(TiXianoJiluActivity.this,TiXianoJiLuSXActivity.class);
                // 启动
                startActivityForResult(intent,2558);
            }

        });
        FanHui = findViewById(R.id.tixianjilu_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = findViewById(R.id.tixianjilu_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts at page 1 so that MyListAdapter replaces the list instead of
                // appending to it.
                Pagination = 1;
                getWithdrawal(Pagination,PageRow);
            }

        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                //动态加载数据，当加载到最后一页的时候，不在接收数据
                Pagination = Pagination + 1;
                // The page is advanced first and then checked against the page count. With 23
                // records and PageRow 10, x is 2.3 and ceil gives 3, so a move to page 4 stops
                // with a toast. Before any reply PageCount is null, x is 0, and every load-more
                // stops.
                double x = PageCount == null ? 0 : PageCount / PageRow;
                if (Pagination > Math.ceil(x)) {
                    Toast.makeText(TiXianoJiluActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
                    // No request runs in this branch, so the load-more spinner must be finished
                    // here.
                    refreshLayout.finishLoadMore(true);
                } else {
                    getWithdrawal(Pagination, PageRow);
                }
            }
        });
        List = findViewById(R.id.tixianjilu_list);
    }

    public void MyListAdapter(JSONArray rows) throws JSONException {
        // Page 1 builds a new list and adapter. Any later page appends to the existing listItem
        // and adapter, so a page-1 load must have run first.
        if(Pagination==1) {
            listItem = new ArrayList<HashMap<String, Object>>();
            for(int i = 0 ; i < rows.length() ; i++) {
                HashMap<String, Object> LList = new HashMap<String, Object>();
                JSONObject item = (JSONObject) rows.get(i);
                // type is stored under "image" so that getView can choose the payment icon; the
                // three amounts get a yuan suffix for display.
                LList.put("image",item.getString("type"));
                LList.put("name",item.getString("trueName"));
                LList.put("time",item.getString("applyTime"));
                LList.put("applyAmount",item.getString("applyAmount")+"元");
                LList.put("amount",item.getString("amount")+"元");
                LList.put("poundage",item.getString("poundage")+"元");
                // The status code becomes its label text, and getView colours rows by that text,
                // so these strings must match its comparisons.
                if(item.getString("status").equals("1")){
                    LList.put("status","未审核");
                }
                if(item.getString("status").equals("2")){
                    LList.put("status","已通过");
                }
                if(item.getString("status").equals("3")){
                    LList.put("status","提现成功");
                }
                if(item.getString("status").equals("4")){
                    LList.put("status","提现失败");
                }
                if(item.getString("status").equals("5")){
                    LList.put("status","已拒绝");
                }
                // An empty remark or the literal text "null" gives an empty cell; any other remark
                // is prefixed with "原因:" (reason).
                if(item.getString("remark").equals("") || item.getString("remark").equals("null") || item.getString("remark")==null
                ){
                    LList.put("remark","");
                }else {
                    LList.put("remark","原因:"+item.getString("remark"));
                }

                listItem.add(LList);
            }
            // from lists eight keys but to has seven ids. SimpleAdapter binds only as many keys as
            // to holds, so "image" is never bound to a view, and getView sets the icon itself.
            setColorAdapter = new setColorAdapter(this,
                    listItem,//数据源
                    R.layout.tixianjilu_list,
                    new String[]{"name", "time","applyAmount","amount","poundage","status","remark","image"},
                    new int[]{R.id.list_name, R.id.list_time, R.id.list_tjine, R.id.list_djine, R.id.list_fjine, R.id.list_zt, R.id.list_yuany});
            List.setAdapter(setColorAdapter);
        }else {
            for(int i = 0 ; i < rows.length() ; i++) {
                HashMap<String, Object> LList = new HashMap<String, Object>();
                JSONObject item = (JSONObject) rows.get(i);
                LList.put("image",item.getString("type"));
                LList.put("name",item.getString("trueName"));
                LList.put("time",item.getString("applyTime"));
                LList.put("applyAmount",item.getString("applyAmount")+"元");
                LList.put("amount", item.getString("amount") + "元");
                LList.put("poundage", item.getString("poundage") + "元");
                if(item.getString("status").equals("1")){
                    LList.put("status","未审核");
                }
                if(item.getString("status").equals("2")){
                    LList.put("status","已通过");
                }
                if(item.getString("status").equals("3")){
                    LList.put("status","提现成功");
                }
                if(item.getString("status").equals("4")){
                    LList.put("status","提现失败");
                }
                if(item.getString("status").equals("5")){
                    LList.put("status","已拒绝");
                }
                if(item.getString("remark").equals("") || item.getString("remark").equals("null") || item.getString("remark")==null
                ){
                    LList.put("remark","");
                }else {
                    LList.put("remark","原因:"+item.getString("remark"));
                }
                listItem.add(LList);
            }
            // The adapter holds listItem itself, so appending to it and notifying is enough to
            // show the new rows.
            setColorAdapter.notifyDataSetChanged();
        }
    }
    /**
     * The parameters hide the fields of the same names and carry the same values; PostString and
     * MyListAdapter read the fields.
     */
    public void getWithdrawal(int Pagination,int PageRow){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // A new progress dialog is shown for each request and dismissed in PostString or
        // PostNoString.
        dialog=new CustomDialog(this);
        dialog.show();
        mySharedPreferences=new MySharedPreferences();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",mySharedPreferences.getAccountId(this));
            jsonObject.put("accountType",mySharedPreferences.getAccountType(this));
            // Unset filters are null, and org.json's put removes the key for a null value, so the
            // body carries only the filters that are set.
            jsonObject.put("status",getTXZT());
            jsonObject.put("type",getTYPE());
            jsonObject.put("start",getTIME0());
            jsonObject.put("end",getTIME1());
            jsonObject.put("pageNum",Pagination);
            jsonObject.put("pageSize",PageRow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks finish refresh and load-more, since the request may have come from either
        // gesture or from a plain reload.
        okhttpUtils.httpAppPost("common/getWithdrawal", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String data) {
                PostString(data);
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
    public void PostString(String data){
        try {
            dialog.dismiss();
            JSONObject jsonObject = new JSONObject(data);
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            // Any code other than "0" on a later page steps Pagination back, so the next load-more
            // asks for the same page again; on page 1 the cursor stays at 1.
            if(!code.equals("0") && Pagination > 1) Pagination = Pagination - 1;
            if(code.equals("0")){
                // total sets the load-more bound checked in onLoadMore.
                PageCount = jsonObject.getDouble("total");
                MyListAdapter( (JSONArray) jsonObject.get("rows"));
                dialog.dismiss();
            }else if(code.equals("301")){
                dialog.dismiss();
                Toast.makeText(TiXianoJiluActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else if(code.equals("500")){
                dialog.dismiss();
                Toast.makeText(TiXianoJiluActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else {
                dialog.dismiss();
                Toast.makeText(TiXianoJiluActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A malformed reply is only logged; the dialog was already dismissed at the top of the
            // try.
            e.printStackTrace();
        }

    }
    public void PostNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：",e.toString());
        // Applies the same step-back as PostString, so a network failure does not skip a page on
        // the next load-more.
        if(Pagination > 1) Pagination = Pagination - 1;
        Toast.makeText(TiXianoJiluActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
    public static String getTYPE() {
        return TYPE;
    }

    public static void setTYPE(String type) {
        TYPE = type;
    }

    public static String getTXZT() {
        return TXZT;
    }

    public static void setTXZT(String TXZT) {
        TiXianoJiluActivity.TXZT = TXZT;
    }

    public static String getTIME0() {
        return TIME0;
    }

    public static void setTIME0(String TIME0) {
        TiXianoJiluActivity.TIME0 = TIME0;
    }

    public static String getTIME1() {
        return TIME1;
    }

    public static void setTIME1(String TIME1) {
        TiXianoJiluActivity.TIME1 = TIME1;
    }

    @Override
    protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
        super.onActivityResult(_requestCode, _resultCode, _data);
        // Any return from the filter screen reloads from page 1, whatever its result code, which
        // picks up reset or changed filters.
        switch(_requestCode) {
            case 2558:
                Pagination = 1;
                getWithdrawal(Pagination,PageRow);
                break;
        }
    }

    /**
     * Sets the payment icon and the status colour on each row, then lets SimpleAdapter bind the
     * text fields.
     */
    public class setColorAdapter extends SimpleAdapter {
        /**
         * The same list passed to super, kept so that getView can read the raw "image" and
         * "status" values for a position.
         */
        List<? extends Map<String, ?>> mdata;
        public setColorAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.mdata = data;
        }
        //重写getView方法，根据数据设置图片和状态颜色
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflating here when no recycled view exists lets the icon and colour go onto the
                // same view that super.getView then fills, since it reuses a non-null convertView.
                convertView = LinearLayout.inflate(getBaseContext(), R.layout.tixianjilu_list, null);

            }
            TextView tvColor = (TextView) convertView.findViewById(R.id.list_zt);
            ImageView tv_img = (ImageView) convertView.findViewById(R.id.list_img);
            //根据type显示相应图片
            String Image = (String) mdata.get(position).get("image");
            // Codes "1", "2" and "3" select the WeChat, Alipay and bank card icons, matching the
            // codes stored by the filter screen.
            if(Image.equals("1")){
                tv_img.setImageResource(R.drawable.weixin);
            }
            if(Image.equals("2")){
                tv_img.setImageResource(R.drawable.zhifubao);
            }
            if(Image.equals("3")){
                tv_img.setImageResource(R.drawable.yinhangka);
            }

            //根据status文字设置相应字体颜色
            String status = (String) mdata.get(position).get("status");
            // Unreviewed shows blue, approved and succeeded show green, and failed and rejected
            // show red.
            if(status.equals("未审核")){
                tvColor.setTextColor(Color.rgb(63, 91, 235));
            }
            if(status.equals("已通过")){
                tvColor.setTextColor(Color.rgb(0, 255, 0));
            }
            if(status.equals("提现成功")){
                tvColor.setTextColor(Color.rgb(0, 255, 0));
            }
            if(status.equals("提现失败")){
                tvColor.setTextColor(Color.rgb(255, 0, 0));
            }
            if(status.equals("已拒绝")){
                tvColor.setTextColor(Color.rgb(255, 0, 0));
            }

            return super.getView(position, convertView, parent);
        }
    }
}

/*
 * Shows the devices taking part in one activity, identified by the "id" string in the "result"
 * bundle extra, along with the activity's share and activation condition. onCreate and every
 * refresh fire two independent POSTs. getMyActivity fills the header text, and getActivityDevList
 * fetches one page of devices, which PostString parses and MyListAdapter either renders fresh
 * (page 1) or appends. Pagination is the shared page cursor: load-more advances it, refresh and
 * returning from the filter screen reset it to 1, and failed responses step it back. The filter
 * and sort values sent with each device request live in public static fields, so they persist
 * across instances and are read at request time.
 */
package com.zalletra.miandian.activitycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WoDeHuoDongZhongXingActivity extends AppCompatActivity {

    private MySharedPreferences mySharedPreferences;
    private ImageView FanHui;
    private RefreshLayout refreshLayout;
    /**
     * Current 1-based page. It is advanced before a load-more request and decremented again when
     * that request fails, so the next pull asks for the same page.
     */
    private int Pagination=1;
    private int PageRow=10;
    /**
     * Total row count from the last successful device response. It is null until then, which makes
     * load-more end without advancing the page.
     */
    private Double PageCount;
    private ListView List;
    private SimpleAdapter mSimpleAdapter;
    private ArrayList<HashMap<String, Object>> listItem;
    private CustomDialog dialog;
    private CustomDialog dialogs;
    private TextView SaiXuan;
    private TextView Fenrun;
    private TextView TiaoJian;
    private TextView Canysb;
    private String ID;
    /**
     * Sent as order, activityOrder, sn and sort with every device request. Because these fields
     * are static, they outlive this activity and are shared by every instance; only Sortord starts
     * with a value.
     */
    public static String Whether;
    public static String WhetActivty;
    public static String DevSn;
    public static String Sortord="1";

    /**
     * Expects a bundle extra named result. Without it, getBundleExtra returns null and reading the
     * id throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_wodehuodongzhongxing);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,this.getTheme()));

        Bundle bundle=getIntent().getBundleExtra("result");
        ID=bundle.getString("id");
        MyFindByID();
        getMyActivity();
        getActivityDevList(Pagination, PageRow);
    }
    public void MyFindByID(){

        FanHui=findViewById(R.id.wodehuodongzhongxin_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeHuoDongZhongXingActivity.this.finish();
            }
        });
        Fenrun=findViewById(R.id.hdfr);
        TiaoJian=findViewById(R.id.jhtj);
        Canysb=findViewById(R.id.devsum);
        List=findViewById(R.id.wodehuodongzhongxin_list);
        refreshLayout=findViewById(R.id.wdhdzx_smartRefreshLayout);
        SaiXuan=findViewById(R.id.wodehuodongzhongxin_saixuan);
        SaiXuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(WoDeHuoDongZhongXingActivity.this,WoDeHuoDongSaiXuanActivity.class);
                startActivityForResult(intent,2558);
            }
        });
        //设置拉动刷新
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // Reloads the header and page 1. Pagination is reset before the list request so
        // MyListAdapter replaces the rows instead of appending.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getMyActivity();
                Pagination=1;
                getActivityDevList(Pagination, PageRow);
            }
        });
        //设置拉动加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (PageCount==null){
                    refreshLayout.finishLoadMore(false);
                    return;
                }
                // PageCount is a Double, so the division is floating point. Example: a total of 25
                // with PageRow 10 gives 2.5, whose ceiling is 3; moving from page 3 to 4 exceeds
                // it, so the toast shows. Pagination stays at the advanced value, so each further
                // pull also exceeds the limit.
                Pagination+=1;
                double me=PageCount/PageRow;
                if (Pagination>Math.ceil(me)){
                    Toast.makeText(WoDeHuoDongZhongXingActivity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMore(true);
                }else {
                    getActivityDevList(Pagination, PageRow);
                }
            }
        });
    }

    //获取运营商参加设备列表
    private void getActivityDevList(int pageNum, int pageSize){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // Shown until a response arrives; PostString and the failure callback dismiss it on each
        // of their paths.
        dialog = new CustomDialog(this);
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        JSONObject params=new JSONObject();
        try {
            params.put("activityId",ID);
            params.put("id",mySharedPreferences.getAccountId(this));
            // A filter that was never set is null here, and org.json treats putting null as
            // removing the key, so unset filters are left out of the request.
            params.put("sn",getDevSn());
            params.put("order",getWhether());
            params.put("activityOrder",getWhetActivty());
            params.put("sort",getSortord());
            params.put("pageNum",pageNum);
            params.put("pageSize",pageSize);
        }catch (JSONException e){
            e.printStackTrace();
        }

        // Both callbacks finish refresh and load-more together, since this one request serves both
        // gestures.
        OkhttpUtils.httpAppPost("common/getActivityDevList", params, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String json) {
                PostString(json);
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
            }

            @Override
            public void No(Exception e) {
                dialog.dismiss();
                // Undoes the load-more advance so a retry requests the same page.
                if (Pagination>1) Pagination-=1;
                PostNoString(e);
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        });
    }


    public void PostString(String json){
        dialog.dismiss();
        try {
            JSONObject jsonObject=new JSONObject(json);
            String code=jsonObject.get("code").toString();
            String msg=jsonObject.get("msg").toString();
            // Success here is code 0, unlike the 200 that getMyActivity expects. Any other code
            // rolls the page cursor back, as a network failure does.
            if (!code.equals("0") && Pagination>1) Pagination-=1;
            if (code.equals("0")){
                dialog.dismiss();
                // total counts rows over all pages, not just this page; load-more divides it by
                // PageRow to find the last page.
                PageCount=jsonObject.getDouble("total");
                Canysb.setText(jsonObject.getString("total")+"台");
                JSONArray jsonArray=jsonObject.getJSONArray("rows");
                MyListAdapter(jsonArray);
            }else if(code.equals("301")){
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }else if (code.equals("500")){
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }else {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e){
            dialog.dismiss();
            Toast.makeText(this, "数据异常，请联系管理员查看后台", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void getMyActivity(){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialogs = new CustomDialog(this);
        dialogs.show();
        JSONObject params=new JSONObject();
        try {
            params.put("activityId",ID);
        }catch (JSONException e){
            e.printStackTrace();
        }

        // Success is code 200. Its data object carries eventShare, shown with a percent sign, and
        // activateCondition, shown as a cumulative order amount.
        OkhttpUtils.httpAppPost("common/getMyActivity", params, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String json) {
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    String code=jsonObject.get("code").toString();
                    String msg=jsonObject.get("msg").toString();
                    if (code.equals("200")){
                        dialogs.dismiss();
                        JSONObject params=jsonObject.getJSONObject("data");
                        Fenrun.setText(params.getString("eventShare")+"%");
                        TiaoJian.setText("累计"+params.getString("activateCondition")+"元订单金额");
                    }else{
                        dialogs.dismiss();
                        Toast.makeText(WoDeHuoDongZhongXingActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dialogs.dismiss();
                    e.printStackTrace();
                }
                // Reached after a parse error as well, so this request always releases the refresh
                // indicator once a response arrives.
                refreshLayout.finishRefresh(true);
            }

            @Override
            public void No(Exception e) {
                dialogs.dismiss();
                PostNoString(e);
                refreshLayout.finishRefresh(false);
            }
        });
    }

    public void PostNoString(Exception e){
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Page 1 builds a new list and adapter, discarding earlier rows. Later pages append to the
     * list created by the last page-1 call and notify the existing adapter. Each row keeps sn as
     * is and suffixes money with 元 and activityCount with 笔. A row missing any of the three keys
     * throws, and PostString's catch then shows the data error toast.
     */
    public void MyListAdapter(JSONArray json)throws JSONException {
        if (Pagination==1){
            listItem=new ArrayList<>();
            for (int i=0;i<json.length();i++){
                HashMap<String, Object> item=new HashMap<>();
                JSONObject jsonObject= (JSONObject) json.get(i);
                item.put("sn",jsonObject.getString("sn"));
                item.put("money",jsonObject.getString("money")+"元");
                item.put("activityCount",jsonObject.getString("activityCount")+"笔");
                listItem.add(item);
            }
            mSimpleAdapter = new SimpleAdapter(WoDeHuoDongZhongXingActivity.this, listItem, R.layout.wodehuodong_list,
                    new String[]{"sn","money","activityCount"},
                    new int[]{R.id.wodedingdan_bianhao,R.id.wodeshanghu_list_n,R.id.wodeshanghu_list_phone});
            List.setAdapter(mSimpleAdapter);

            }else {
            for (int i=0;i<json.length();i++){
                HashMap<String, Object> item=new HashMap<>();
                JSONObject jsonObject= (JSONObject) json.get(i);
                item.put("sn",jsonObject.getString("sn"));
                item.put("money",jsonObject.getString("money")+"元");
                item.put("activityCount",jsonObject.getString("activityCount")+"笔");
                listItem.add(item);
            }
            mSimpleAdapter.notifyDataSetChanged();
            }
    }

    /**
     * Static accessors for the filter fields. getActivityDevList calls the getters each time it
     * builds a request, so a value set before a reload takes effect on that reload.
     */
    public static String getWhether(){
        return Whether;
    }

    public static void setWhether(String whether){
        Whether=whether;
    }

    public static String getWhetActivty(){
        return WhetActivty;
    }

    public static void setWhetActivty(String whetActivty){
        WhetActivty=whetActivty;
    }

    public static String getDevSn(){
        return DevSn;
    }

    public static void setDevSn(String devSGn){
        DevSn=devSGn;
    }

    public static String getSortord(){
        return Sortord;
    }

    public static void setSortord(String sortord){
        Sortord=sortord;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are ignored, so returning by any means reloads. Pagination
        // is reset to 1 so the response replaces the rows.
        if (requestCode==2558){
            getMyActivity();
            Pagination=1;
            getActivityDevList(Pagination, PageRow);
        }
    }
}

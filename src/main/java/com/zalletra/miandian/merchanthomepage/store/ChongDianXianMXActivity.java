/*
 * Shows a paged list of charging-line records (device type and serial number) for the id passed in
 * the launching intent's "result" bundle. onCreate reads that id, binds the views and asks for
 * page 1. It also wires pull-to-refresh, which goes back to page 1, and load-more, which moves to
 * the next page until it passes the server's total. getLineList posts each page request, and
 * PostString parses the reply and hands the rows to MyListAdapter. The Pagination field is shared
 * by all of these: load-more advances it before the request, and a failed reply steps it back so
 * it points at the last page that loaded.
 */
package com.zalletra.miandian.merchanthomepage.store;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//充电线列表查看
public class ChongDianXianMXActivity extends AppCompatActivity {
    private ImageView FanHui;
    private ListView List;
    private String ID;
    private ArrayList<HashMap<String, Object>> listItem;
    private SimpleAdapter mSimpleAdapter;
    /**
     * One-based page number of the last page requested. MyListAdapter reads it to choose between
     * replacing the list and appending to it.
     */
    private int Pagination=1;
    private int PageRow=15;
    /**
     * Total record count from the server's "total" field. It stays null until the first successful
     * reply, and load-more checks for that.
     */
    private Double PageCount;
    private CustomDialog dialog;
    private RefreshLayout refreshLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_chongdianxianmx);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.orange));
        // The caller must supply a "result" bundle holding "id", which every page request sends.
        Bundle bundle = this.getIntent().getBundleExtra("result");
        ID=bundle.getString("id");
        MyFindByID();
        getLineList(Pagination,PageRow);
        refreshLayout=findViewById(R.id.cdxmi_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Pagination=1;
                getLineList(Pagination,PageRow);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // With no total known yet, because the first load failed or has not returned,
                // retry the current page without advancing.
                if (PageCount==null){
                    getLineList(Pagination,PageRow);
                    return;
                }
                Pagination=Pagination+1;
                //计算总页数
                double pageNum=PageCount/PageRow;
                if (Pagination>Math.ceil(pageNum)){
                    Toast.makeText(ChongDianXianMXActivity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMore(true);
                }else {
                    getLineList(Pagination,PageRow);
                }
            }
        });
    }

    //找到ID
    public void MyFindByID() {
        FanHui = (ImageView) findViewById(R.id.cdxmx_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        List = (ListView) findViewById(R.id.cdxmx_list);
    }

    /**
     * Page 1 replaces listItem and builds a new adapter. Later pages append to the same list and
     * only notify the adapter. A row missing "devType" or "sn" throws, and PostString catches it.
     */
    public void MyListAdapter(JSONArray array) throws JSONException {
        //创建列表对象
        if (Pagination == 1) {
            listItem = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("title", json.getString("devType"));
                map.put("sn", json.getString("sn"));

                listItem.add(map);
            }
            //设置适配器
            mSimpleAdapter = new SimpleAdapter(this, listItem, R.layout.cdxmx_list,
                    new String[]{"title", "sn",},
                    new int[]{R.id.title, R.id.sn});
            List.setAdapter(mSimpleAdapter);
        } else {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("title", json.getString("devType"));
                map.put("sn", json.getString("sn"));

                listItem.add(map);
            }
            //刷新布局
            mSimpleAdapter.notifyDataSetChanged();
        }
    }

    //网络请求
    private void getLineList(int Pagination,int PageRow){
        new OkhttpUtils();
        // A new loading dialog is shown for each request, and PostString or PostNoString dismisses
        // it.
        dialog=new CustomDialog(this);
        dialog.show();
        JSONObject json=new JSONObject();
        try {
            json.put("id",ID);
            json.put("pageNum",Pagination);
            json.put("pageSize",PageRow);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Both callbacks stop the refresh and the load-more indicators, because either gesture may
        // have started the request.
        OkhttpUtils.httpAppPost("common/getLineList", json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String info) {
                PostString(info);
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

    public void PostString(String info){
        try {
            dialog.dismiss();
            JSONObject result=new JSONObject(info);
            String code=result.get("code").toString();
            String msg=result.get("msg").toString();
            // Only code "0" means success. Any other code steps the page back so the next
            // load-more asks for the same page again. Example: load-more moved from 2 to 3, the
            // server answers 500, and Pagination returns to 2.
            if (!code.equals("0") && Pagination>1) Pagination=Pagination-1;
            if (code.equals("0")){
                // Stored so that load-more can work out the page count.
                PageCount=result.getDouble("total");
                JSONArray array=(JSONArray)result.get("rows");
                MyListAdapter(array);
                dialog.dismiss();
            }else if(code.equals("301")){
                dialog.dismiss();
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            }else if (code.equals("500")){
                dialog.dismiss();
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            }else {
                dialog.dismiss();
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply is treated like a failed page and is rolled back the same way.
            if (Pagination>1) Pagination=Pagination-1;
            dialog.dismiss();
            Toast.makeText(this,"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
        }
    }

    public void PostNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：",e.toString());
        // A network failure rolls the page back too, but never below 1.
        if (Pagination>1) Pagination=Pagination-1;
        Toast.makeText(this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }
}

/*
 * Shows one store's paged list of rows and two income figures, fetched by POST requests that send
 * the store id with type 1. onCreateView fires the list and income requests; list replies go
 * through PostString, which on code "0" stores the total and hands the rows to MyListAdapter, and
 * network failures through PostNoString. The Pagination field decides whether MyListAdapter
 * rebuilds the list or appends to it, so refresh resets it and load-more advances it, stepping it
 * back when a page fails. Tapping a row opens XianDingDanActivity with that row's id.
 */
package com.zalletra.miandian.mystore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.myorder.XianDingDanActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_chongdianxian extends Fragment {
    private CustomDialog dialog;
    private TextView JRSY,ZRSY;
    /**
     * Pagination is the last requested 1-based page, read by PostString and MyListAdapter when a
     * reply returns; PageRow is the fixed page size.
     */
    private int Pagination=1,PageRow=15;
    private String ID;
    /**
     * Total row count from the last successful list reply; stays null until one arrives, and
     * load-more then finds zero pages.
     */
    private Double PageCount;
    private ListView List;
    private ArrayList<HashMap<String, Object>> listItem;
    private OkhttpUtils okhttpUtils;
    private SimpleAdapter mSimpleAdapter;
    private RefreshLayout refreshLayout;
    /**
     * The id is put into the arguments bundle because onCreateView takes it from there, not from
     * the field.
     */
    public Fragment_chongdianxian(String id) {
        this.ID=id;
        Bundle arguments = new Bundle();
        arguments.putString("ID", id);
        setArguments(arguments);
    }

    public Fragment_chongdianxian() {
        // The system restores the fragment through this constructor and hands the arguments back.
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is null for an instance made by the no-argument constructor without
        // arguments, and this line would then throw.
        ID = getArguments().getString("ID");
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_chongdianxian, container, false);
        List = (ListView) view.findViewById(R.id.chongdianxian_list);
        dialog = new CustomDialog(getContext());
        JRSY=(TextView)view.findViewById(R.id.jrsy);
        ZRSY=(TextView)view.findViewById(R.id.zrsy);
        // Both requests share one dialog; whichever reply comes back first dismisses it.
        Fragment_chongdianxian.this.getStoreDetails(ID,Pagination,PageRow);
        Fragment_chongdianxian.this.getStoreDevIncome(ID);
        refreshLayout = (RefreshLayout)view.findViewById(R.id.chongdianxian_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Page 1 makes the next list reply replace listItem and build a fresh adapter.
                Pagination=1;
                Fragment_chongdianxian.this.getStoreDetails(ID,Pagination,PageRow);
                Fragment_chongdianxian.this.getStoreDevIncome(ID);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Example: PageCount 40 and PageRow 15 give about 2.67, ceil 3; after page 3 the
                // next pull makes Pagination 4 and stops with the toast. A null PageCount gives a
                // bound of 0, so no later page is requested.
                Pagination=Pagination+1;
                double PagePage=PageCount==null?0:PageCount/PageRow;
                if (Pagination>Math.ceil(PagePage)) {
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                    // Nothing is requested on this branch, so the footer is finished here instead
                    // of in a reply callback.
                    refreshLayout.finishLoadMore(true);
                }else {
                    Fragment_chongdianxian.this.getStoreDetails(ID,Pagination,PageRow);
                }
            }
        });

        return view;
    }

    /**
     * Each row keeps "id", and "tp" is stored as "type". getString throws
     * if id, tp or sn is missing, which stops the whole page.
     */
    public void MyListAdapter(JSONArray arr)throws JSONException {
        //动态数组：用来存入数据
        if (Pagination == 1) {
            // A new list per page-1 reply; the adapter built below is bound to this instance.
            listItem = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObject = arr.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                // The id is kept only for the tap handler; it is not in the adapter's from array,
                // so no view shows it.
                map.put("id",jsonObject.getString("id"));
                map.put("type",jsonObject.getString("tp"));
                map.put("sn",jsonObject.getString("sn"));
                map.put("createTime",jsonObject.get("createTime"));
                map.put("toIncome",jsonObject.get("toIncome"));
                map.put("stock",jsonObject.get("stock"));
                map.put("yeIncome",jsonObject.get("yeIncome"));
                map.put("remarks",jsonObject.get("remarks"));
                listItem.add(map);
            }
            //创建适配器，将数据映射到视图中
            mSimpleAdapter = new SimpleAdapter(getContext(), listItem,
                    R.layout.chongdianxian_list,
                    new String[]{"type","sn","createTime","toIncome","stock","yeIncome","remarks"},
                    new int[]{R.id.title,R.id.sn,R.id.cdsb_bs, R.id.cdsb_jrsy, R.id.cdsb_xbs, R.id.cdsb_zrsy, R.id.cdsb_bz});
            //将数据在界面上显示
            List.setAdapter(mSimpleAdapter);
        } else {
            // Later pages append to the list from the last page-1 reply and reuse its adapter.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObject = arr.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("id",jsonObject.getString("id"));
                map.put("type",jsonObject.getString("tp"));
                map.put("sn",jsonObject.getString("sn"));
                map.put("createTime",jsonObject.get("createTime"));
                map.put("toIncome",jsonObject.get("toIncome"));
                map.put("stock",jsonObject.get("stock"));
                map.put("yeIncome",jsonObject.get("yeIncome"));
                map.put("remarks",jsonObject.get("remarks"));
                listItem.add(map);
            }
            // The adapter already holds listItem, so notifying it is enough to show the appended
            // rows.
            mSimpleAdapter.notifyDataSetChanged();
        }

        //添加点击事件
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // arg2 is used directly as the index into listItem, and only the row's id is
                // passed on.
                Intent intent=new Intent(getContext(), XianDingDanActivity.class);
                Bundle bundle=new Bundle();
                //把数据放到bundle当中去
                bundle.putString("DEVID",listItem.get(arg2).get("id").toString());
                intent.putExtra("result",bundle);
                startActivity(intent);
            }
        });
    }

    //店铺设备列表
    public void getStoreDetails(String storeId,int Pagination,int PageRow){
        // Each call builds a new OkhttpUtils and overwrites the shared field. The Pagination and
        // PageRow parameters shadow the fields: the body uses the arguments while replies are read
        // with the fields, so callers pass the fields.
        okhttpUtils=new OkhttpUtils();
        dialog.show();
        JSONObject JSON = new JSONObject();
        try {
            JSON.put("storeId", storeId);
            // This screen sends type 1 in both its list and income requests.
            JSON.put("type",1);
            JSON.put("pageNum", Pagination);
            JSON.put("pageSize",PageRow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("common/getStoreDevList", JSON, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                if (getContext() == null) return;//页面已关闭
                PostString(result);
                // Header and footer are both finished on every reply, whichever gesture started
                // it, so neither keeps spinning.
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
            }
            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                PostNoString(e);
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        });
    }
    public void PostString(String result){
        try{
            JSONObject jsonObject = new JSONObject(result);
            String code;
            String msg;
            code=jsonObject.get("code").toString();
            msg=jsonObject.get("msg").toString();

            // A failed code on page 2 or later steps Pagination back, so the same page is asked
            // for again on the next load-more.
            if (!code.equals("0") && Pagination > 1) Pagination--;
            // The list endpoint reports success as code "0"; the income reply below uses "200".
            if(code.equals("0")) {
                dialog.dismiss();
                // total counts all rows across pages; load-more divides it by PageRow to find the
                // last page.
                PageCount=jsonObject.getDouble("total");//获取数据总条数
                //将JSON数据转化为数组
                JSONArray arr = (JSONArray) jsonObject.get("rows");
                Fragment_chongdianxian.this.MyListAdapter(arr);

            }else{
                dialog.dismiss();
                // Passing 0 as the duration equals Toast.LENGTH_SHORT.
                Toast.makeText(getContext(),msg,0).show();
            }
        }catch (JSONException e){
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(getContext(),"请求数据失败，请稍后重试",0).show();
        }
    }
    public void PostNoString(Exception e){
        // A network failure rolls Pagination back just as an error code does.
        if (Pagination > 1) Pagination--;
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast.makeText(getContext(),"联网请求数据失败，请稍后重试",0).show();
    }
    @SuppressLint("WrongConstant")
    public void getStoreDevIncome(String storeId) {
        okhttpUtils=new OkhttpUtils();
        dialog.show();
        JSONObject JSON = new JSONObject();
        try {
            JSON.put("storeId",storeId);
            JSON.put("type",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("common/getStoreDevIncome", JSON, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                if (getContext() == null) return;//页面已关闭
                try {
                    JSONObject jsonObject=new JSONObject(result);

                    String code=jsonObject.get("code").toString();
                    String msg=jsonObject.get("msg").toString();

                    // data.toIncome and data.yeIncome are copied into the two text views as
                    // strings; getString turns numbers into text.
                    if(code.equals("200")) {
                        dialog.dismiss();
                        JSONObject data=jsonObject.getJSONObject("data");
                        JRSY.setText(data.getString("toIncome"));
                        ZRSY.setText(data.getString("yeIncome"));

                    }else{
                        dialog.dismiss();
                        Toast.makeText(getContext(),msg,0).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(getContext(),"请求数据失败，请稍后重试",0).show();
                }
            }
            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                dialog.dismiss();
                Log.i("错误：",e.toString());
                Toast.makeText(getContext(),"联网请求数据失败，请稍后重试",0).show();
            }
        });
    }
}

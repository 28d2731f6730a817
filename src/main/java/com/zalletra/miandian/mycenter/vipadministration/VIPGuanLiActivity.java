/*
 * Shows a paged, searchable list of members fetched from "common/getMemberList", with
 * pull-to-refresh and load-more. getVIPlist builds each request from the stored account id, the
 * keyword and the page, then routes the reply to PostString or the failure to PostNoString. On
 * success, PostString records the total and passes the rows to MyListAdapter, which rebuilds the
 * list for page 1 and appends to it for later pages. Pagination, PageCount, listItem, the adapter
 * and the progress dialog are shared state across these callbacks. Tapping a row opens
 * VIPXinXiActivity for that row's id.
 */
package com.zalletra.miandian.mycenter.vipadministration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.RoundImageView;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VIPGuanLiActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Rows backing the adapter, each keyed by id, image, name, phone, viply and time; replaced on
     * page 1, appended to on later pages, and read by the item click listener to find the tapped
     * id.
     */
    private ArrayList<HashMap<String,Object>> listItem;
    /**
     * Created once per page-1 load and reused for later pages, which only call
     * notifyDataSetChanged on it.
     */
    private com.zalletra.miandian.mycenter.vipadministration.VIPGuanLiActivity.setIconAdapter setIconAdapter;
    private ImageView FanHui;
    private ListView List;
    private TextView Set;

    private MySharedPreferences mySharedPreferences;
    private CustomDialog dialog;

    /**
     * The keyword of this screen. It stays null until a search is submitted, and org.json's put
     * drops a key whose value is null, so requests made before any search carry no "key".
     */
    private String Query ;
    private SearchView searchView;

    private RefreshLayout refreshLayout;

    /**
     * Total record count taken from the reply's "total"; it stays null until the first successful
     * reply, and load-more refuses to run while it is null.
     */
    private Double PageCount ;
    /**
     * One-based page sent as pageNum; onLoadMore raises it before requesting, and PostString or
     * PostNoString steps it back when that later-page request fails, so the next load-more asks
     * for the same page again.
     */
    private int Pagination = 1;//第几页
    private int PageRow = 10;//每页几条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//隐藏标题栏
        setContentView(R.layout.activity_vipguanli);

        //设置状态栏 为 纯色状态栏
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme()));

        FindViewByID();
        // The first load is page 1 with no keyword, so the request carries no "key".
        getVIPlist(Pagination,PageRow);
    }
    /**
     * Finds the views and registers every listener; it must run before getVIPlist, because the
     * request callbacks use refreshLayout.
     */
    public void FindViewByID(){
        searchView = findViewById(R.id.wodevipkehu_searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                setQuery(query);//设置查询关键字
                Pagination = 1;
                getVIPlist(Pagination,PageRow);//列表
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        //展开
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        FanHui = findViewById(R.id.wodevipkehu_fanhui);
        FanHui.setOnClickListener(this);
        List = findViewById(R.id.wodevipkehu_list);

        //下拉刷新/上拉加载
        refreshLayout = findViewById(R.id.wodevipkehu_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refreshing resets to page 1 and keeps the current keyword.
                Pagination = 1;
                getVIPlist(Pagination,PageRow);//列表
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // No page has loaded yet, so the load-more animation is ended as failed without
                // making a request.
                if (PageCount == null){
                    refreshLayout.finishLoadMore(false);
                    return;
                }
                Pagination += 1;
                // Example: total 23 with PageRow 10 gives n = 2.3 and ceil = 3, so pages 2 and 3
                // are requested, and the attempt to reach page 4 shows the no-more-data toast
                // instead.
                double n = PageCount/PageRow;
                if (Pagination > Math.ceil(n)){
                    Toast.makeText(VIPGuanLiActivity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMore(true);
                }else {
                    getVIPlist(Pagination,PageRow);
                }
            }
        });

        Set = findViewById(R.id.wodevipkehu_Set);
        Set.setOnClickListener(this);
    }
    //绑定列表数据适配器
    public void MyListAdapter(JSONArray array) throws JSONException {
        if (Pagination==1){
            listItem = new ArrayList<HashMap<String, Object>>();
            for (int i=0; i<array.length(); i++) {       //从 JSONArray 中获取信息数组
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject jsob = (JSONObject)(array.get(i));
                map.put("id",jsob.getString("id"));
                map.put("image",jsob.getString("avatar"));
                map.put("name",jsob.getString("name"));
                map.put("phone",jsob.getString("phone"));
                if (jsob.getString("userType").equals("1")){
                    map.put("viply","微信");
                }
                if (jsob.getString("userType").equals("2")){
                    map.put("viply","支付宝");
                }
                map.put("time",jsob.getString("createTime"));
                listItem.add(map);
            }
            setIconAdapter = new VIPGuanLiActivity.setIconAdapter(VIPGuanLiActivity.this,
                    listItem,
                    R.layout.wodevipkehu_list,
                    new String[]{"name", "phone", "viply","time","image"},
                    new int[]{R.id.wodevipkehu_name, R.id.wodevipkehu_phone, R.id.wodevipkehu_ly,R.id.wodevipkehu_sj});
            List.setAdapter( setIconAdapter);//加载数据适配器
        }else {
            for (int i=0; i<array.length(); i++) {       //从 JSONArray 中获取信息数组
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject jsob = (JSONObject)(array.get(i));
                map.put("id",jsob.getString("id"));
                map.put("image",jsob.getString("avatar"));
                map.put("name",jsob.getString("name"));
                map.put("phone",jsob.getString("phone"));
                if (jsob.getString("userType").equals("1")){
                    map.put("viply","微信");
                }
                if (jsob.getString("userType").equals("2")){
                    map.put("viply","支付宝");
                }
                map.put("time",jsob.getString("createTime"));
                listItem.add(map);
            }
            setIconAdapter.notifyDataSetChanged();
        }
        //条目点击，跳转VIP信息
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(VIPGuanLiActivity.this,VIPXinXiActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id",listItem.get(position).get("id").toString());//id
                    bundle.putInt("why",1);
                    intent.putExtra("result",bundle);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each call shows a new CustomDialog and stores it in dialog, which PostString or PostNoString
     * later dismisses. The body carries id, key, pageNum and pageSize.
     */
    public void getVIPlist(int page,int Row){

        OkhttpUtils okhttpUtils = new OkhttpUtils();
        //弹出对话框
        dialog = new CustomDialog(VIPGuanLiActivity.this);
        dialog.show();
        mySharedPreferences = new MySharedPreferences();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", mySharedPreferences.getAccountId(VIPGuanLiActivity.this));
            jsonObject.put("key", getQuery());
            jsonObject.put("pageNum",page);
            jsonObject.put("pageSize",Row);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Ok runs PostString and then ends both the refresh and load-more animations as successful
        // whatever the reply code; No ends both as failed.
        OkhttpUtils.httpAppPost("common/getMemberList", jsonObject, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {
                PostString(str);
                //关闭下拉/上拉
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
            }
            @Override
            public void No(Exception exception) {
                PostNoString(exception);
                //关闭下拉/上拉
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        });
    }

    /**
     * Parses a reply in which code "0" means success. On success it stores the total and binds
     * "rows". Any other code, or a parse error (including one raised from MyListAdapter),
     * dismisses the dialog and shows a toast.
     */
    public void PostString(String str){
        try {

            JSONObject jsob = new JSONObject(str);
            Log.i("成功：<<<<<<<<<<<<","MyMenDianActivity PostString: "+ jsob);
            String yan = jsob.get("code").toString();//验证码

            Log.i("验证码：",yan);
            String ms = jsob.get("msg").toString();

            if (!yan.equals("0") && Pagination > 1) Pagination--;
            if (yan.equals("0")){
                // Stored as a double, for example 23 becomes 23.0, for the division in onLoadMore.
                PageCount = (Double) jsob.getDouble("total");
                MyListAdapter((JSONArray) jsob.get("rows"));//绑定数据适配器
                dialog.dismiss();

            } else if (yan.equals("301")) {
                dialog.dismiss();
                Toast.makeText(this,ms,Toast.LENGTH_SHORT).show();

            } else if (yan.equals("500")){
                dialog.dismiss();
                Toast.makeText(this,ms,Toast.LENGTH_SHORT).show();

            } else {
                dialog.dismiss();
                Toast.makeText(this,ms,Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            //关闭对话框
            dialog.dismiss();
            Toast.makeText(this,"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Network failure: steps back a load-more page as PostString does, then closes the dialog.
     */
    public void PostNoString(Exception exception){
        if (Pagination > 1) Pagination--;
        //关闭对话框
        dialog.dismiss();
        Log.i("错误：",exception.toString());
        Toast.makeText(this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.wodevipkehu_Set:
                startActivity(new Intent(VIPGuanLiActivity.this, VIPSheZhiActivity.class));
                break;
            case R.id.wodevipkehu_fanhui:
                finish();
                break;
        }
    }

    /**
     * SimpleAdapter binds the first four "from" keys, name, phone, viply and time, to the four
     * text view ids. getView additionally loads the row's image URL into the round image view
     * through Picasso.
     */
    public class setIconAdapter extends SimpleAdapter {
        private Context mContext;
        List<? extends Map<String, ?>> mdata;
        public setIconAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.mdata = data;
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a row only when there is no recycled view; passing the non-null convertView
            // to super.getView makes it bind the text into the same view that receives the image.
            if (convertView == null) {

                convertView = LinearLayout.inflate(getBaseContext(),R.layout.wodevipkehu_list,null);
            }

            RoundImageView Icon = convertView.findViewById(R.id.wodevipkehu_m);
            Picasso picasso = Picasso.with(mContext);
            Object image = mdata.get(position).get("image");
            // MyListAdapter puts an "image" entry in every row, so a missing entry here means the
            // map came from somewhere else.
            Objects.requireNonNull(image);
            picasso.load(image.toString()).into(Icon);

            return super.getView(position, convertView, parent);
        }

    }

    /**
     * Accessors for the keyword; see Query.
     */
    public String getQuery() {
        return Query;
    }

    public void setQuery(String query) {
        Query = query;
    }

}

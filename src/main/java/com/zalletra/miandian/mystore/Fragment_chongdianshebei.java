/*
 * Shows one store's paged list of rows and two income figures, fetched by POST requests that send
 * the store id with type 0. onCreateView fires both requests. A list reply goes to PostString,
 * which on code "0" records the total and passes the rows to MyListAdapter; a network failure goes
 * to PostNoString. MyListAdapter rebuilds the list when Pagination is 1 and appends otherwise, so
 * refresh resets Pagination and load-more advances it, rolling it back when that page fails. The
 * income reply fills two text views on code "200".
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
import com.zalletra.miandian.assetsadministration.SheBeiXinXiActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_chongdianshebei extends Fragment {
    private CustomDialog dialog;
    private TextView JRSY, ZRSY;
    /**
     * Pagination is the 1-based page last requested and PageRow the fixed page size; PostString
     * and MyListAdapter read Pagination when a reply arrives, so it has to still describe the page
     * that reply belongs to.
     */
    private int Pagination = 1, PageRow = 15;
    private String ID;
    /**
     * Total row count from the last successful list reply; null until one arrives, which load-more
     * treats as zero pages.
     */
    private Double PageCount;
    private ListView List;
    /**
     * Backing rows for the adapter: replaced on page 1, appended to on later pages, and indexed by
     * tap position to find a row's id and sn.
     */
    private ArrayList<HashMap<String, Object>> listItem;
    private OkhttpUtils okhttpUtils;
    private SimpleAdapter mSimpleAdapter;
    private RefreshLayout refreshLayout;

    /**
     * The id goes into the arguments bundle as well as the field, because onCreateView reads it
     * back from the arguments.
     */
    public Fragment_chongdianshebei(String id) {
        this.ID = id;
        Bundle arguments = new Bundle();
        arguments.putString("ID", id);
        setArguments(arguments);
    }

    public Fragment_chongdianshebei() {
        // The system restores the fragment through this constructor and hands the arguments back.
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is null for an instance made by the no-argument constructor without
        // arguments, and this line then throws.
        ID = getArguments().getString("ID");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chongdianshebei, container, false);
        List = (ListView) view.findViewById(R.id.chongdianshebei_list);
        dialog = new CustomDialog(getContext());
        JRSY = (TextView) view.findViewById(R.id.jrsy);
        ZRSY = (TextView) view.findViewById(R.id.zrsy);
        // Both requests show the same dialog and each reply dismisses it, so the first reply to
        // arrive hides it.
        Fragment_chongdianshebei.this.getStoreDetails(ID, Pagination, PageRow);
        Fragment_chongdianshebei.this.getStoreDevIncome(ID);
        refreshLayout = (RefreshLayout)view.findViewById(R.id.chongdianshebei_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to 1 makes the next list reply replace listItem and build a new
                // adapter instead of appending.
                Pagination = 1;
                Fragment_chongdianshebei.this.getStoreDetails(ID, Pagination, PageRow);
                Fragment_chongdianshebei.this.getStoreDevIncome(ID);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Advance first, then check. With PageCount 32 and PageRow 15, 32/15 is about 2.13
                // and ceil gives 3, so pages 2 and 3 load and the attempt at page 4 shows the
                // toast. With PageCount still null the bound is 0, so load-more never requests a
                // page here.
                Pagination = Pagination + 1;
                double PagePage = PageCount == null ? 0 : PageCount / PageRow;
                if (Pagination > Math.ceil(PagePage)) {
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                    // No request is made on this branch, so the footer is finished here rather
                    // than in a reply callback.
                    refreshLayout.finishLoadMore(true);
                } else {
                    Fragment_chongdianshebei.this.getStoreDetails(ID, Pagination, PageRow);
                }
            }
        });

        return view;
    }


    /**
     * Turns one page of JSON rows into maps for SimpleAdapter. JSONObject.get throws if any listed
     * key is absent, which abandons the page and sends PostString to its catch branch.
     */
    public void MyListAdapter(JSONArray arr) throws JSONException {
        //动态数组：用来存入数据
        if (Pagination == 1) {
            listItem = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < arr.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject st = (JSONObject) arr.get(i);
                // "id" is shown by no view; a tap reads it. The other keys must also appear in the
                // SimpleAdapter from array, which pairs each with the view id at the same position.
                map.put("id", st.get("id"));
                map.put("sn", st.get("sn"));
                // Only "0" and "1" are mapped to a label; any other value leaves "sta" unset, and
                // SimpleAdapter then binds an empty string to the status view.
                if (st.getString("sta").equals("0")) {
                    map.put("sta", "在线");
                }
                if (st.getString("sta").equals("1")) {
                    map.put("sta", "离线");
                }

                map.put("tp", st.get("tp"));
                map.put("createTime", st.get("createTime"));
                map.put("toIncome", st.get("toIncome"));
                map.put("stock", st.get("stock"));
                map.put("yeIncome", st.get("yeIncome"));
                map.put("remarks", st.get("remarks"));
                listItem.add(map);
            }
            //创建适配器，将数据映射到视图中
            mSimpleAdapter = new SimpleAdapter(getContext(), listItem,
                    R.layout.chongdianshebei_list,
                    new String[]{"sn", "sta", "tp", "createTime", "toIncome", "stock", "yeIncome", "remarks"},
                    new int[]{R.id.cdsb_bh, R.id.cdsb_zt, R.id.cdsb_lx, R.id.cdsb_bs, R.id.cdsb_jrsy, R.id.cdsb_xbs, R.id.cdsb_zrsy, R.id.cdsb_bz});
            //将数据在界面上显示

            List.setAdapter(mSimpleAdapter);
        } else {
            // Appending uses the listItem and adapter from an earlier page-1 reply; load-more
            // requests a page only after a successful reply has set PageCount.
            for (int i = 0; i < arr.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject st = (JSONObject) arr.get(i);
                map.put("id", st.get("id"));
                map.put("sn", st.get("sn"));
                if (st.getString("sta").equals("0")) {
                    map.put("sta", "在线");
                }
                if (st.getString("sta").equals("1")) {
                    map.put("sta", "离线");
                }

                map.put("tp", st.get("tp"));
                map.put("createTime", st.get("createTime"));
                map.put("toIncome", st.get("toIncome"));
                map.put("stock", st.get("stock"));
                map.put("yeIncome", st.get("yeIncome"));
                map.put("remarks", st.get("remarks"));
                listItem.add(map);
            }
            // Notifying is enough because the adapter holds the same listItem instance that was
            // just appended to.
            mSimpleAdapter.notifyDataSetChanged();
        }

        //添加点击事件
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                try {
                    // arg2 is used directly as the index into listItem; a null id or sn makes
                    // toString throw, which the catch below absorbs so the tap does nothing.
                    String DEVID = listItem.get(arg2).get("id").toString();
                    String SN = listItem.get(arg2).get("sn").toString();
                    //设备信息
                    Intent intent = new Intent(getContext(), SheBeiXinXiActivity.class);
                    Bundle bundle = new Bundle();
                    //把数据放到bundle当中去
                    bundle.putString("DEVID", DEVID);
                    bundle.putString("SN", SN);
                    // The values travel in a nested Bundle under "result", not as direct extras,
                    // so the receiving activity has to unpack that bundle.
                    intent.putExtra("result", bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //店铺设备列表
    @SuppressLint("WrongConstant")
    public void getStoreDetails(String storeId, int Pagination, int PageRow) {
        // The parameters shadow the Pagination and PageRow fields: the request body uses these
        // arguments, while the reply is interpreted with the fields, so callers pass the fields.
        okhttpUtils = new OkhttpUtils();
        dialog.show();
        JSONObject JSON = new JSONObject();
        try {
            JSON.put("storeId", storeId);
            // The list request and the income request both send type 0 with the store id.
            JSON.put("type", 0);
            JSON.put("pageNum", Pagination);
            JSON.put("pageSize", PageRow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("common/getStoreDevList", JSON, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                if (getContext() == null) return;//页面已关闭
                PostString(result);
                // Both paths finish the refresh and the load-more so the header and footer stop
                // even on failure. PostString reports its own errors.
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

    @SuppressLint("WrongConstant")
    public void PostString(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();

            // A failed code on page 2 or later steps Pagination back, so the next load-more asks
            // for the same page again; page 1 is never stepped below.
            if (!code.equals("0") && Pagination > 1) Pagination--;
            // The list endpoint signals success with code "0", whereas getStoreDevIncome checks
            // for "200".
            if (code.equals("0")) {
                dialog.dismiss();
                // total counts rows across all pages; load-more divides it by PageRow to find the
                // last page.
                PageCount = jsonObject.getDouble("total");//获取数据总条数
                //将JSON数据转化为数组
                JSONArray arr = (JSONArray) jsonObject.get("rows");
                Fragment_chongdianshebei.this.MyListAdapter(arr);

            } else {
                dialog.dismiss();
                // The literal 0 equals Toast.LENGTH_SHORT, which the WrongConstant lint check
                // flags, hence the suppression on these methods.
                Toast.makeText(getContext(), msg, 0).show();
            }
        } catch (JSONException e) {
            // Also reached when code or msg is missing, or when MyListAdapter hits a row without
            // one of its keys.
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(getContext(), "请求数据失败，请稍后重试", 0).show();
        }
    }

    @SuppressLint("WrongConstant")
    public void PostNoString(Exception e) {
        // A network failure rolls the page back in the same way as an error code does.
        if (Pagination > 1) Pagination--;
        dialog.dismiss();
        Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", 0).show();
    }

    //今日收益
    @SuppressLint("WrongConstant")
    public void getStoreDevIncome(String storeId) {
        // Each call builds a new OkhttpUtils and overwrites the shared field with it.
        okhttpUtils = new OkhttpUtils();
        dialog.show();
        JSONObject JSON = new JSONObject();
        try {
            JSON.put("storeId", storeId);
            JSON.put("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okhttpUtils.httpAppPost("common/getStoreDevIncome", JSON, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                if (getContext() == null) return;//页面已关闭
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String code = jsonObject.get("code").toString();
                    String msg = jsonObject.get("msg").toString();

                    // data.toIncome and data.yeIncome are copied as strings into the two text
                    // views; getString converts numeric values to text.
                    if (code.equals("200")) {
                        dialog.dismiss();
                        JSONObject data = jsonObject.getJSONObject("data");
                        JRSY.setText(data.getString("toIncome"));
                        ZRSY.setText(data.getString("yeIncome"));

                    } else {
                        dialog.dismiss();
                        Toast.makeText(getContext(), msg, 0).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(getContext(), "请求数据失败，请稍后重试", 0).show();
                }
            }

            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                dialog.dismiss();
                Log.i("错误：", e.toString());
                Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", 0).show();
            }
        });
    }
}

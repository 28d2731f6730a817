/*
 * Shows the signed-in account's stores, fetched from the server's "common/getStoreList" endpoint
 * and sorted by a code the user picks with floating buttons. onCreate binds the views and starts
 * the first load. getMyShopData posts the account id and sort code; the callback hands the JSON to
 * PostString or PostNoString, and success reaches MyListAdapter, which builds rows for a
 * SimpleAdapter. The sort code lives in DATA and is reused by pull-to-refresh. Rows are filtered
 * by two static names, which the public setters can change and which are read again on each load,
 * including the one after the filter screen returns.
 */
package com.zalletra.miandian.mystore;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.mymerchant.WoDeShangHuActivity;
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

public class MyMenDianActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Wrapper used only to read the account id sent with each store request.
     */
    private MySharedPreferences mySharedPreferences;
    /**
     * Progress dialog shown while a request runs and dismissed by PostString or PostNoString;
     * pull-to-refresh replaces it with a new instance.
     */
    private CustomDialog dialog;
    /**
     * The field name matches the java.util.List type name, but Java keeps type and variable names
     * apart, so List<Map<...>> inside MyListAdapter still means the interface.
     */
    private ListView List;
    private ImageView FanHui;
    private TextView SaiXuan;
    private FloatingActionsMenu fab_menu;
    /**
     * shst opens the merchant screen; each of the other five buttons sets DATA to one sort code
     * from 1 to 5.
     */
    private FloatingActionButton shst,mdsypx,cjsjpx,cdsbzl,cdxzl,sypx;
    private RefreshLayout refreshLayout;
    /**
     * Current sort code, default "1"; a button sets it and then triggers a refresh, so the new
     * value reaches the server.
     */
    private String DATA="1";//1 门店收益排序 2 创建时间排序 3 充电设备总量排序 4 充电线总量排序 5 收益排序
    /**
     * Static store-name filter shared by all instances; null means no store-name filter, otherwise
     * only rows whose storeName equals it exactly are kept.
     */
    private static String MDname;
    /**
     * Static merchant-name filter, handled like MDname but matched against merName.
     */
    private static String Shname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_mymendian);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
        mySharedPreferences  = new MySharedPreferences();
        // The dialog must exist before getMyShopData runs, because that method calls
        // dialog.show().
        dialog = new CustomDialog(MyMenDianActivity.this);
        // Views must be bound before the first load, since the request callbacks use refreshLayout
        // and the list.
        FindViewByID();

        getMyShopData(DATA);
    }

    public void FindViewByID() {
        refreshLayout = findViewById(R.id.mymendian_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // A pull refetches with whatever sort code DATA holds at that moment.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                dialog = new CustomDialog(MyMenDianActivity.this);
                dialog.show();
                getMyShopData(DATA);
            }
        });
        SaiXuan = findViewById(R.id.mymendian_shaixuan);
        SaiXuan.setOnClickListener(this);
        fab_menu = findViewById(R.id.mymendian_fab_menu);
        shst = findViewById(R.id.fab_shst);
        shst.setOnClickListener(this);
        mdsypx = findViewById(R.id.fab_mdsypx);
        mdsypx.setOnClickListener(this);
        cjsjpx = findViewById(R.id.fab_cjsjpx);
        cjsjpx.setOnClickListener(this);
        cdsbzl= findViewById(R.id.fab_cdsbzl);
        cdsbzl.setOnClickListener(this);
        cdxzl= findViewById(R.id.fab_cdxzl);
        cdxzl.setOnClickListener(this);
        sypx= findViewById(R.id.fab_sypx);
        sypx.setOnClickListener(this);
        List = findViewById(R.id.mymendian_list);
        FanHui = findViewById(R.id.mymendian_fanhui);
        FanHui.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each floating sort button collapses the menu and starts a refresh instead of calling
        // getMyShopData directly; autoRefresh fires the onRefresh listener above, which does the
        // fetch.
        switch (v.getId()) {
            case R.id.mymendian_fanhui:
                finish();
                break;
            case R.id.mymendian_shaixuan:
                Intent SaiXuan = new Intent(this,MenDianSaiXuanActivity.class);
                // Request code 1468 is the one onActivityResult checks to reload after the filter
                // screen closes.
                startActivityForResult(SaiXuan,1468);
                break;
            case R.id.fab_shst:
                fab_menu.collapse();
                Intent WoDeShangHu = new Intent(this,WoDeShangHuActivity.class);
                startActivity(WoDeShangHu);
                // Finishing here replaces this screen with the merchant screen instead of stacking
                // it.
                finish();
                break;
            case R.id.fab_mdsypx:
                DATA="1";
                fab_menu.collapse();
                refreshLayout.autoRefresh();
                break;
            case R.id.fab_cjsjpx:
                DATA = "2";
                fab_menu.collapse();
                refreshLayout.autoRefresh();
                break;
            case R.id.fab_cdsbzl:
                DATA = "3";
                fab_menu.collapse();
                refreshLayout.autoRefresh();
                break;
            case R.id.fab_cdxzl:
                DATA = "4";
                fab_menu.collapse();
                refreshLayout.autoRefresh();
                break;
            case R.id.fab_sypx:
                DATA = "5";
                fab_menu.collapse();
                refreshLayout.autoRefresh();
                break;

        }
    }
    /** 门店列表 */
    public void getMyShopData(String sort) {
        new OkhttpUtils();
        dialog.show();
        // The account id is read from preferences on every call rather than cached.
        String accountid = mySharedPreferences.getAccountId(MyMenDianActivity.this);
        JSONObject paramsdata = new JSONObject();
        try {
            paramsdata.put("accountId",accountid);//用戶id
            // The same sort code is passed to PostString so each row labels the metric that
            // matches the server's ordering.
            paramsdata.put("sort",sort);//1 门店收益排序 2 创建时间排序 3 充电设备总量排序 4 充电线总量排序 5 收益排序
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Success ends the refresh animation as succeeded, failure as failed; the dialog is
        // dismissed in the handlers.
        OkhttpUtils.httpAppPost("common/getStoreList", paramsdata, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                PostString(result,sort);
                refreshLayout.finishRefresh(true);
            }
            @Override
            public void No(Exception e) {
                PostNoString(e);
                refreshLayout.finishRefresh(false);
            }
        });
    }
    /** 联网请求数据成功 */
    public void PostString(String result,String sort){
        try {
            // Dismissed first so the dialog closes whatever code comes back.
            dialog.dismiss();
            JSONObject jsons = new JSONObject(result);
            // The code is compared as text, so a numeric 200 and a string "200" both reach the
            // list branch.
            String code = jsons.get("code").toString(); //状态码
            String msg = jsons.get("msg").toString(); //msg
            if (code.equals("200")) {
                // Expects "data" to be a JSON array of store objects.
                MyListAdapter((JSONArray) jsons.get("data"),sort);
            } else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(MyMenDianActivity.this,msg,Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")){
                dialog.dismiss();
                Toast.makeText(MyMenDianActivity.this,msg,Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(MyMenDianActivity.this,msg,Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A parse failure is only printed; the list keeps its previous contents.
            e.printStackTrace();
        }
    }
    /** 联网请求数据失败 */
    public void PostNoString(Exception e){
        // Network failures log the exception and show a fixed retry message.
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast.makeText(MyMenDianActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Four branches pick stores by the two static filters: neither set keeps all rows, only Shname
     * matches merName, only MDname matches storeName, and both must match when both are set. Each
     * kept store becomes one map whose keys feed the row views. A missing field makes get or
     * getInt throw JSONException, which ends the build before the adapter is set, so the caller's
     * catch leaves the list unchanged.
     */
    public void MyListAdapter(final JSONArray json, String sort) throws JSONException {
        List<Map<String, Object>> listitems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < json.length(); i++) {
            if (MDname == null){
                if (Shname == null){
                    Map<String, Object> map = new HashMap<String, Object>();
                    JSONObject jsons = (JSONObject) json.get(i);
                    map.put("mdname",jsons.get("storeName"));//门店名称
                    // Deployment status comes from the summed device and line counts, e.g. devAll
                    // 0 and lineAll 0 give "未部署", while devAll 3 and lineAll 2 give "已部署" and a
                    // total of "5台".
                    if ((jsons.getInt("devAll")+jsons.getInt("lineAll")) == 0){
                        map.put("bushu","未部署");//部署状态
                    }else {
                        map.put("bushu","已部署");//部署状态
                    }
                    map.put("shname",jsons.get("merName"));//商户名称
                    map.put("xiaobao",jsons.get("bao")+"个");//小包数量
                    map.put("devall",(jsons.getInt("devAll")+jsons.getInt("lineAll"))+"台");//设备总量
                    // JSONObject.get returns JSONObject.NULL for a JSON null, and
                    // NULL.equals(null) is true, so this catches null income; 0.00+"元"
                    // concatenates to "0.0元".
                    if (jsons.get("preincome").equals(null)){
                        map.put("ljsy"
                                , 0.00+"元" );//累计收益
                    }else {
                        map.put("ljsy"
                                , jsons.get("preincome")+"元" );//累计收益
                    }
                    // Only codes "1" to "5" set the key and value entries; any other code leaves
                    // both out of the row.
                    if (sort.equals("1")){
                        map.put("key" , "门店收益：");
                        if (jsons.get("turnover").equals(null)){
                            map.put("value" , 0.00+"元");//门店收益
                        }else {
                            map.put("value" , jsons.get("turnover")+"元");//门店收益
                        }
                    }
                    if (sort.equals("2")){
                        map.put("key" , "创建时间：");
                        map.put("value" , jsons.get("createTime"));//创建时间
                    }
                    if (sort.equals("3")){
                        map.put("key" , "充电设备总量：");
                        map.put("value" , jsons.get("devAll")+"台");//充电设备总量
                    }
                    if (sort.equals("4")){
                        map.put("key" , "充电线总量：");
                        map.put("value" , jsons.get("lineAll")+"条");//充电线总量
                    }
                    if (sort.equals("5")){
                        map.put("key" , "贡献收益：");
                        // Sort 5 shows the same formatted text already stored under ljsy.
                        map.put("value" , map.get("ljsy"));//贡献收益
                    }
                    // The raw store object rides along in the row map, though not bound to a view,
                    // so the click handler can read its ids.
                    map.put("store", jsons);
                    listitems.add(map);
                }else {
                    JSONObject jsons = (JSONObject) json.get(i);
                    // Exact equality against the static merchant name; a store whose merName
                    // differs in any character is skipped.
                    if (jsons.get("merName").equals(getShname())){
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("mdname",jsons.get("storeName"));//门店名称
                        if ((jsons.getInt("devAll")+jsons.getInt("lineAll")) == 0){
                            map.put("bushu","未部署");//部署状态
                        }else {
                            map.put("bushu","已部署");//部署状态
                        }
                        map.put("shname",jsons.get("merName"));//商户名称
                        map.put("xiaobao",jsons.get("bao")+"个");//小包数量
                        map.put("devall",(jsons.getInt("devAll")+jsons.getInt("lineAll"))+"台");//设备总量
                        if (jsons.get("preincome").equals(null)){
                            map.put("ljsy"
                                    , 0.00+"元" );//累计收益
                        }else {
                            map.put("ljsy"
                                    , jsons.get("preincome")+"元" );//累计收益
                        }
                        if (sort.equals("1")){
                            map.put("key" , "门店收益：");
                            if (jsons.get("turnover").equals(null)){
                                map.put("value" , 0.00+"元");//门店收益
                            }else {
                                map.put("value" , jsons.get("turnover")+"元");//门店收益
                            }
                        }
                        if (sort.equals("2")){
                            map.put("key" , "创建时间：");
                            map.put("value" , jsons.get("createTime"));//创建时间
                        }
                        if (sort.equals("3")){
                            map.put("key" , "充电设备总量：");
                            map.put("value" , jsons.get("devAll")+"台");//充电设备总量
                        }
                        if (sort.equals("4")){
                            map.put("key" , "充电线总量：");
                            map.put("value" , jsons.get("lineAll")+"条");//充电线总量
                        }
                        if (sort.equals("5")){
                            map.put("key" , "贡献收益：");
                            map.put("value" , map.get("ljsy"));//贡献收益
                        }
                        map.put("store", jsons);
                        listitems.add(map);
                    }
                }
            }else {
                JSONObject jsons = (JSONObject) json.get(i);
                if (Shname == null){
                    // Exact equality against the static store name; here Shname is null, so the
                    // merchant is not checked.
                    if (jsons.get("storeName").equals(getMDname())){
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("mdname",jsons.get("storeName"));//门店名称
                        if ((jsons.getInt("devAll")+jsons.getInt("lineAll")) == 0){
                            map.put("bushu","未部署");//部署状态
                        }else {
                            map.put("bushu","已部署");//部署状态
                        }
                        map.put("shname",jsons.get("merName"));//商户名称
                        map.put("xiaobao",jsons.get("bao")+"个");//小包数量
                        map.put("devall",(jsons.getInt("devAll")+jsons.getInt("lineAll"))+"台");//设备总量
                        if (jsons.get("preincome").equals(null)){
                            map.put("ljsy"
                                    , 0.00+"元" );//累计收益
                        }else {
                            map.put("ljsy"
                                    , jsons.get("preincome")+"元" );//累计收益
                        }
                        if (sort.equals("1")){
                            map.put("key" , "门店收益：");
                            if (jsons.get("turnover").equals(null)){
                                map.put("value" , 0.00+"元");//门店收益
                            }else {
                                map.put("value" , jsons.get("turnover")+"元");//门店收益
                            }
                        }
                        if (sort.equals("2")){
                            map.put("key" , "创建时间：");
                            map.put("value" , jsons.get("createTime"));//创建时间
                        }
                        if (sort.equals("3")){
                            map.put("key" , "充电设备总量：");
                            map.put("value" , jsons.get("devAll")+"台");//充电设备总量
                        }
                        if (sort.equals("4")){
                            map.put("key" , "充电线总量：");
                            map.put("value" , jsons.get("lineAll")+"条");//充电线总量
                        }
                        if (sort.equals("5")){
                            map.put("key" , "贡献收益：");
                            map.put("value" , map.get("ljsy"));//贡献收益
                        }
                        map.put("store", jsons);
                        listitems.add(map);
                    }
                }else {
                    // Both names must match exactly for the row to be kept.
                    if (jsons.get("storeName").equals(getMDname()) && jsons.get("merName").equals(getShname())){
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("mdname",jsons.get("storeName"));//门店名称
                        if ((jsons.getInt("devAll")+jsons.getInt("lineAll")) == 0){
                            map.put("bushu","未部署");//部署状态
                        }else {
                            map.put("bushu","已部署");//部署状态
                        }
                        map.put("shname",jsons.get("merName"));//商户名称
                        map.put("xiaobao",jsons.get("bao")+"个");//小包数量
                        map.put("devall",(jsons.getInt("devAll")+jsons.getInt("lineAll"))+"台");//设备总量
                        if (jsons.get("preincome").equals(null)){
                            map.put("ljsy"
                                    , 0.00+"元" );//累计收益
                        }else {
                            map.put("ljsy"
                                    , jsons.get("preincome")+"元" );//累计收益
                        }
                        if (sort.equals("1")){
                            map.put("key" , "门店收益：");
                            if (jsons.get("turnover").equals(null)){
                                map.put("value" , 0.00+"元");//门店收益
                            }else {
                                map.put("value" , jsons.get("turnover")+"元");//门店收益
                            }
                        }
                        if (sort.equals("2")){
                            map.put("key" , "创建时间：");
                            map.put("value" , jsons.get("createTime"));//创建时间
                        }
                        if (sort.equals("3")){
                            map.put("key" , "充电设备总量：");
                            map.put("value" , jsons.get("devAll")+"台");//充电设备总量
                        }
                        if (sort.equals("4")){
                            map.put("key" , "充电线总量：");
                            map.put("value" , jsons.get("lineAll")+"条");//充电线总量
                        }
                        if (sort.equals("5")){
                            map.put("key" , "贡献收益：");
                            map.put("value" , map.get("ljsy"));//贡献收益
                        }
                        map.put("store", jsons);
                        listitems.add(map);
                    }
                }
            }
        }
        // The key array and the view-id array pair up by position, so reordering one without the
        // other shows values in the wrong views; "key" fills wodedingan_list_n and "value" fills
        // wodemendian_list_cgd.
        SimpleAdapter listItemAdapter = new SimpleAdapter(this, listitems,
                R.layout.wodemengdian_list,
                new String[] {"mdname","bushu","shname","xiaobao","devall","ljsy"
                        ,"key","value"},
                new int[] {R.id.wodemendian_list_n,R.id.wodemendian_list_bs,
                        R.id.wodemendian_list_hz,R.id.wodemendian_list_xb,
                        R.id.wodemendian_list_sb,R.id.wodemendian_list_sy
                        ,R.id.wodedingan_list_n,R.id.wodemendian_list_cgd}
        );
        // Each successful load sets a fresh adapter and listener; the listener captures this
        // load's listitems, so a position always points at the filtered row shown.
        List.setAdapter(listItemAdapter);
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject jsons = (JSONObject) listitems.get(position).get("store");
                    Intent intent = new Intent(MyMenDianActivity.this,MenDianXiangQingActivity.class);
                    Bundle bundle =new Bundle();
                    // The detail screen gets merchantId and the store's id as strings inside a
                    // Bundle stored under the "result" extra.
                    bundle.putString("merchantID", jsons.get("merchantId").toString());
                    bundle.putString("SHOPID", jsons.get("id").toString());
                    intent.putExtra("result", bundle);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取intent返回值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the filter screen's request code triggers a reload, whatever the result code; the
        // reload uses the current sort and reads the static filters at that moment.
        switch (requestCode){
            case 1468:
                getMyShopData(DATA);
                break;
        }
    }

    public static String getMDname() {
        return MDname;
    }

    public static void setMDname(String MDname) {
        // The fully qualified name is needed because the parameter has the same name as the static
        // field.
        com.zalletra.miandian.mystore.MyMenDianActivity.MDname = MDname;
    }

    public static String getShname() {
        return Shname;
    }

    /**
     * Setting null clears the merchant filter for the next load.
     */
    public static void setShname(String shname) {
        Shname = shname;
    }
}

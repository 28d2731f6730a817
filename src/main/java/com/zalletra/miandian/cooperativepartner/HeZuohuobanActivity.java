/*
 * Lists the partners for the logged-in account and lets the user sort the list, filter it by name,
 * add a partner or open one partner's details. getHZSData posts the sort key DATA and the account
 * id to common/partnerList. PostString passes the data array to MyListAdapter, which builds one
 * row map per partner, with a last line chosen by the sort key, and binds the rows with a
 * SimpleAdapter. The sort buttons only set DATA and start a pull-to-refresh, whose listener clears
 * the name filter Name and reloads. The filter screen's reply sets Name and reloads directly,
 * while a RESULT_OK from the add or detail screens resets the sort to 1 and refreshes.
 */
package com.zalletra.miandian.cooperativepartner;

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
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeZuohuobanActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView FanHui;
    private TextView SaiXuan;
    private ListView List;
    private FloatingActionsMenu fab_menu;
    private FloatingActionButton TJHZHB,GXSYPX,CJSJPX,CDSBZLPX,CDXZL,XZSBPX;
    private OkhttpUtils okhttpUtils;
    private MySharedPreferences mySharedPreferences;
    private CustomDialog dialog;
    /**
     * Sort key sent to the server and used by MyListAdapter to pick the row's last line; the
     * floating buttons set values 1 to 5.
     */
    private String DATA = "1";
    /**
     * Name filter: null shows every partner, otherwise only those whose fullName equals it
     * exactly. It is set from the filter screen and cleared on each refresh.
     */
    private String Name = null;
    private RefreshLayout refreshLayout;//智能刷新框架

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_hezuohuoban);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
        mySharedPreferences = new MySharedPreferences();
        dialog = new CustomDialog(this);

        FindViewByID();
        // Initial load with sort 1 and no name filter.
        getHZSData(DATA);

        refreshLayout = (RefreshLayout) findViewById(R.id.hezuohuoban_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Each refresh clears Name, so a pull-down or a sort change always shows the full
                // list again.
                dialog = new CustomDialog(HeZuohuobanActivity.this);
                dialog.show();
                Name = null;
                getHZSData(DATA);
            }
        });
    }

    public void FindViewByID(){
        SaiXuan = (TextView)findViewById(R.id.hezuohuoban_shaixuan);
        SaiXuan.setOnClickListener(this);
        FanHui = (ImageView)findViewById(R.id.hezuohuoban_fanhui);
        FanHui.setOnClickListener(this);
        TJHZHB = (FloatingActionButton)findViewById(R.id.fab_tjhzs);
        TJHZHB.setOnClickListener(this);
        GXSYPX = (FloatingActionButton)findViewById(R.id.fab_gxsypx);
        GXSYPX.setOnClickListener(this);
        CJSJPX = (FloatingActionButton)findViewById(R.id.fab_cjsjpx);
        CJSJPX.setOnClickListener(this);
        CDSBZLPX = (FloatingActionButton)findViewById(R.id.fab_cdsbzlpx);
        CDSBZLPX.setOnClickListener(this);
        CDXZL = (FloatingActionButton)findViewById(R.id.fab_cdxzlpx);
        CDXZL.setOnClickListener(this);
        XZSBPX = (FloatingActionButton)findViewById(R.id.fab_xzsbpx);
        XZSBPX.setOnClickListener(this);
        List = (ListView)findViewById(R.id.hezuohuoban_list);
        fab_menu = (FloatingActionsMenu)findViewById(R.id.fab_menu);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fab_gxsypx:
                fab_menu.collapse();
                // Each sort button sets its key and calls autoRefresh, which runs the refresh
                // listener from onCreate and reloads with the new key; keys 1 to 5 match the
                // labels MyListAdapter writes.
                DATA = "1";
                refreshLayout.autoRefresh();
                break;
            case R.id.fab_cjsjpx:
                fab_menu.collapse();
                DATA = "2";
                refreshLayout.autoRefresh();
                break;
            case R.id.fab_cdsbzlpx:
                fab_menu.collapse();
                DATA = "3";
                refreshLayout.autoRefresh();
                break;
            case R.id.fab_cdxzlpx:
                fab_menu.collapse();
                DATA = "4";
                refreshLayout.autoRefresh();
                break;
            case R.id.fab_xzsbpx:
                fab_menu.collapse();
                DATA = "5";
                refreshLayout.autoRefresh();
                break;
            case R.id.fab_tjhzs:
                fab_menu.collapse();
                // Request code 110 is shared with the detail screen, and onActivityResult treats
                // both alike.
                startActivityForResult(new Intent(HeZuohuobanActivity.this, TianJianHeZuoHuoBanActivity.class),110);
                break;
            case R.id.hezuohuoban_fanhui:
                finish();
                break;
            case R.id.hezuohuoban_shaixuan:
                // The filter screen answers under 1525 with an intent extra named name.
                startActivityForResult(new Intent(HeZuohuobanActivity.this, HeZuoShangLieBiaoActivity.class),1525);
                break;
        }
    }

    /**
     * Builds one map per partner, keyed to the five text views of the row layout. Any missing
     * field throws JSONException, which PostString turns into the failure toast.
     */
    public void MyListAdapter(final JSONArray json ,String sort) throws JSONException {
        ArrayList arrayList = new ArrayList();
            for (int i = 0; i < json.length(); i++) {
                // Both branches fill the same keys; the second adds an entry only when its
                // fullName matches Name.
                if (Name == null) {
                    Map map = new HashMap();
                    JSONObject obj = (JSONObject) json.get(i);
                    map.put("name", obj.get("fullName"));
                    map.put("ewmid", obj.get("id"));
                    map.put("phone", obj.get("phone"));
                    // shareRatio gets a percent sign, so 30 becomes 30%.
                    map.put("ratio", obj.get("shareRatio") + "%");
                    // A sort key outside 1 to 5 leaves the map with no paixu entry.
                    if (sort.equals("1")){
                        // A JSON null preincome is JSONObject.NULL, which compares equal to null,
                        // so it shows as 贡献收益:0.0元 because the double 0.00 prints as 0.0; other
                        // values print as sent.
                        map.put("paixu", "贡献收益:" + (obj.get("preincome").equals(null)?0.00:obj.get("preincome")) + "元");
                    }
                    if (sort.equals("2")){
                        map.put("paixu", "创建时间:" + obj.get("signingTime"));
                    }
                    if (sort.equals("3")){
                        map.put("paixu", "充电设备:" + obj.get("devAll") + "台");
                    }
                    if (sort.equals("4")){
                        map.put("paixu", "充电线:" + obj.get("lineAll") + "条");
                    }
                    if (sort.equals("5")){
                        map.put("paixu", "闲置设备:" + obj.get("idle") + "台");
                    }
                    arrayList.add(map);
                } else {
                    JSONObject obj = (JSONObject) json.get(i);
                    if (obj.get("fullName").equals(Name)){
                        Map map = new HashMap();
                        map.put("name", obj.get("fullName"));
                        map.put("ewmid", obj.get("id"));
                        map.put("phone", obj.get("phone"));
                        map.put("ratio", obj.get("shareRatio") + "%");
                        if (sort.equals("1")){
                            map.put("paixu", "贡献收益:" + (obj.get("preincome").equals(null)?0.00:obj.get("preincome")) + "元");
                        }
                        if (sort.equals("2")){
                            map.put("paixu", "创建时间:" + obj.get("signingTime"));
                        }
                        if (sort.equals("3")){
                            map.put("paixu", "充电设备:" + obj.get("devAll") + "台");
                        }
                        if (sort.equals("4")){
                            map.put("paixu", "充电线:" + obj.get("lineAll") + "条");
                        }
                        if (sort.equals("5")){
                            map.put("paixu", "闲置设备:" + obj.get("idle") + "台");
                        }
                        arrayList.add(map);
                    }

                }
            }
        // from and to pair by position: name, id, phone, ratio and paixu go to the five row views
        // in that order.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, arrayList, R.layout.hezuohuoban_list, new String[]{"name", "ewmid", "phone", "ratio", "paixu"},
                new int[]{R.id.hezuohuoban_list_n, R.id.hezuohuoban_list_bh, R.id.hezuohuoban_list_phone, R.id.hezuohuoban_list_bl, R.id.hezuohuoban_list_px});
        List.setAdapter(simpleAdapter);
        // The listener captures this json array, so a click is matched against the latest data
        // that was bound.
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (int j = 0; j < json.length(); j++) {
                    try {
                        JSONObject obj = (JSONObject) json.get(j);
                        // 按列表项的 id 匹配，筛选后位置与 json 下标不一致
                        if (obj.get("id").equals(((Map) adapterView.getItemAtPosition(i)).get("ewmid"))){
                            // The detail screen reads the id from the "result" bundle under HZSID.
                            // Request code 110 means a delete or edit there refreshes this list.
                            Intent intent = new Intent(HeZuohuobanActivity.this, HeZuoShangXiangQingActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("HZSID",obj.get("id").toString());
                            intent.putExtra("result",bundle);
                            startActivityForResult(intent,110);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The dialog shown by getHZSData is dismissed only after the list is bound.
        dialog.dismiss();
    }

    /**
     * 获取合作商列表
     */
    public void getHZSData(String sort){
        okhttpUtils = new OkhttpUtils();
        dialog.show();
        String accountType = mySharedPreferences.getAccountType(this);
        String accountId = mySharedPreferences.getAccountId(this);
        if (accountType.equals("1")){//账户类型为1时 accountId 传 0
            accountId = "0";
        }

        JSONObject json = new JSONObject();
        try {
            json.put("sort",sort);
            json.put("accountId",accountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // sort is passed through so the rows label the key that was requested. finishRefresh
        // reports success or failure to the refresh header after the reply has been handled.
        okhttpUtils.httpAppPost("common/partnerList", json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                    PostString(response,sort);
                    refreshLayout.finishRefresh(true);
            }
            @Override
            public void No(Exception e) {
                    PostNoString(e);
                    refreshLayout.finishRefresh(false);
            }
        });
    }

    public void PostString(String response,String sort){
        try {
            JSONObject Object = new JSONObject(response);
            Log.i("成功：<<<<<<<<<<<<","PostString: " + Object);
            // Both code and msg must be present before any branch runs; a missing key falls to the
            // catch.
            String code = Object.get("code").toString();
            Log.i("验证码：",code);
            String msg = Object.get("msg").toString();
            // Only 200 proceeds, and MyListAdapter dismisses the dialog after binding; every other
            // code dismisses and shows the server's msg.
            if (code.equals("200")){
                JSONArray data = (JSONArray)Object.get("data");
                MyListAdapter(data,sort);
            }else if (code.equals("301")){
                dialog.dismiss();
                Toast.makeText(HeZuohuobanActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else if (code.equals("500")){
                dialog.dismiss();
                Toast.makeText(HeZuohuobanActivity.this, msg, Toast.LENGTH_SHORT).show();
            }else {
                dialog.dismiss();
                Toast.makeText(HeZuohuobanActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(HeZuohuobanActivity.this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    public void PostNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast.makeText(HeZuohuobanActivity.this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The filter reply sets Name and reloads without the refresh listener, which would clear
        // Name again; a null intent changes nothing.
        if (requestCode == 1525){
            if (data != null){
                Name = data.getStringExtra("name");
                getHZSData(DATA);
            }
        }
        // A RESULT_OK from the add or detail screen resets to sort 1 and refreshes, which also
        // clears Name.
        if (requestCode == 110){
            if (resultCode == RESULT_OK){
                DATA = "1";
                refreshLayout.autoRefresh();
            }
        }
    }
}

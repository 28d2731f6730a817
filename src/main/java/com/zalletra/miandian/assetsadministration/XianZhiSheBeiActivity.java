/*
 * Lists the account's idle devices and lets the user deploy one to a store. getIdleDev posts the
 * account id, and PostDevString fills the list through MyListAdapter. A row tap starts
 * MenDianLieBiaoActivity for a result with request code 101. When that activity returns result
 * code 1 with store and merchant ids, onActivityResult calls deployment, whose success handler
 * triggers autoRefresh so the list loads again. Both request chains share the dialog field: each
 * request replaces it with a new CustomDialog, and its handlers dismiss it.
 */
package com.zalletra.miandian.assetsadministration;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class XianZhiSheBeiActivity extends AppCompatActivity {

    /*这是闲置设备*/
    private ListView List;
    /**
     * Reassigned with a new instance before each request, while the calls themselves go through
     * static OkhttpUtils methods.
     */
    private OkhttpUtils okhttpUtils;
    private MySharedPreferences mySharedPreferences;
    private RefreshLayout refreshLayout;

    /**
     * Replaced by getIdleDev and deployment alike, so a handler dismisses the dialog of whichever
     * request started last.
     */
    private CustomDialog dialog;

    private ImageView FanHui;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_xianzhishebei);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme()));

        mySharedPreferences = new MySharedPreferences();

        // Views and listeners must exist before getIdleDev runs, because its callbacks call
        // finishRefresh on refreshLayout.
        MyFindByID();
        getIdleDev();
    }

    public void MyFindByID(){
        List = findViewById(R.id.xianzhishebei_list);

        FanHui = findViewById(R.id.xianzhishebei_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = findViewById(R.id.xianzhishebei_smartRefreshLayout);
        ClassicsHeader classicsHeader =  new ClassicsHeader(this);
        refreshLayout.setRefreshHeader(classicsHeader);
        // Pull-to-refresh re-requests the full idle list, and the reply replaces the adapter.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getIdleDev();
            }
        });
    }

    /**
     * Builds one row per element with a fixed status label, sn, devType and the converted
     * createTime. sn and devType are stored as raw JSON values, which SimpleAdapter shows through
     * toString. A missing key throws back to PostDevString's catch.
     */
    public void MyListAdapter(final JSONArray json) throws JSONException {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        for(int i=0;i<json.length();i++){
            JSONObject result = (JSONObject) json.get(i);
            Map<String, Object> map = new HashMap<>();
            // Every row shows the same fixed label rather than a value from the server.
            map.put("name", "等待部署中");
            map.put("devid",result.get("sn"));
            map.put("type",result.get("devType"));
            String s = result.getString("createTime");
            String s1 = OkhttpUtils.getTimeOf(s);
            map.put("time",s1);
            list.add(map);
        }

        // Keys and view ids pair by index, so the i-th key fills the i-th id and both arrays must
        // change together.
        SimpleAdapter adapter = new SimpleAdapter(
                this, list,
                R.layout.xianzhishebei_list,
                new String[] {"name","devid","type","time"},
                new int[] {R.id.xianzhishebei_list_n,R.id.weichudantixing_list_bh,R.id.xianzhishebei_list_lx,R.id.xianzhishebei_list_sj}
        );

        List.setAdapter(adapter);
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject result;
                try {
                    // Looks up the element directly by position; rows were added in array order,
                    // so index and row agree.
                    result = (JSONObject) json.get(position);
                    Intent intent = new Intent(XianZhiSheBeiActivity.this, MenDianLieBiaoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("SN",result.get("sn").toString());
                    intent.putExtra("result",bundle);
                    // onActivityResult checks request code 101 before deploying; the sn goes out
                    // as SN in the "result" bundle.
                    startActivityForResult(intent,101);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Dismissal for the success path; if row building throws, PostDevString's catch dismisses
        // instead.
        dialog.dismiss();
    }

    /**
     * Shows a new CustomDialog, posts {"accountId": account} to common/getidleList and routes the
     * reply; each callback ends the refresh state after its handler runs.
     */
    public void getIdleDev(){
        okhttpUtils = new OkhttpUtils();

        dialog = new CustomDialog(XianZhiSheBeiActivity.this);
        dialog.show();

        String account = mySharedPreferences.getAccountId(XianZhiSheBeiActivity.this);

        JSONObject json = new JSONObject();
        try {
            json.put("accountId",account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/getidleList", json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                PostDevString(response);
                XianZhiSheBeiActivity.this.refreshLayout.finishRefresh(true);
            }

            @Override
            public void No(Exception e) {
                PostDevNoString(e);
                XianZhiSheBeiActivity.this.refreshLayout.finishRefresh(false);
            }
        });
    }

    public void PostDevString(String Result){
        try {
            JSONObject json = new JSONObject(Result);
            // Using get().toString() lets numeric and string codes match alike; a missing code or
            // msg key throws into the catch below.
            String s = json.get("code").toString();
            String s1 = json.get("msg").toString();
            //200 成功
            if(s.equals("200")){
                JSONArray array = json.getJSONArray("data");
                MyListAdapter(array);
            }
            else if(s.equals("301")){
                dialog.dismiss();
                Toast.makeText(XianZhiSheBeiActivity.this,s1,Toast.LENGTH_SHORT).show();
            }
            //500 失败
            else if(s.equals("500")){
                dialog.dismiss();
                Toast.makeText(XianZhiSheBeiActivity.this,s1,Toast.LENGTH_SHORT).show();
            }
            else{
                dialog.dismiss();
                Toast.makeText(XianZhiSheBeiActivity.this,s1,Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(XianZhiSheBeiActivity.this,"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Network-level failure: dismiss, log and show a generic toast; the list keeps its previous
     * adapter.
     */
    public void PostDevNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast.makeText(XianZhiSheBeiActivity.this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts storeId, sn, accountId and merchantId to edit/deployment behind its own CustomDialog;
     * unlike getIdleDev, its callbacks do not call finishRefresh.
     */
    public void deployment(String storeId,String sn,String merchantId){
        okhttpUtils = new OkhttpUtils();

        dialog = new CustomDialog(XianZhiSheBeiActivity.this);
        dialog.show();

        String account = mySharedPreferences.getAccountId(XianZhiSheBeiActivity.this);

        JSONObject json = new JSONObject();
        try {
            json.put("storeId",storeId);
            json.put("sn",sn);
            json.put("accountId",account);
            json.put("merchantId",merchantId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("edit/deployment", json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                PostString(response);
            }

            @Override
            public void No(Exception e) {
                PostNoString(e);
            }
        });
    }

    public void PostString(String Result){
        try {
            JSONObject json = new JSONObject(Result);
            String s = json.get("code").toString();
            String s1 = json.get("msg").toString();
            //200 成功
            if(s.equals("200")){
                // The dialog is dismissed before autoRefresh, because the refresh's getIdleDev
                // creates a new dialog in the same field; in the reverse order, only the new
                // dialog would be dismissed.
                dialog.dismiss();
                refreshLayout.autoRefresh();
                Toast.makeText(XianZhiSheBeiActivity.this,s1,Toast.LENGTH_SHORT).show();
            }
            else if(s.equals("301")){
                dialog.dismiss();
                Toast.makeText(XianZhiSheBeiActivity.this,s1,Toast.LENGTH_SHORT).show();
            }
            //500 失败
            else if(s.equals("500")){
                dialog.dismiss();
                Toast.makeText(XianZhiSheBeiActivity.this,s1,Toast.LENGTH_SHORT).show();
            }
            else{
                dialog.dismiss();
                Toast.makeText(XianZhiSheBeiActivity.this,s1,Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(XianZhiSheBeiActivity.this,"请求部署失败，请稍后重试",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deployment network failure: dismiss and toast, without logging or reloading the list.
     */
    public void PostNoString(Exception e){
        dialog.dismiss();
        Toast.makeText(XianZhiSheBeiActivity.this,"联网请求部署失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

            // Acts only on request 101 with result code 1, which is RESULT_FIRST_USER and not
            // RESULT_OK (-1); a back press returns RESULT_CANCELED (0) and deploys nothing. The
            // returned extras storeId, merchantId and SN become deployment(storeId, SN,
            // merchantId).
            if(requestCode == 101 && resultCode == 1) {
                if (data != null) {
                    String storeId = data.getStringExtra("storeId");
                    String merchantId = data.getStringExtra("merchantId");
                    String SN = data.getStringExtra("SN");

                    deployment(storeId,SN,merchantId);
                }
            }

    }
}

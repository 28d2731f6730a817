/*
 * Shows stores whose devices have not produced orders within a user-set number of hours, loaded
 * from the server and listed with store, contact, device and time columns. Control runs from
 * onCreate through MyFindByID, which wires up the back button, pull-to-refresh and the
 * hour-setting dialog, into getIdleDev. getIdleDev posts the account and saved hour value and
 * hands the reply to PostDevString or PostDevNoString. The dialog field is shared: getIdleDev
 * creates and shows it, and each handled result path, including the end of MyListAdapter on
 * success, dismisses it. Tapping a row opens MyStoreActivity for that row's store.
 */
package com.zalletra.miandian.assetsadministration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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

public class WeiChuDanTiXingActivity extends AppCompatActivity {

    /*这是未出单提醒*/
    private ListView List;
    /**
     * Reads and writes the saved account id and the hour threshold; the same threshold fills both
     * the dialog's default text and the request body.
     */
    private MySharedPreferences mySharedPreferences;
    private RefreshLayout refreshLayout;

    /**
     * Holds the dialog created by the most recent getIdleDev call; handlers dismiss whatever this
     * field refers to when they run.
     */
    private CustomDialog dialog;

    private ImageView FanHui;
    private TextView SZSC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_weichudantixing);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme()));

        mySharedPreferences = new MySharedPreferences();

        // Views and listeners must exist before getIdleDev runs, because its callbacks call
        // finishRefresh on refreshLayout.
        MyFindByID();
        getIdleDev();
    }

    public void MyFindByID(){
        List = findViewById(R.id.weichudantixing_list);

        FanHui = findViewById(R.id.weichudantixing_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = findViewById(R.id.weichudantixing_smartRefreshLayout);
        ClassicsHeader classicsHeader =  new ClassicsHeader(this);
        refreshLayout.setRefreshHeader(classicsHeader);
        // A pull gesture re-runs the same request, and MyListAdapter builds a fresh adapter, so
        // the list is replaced rather than appended to.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getIdleDev();
            }
        });

        SZSC = findViewById(R.id.weichudantixing_shaixuan);
        SZSC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText et = new EditText(WeiChuDanTiXingActivity.this);
                et.setHint("输入时长(单位小时)");
                et.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                // The saved threshold pre-fills the field, so the user edits the current value.
                int duration = mySharedPreferences.getDuration(WeiChuDanTiXingActivity.this);
                et.setText(String.valueOf(duration));
                // 最多输入三位
                et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                // 设置EditText为数字编辑框
                et.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
                // Input is capped at three characters and typed keys to digits, so an entry such
                // as "024" parses to 24 and the value stays far below int overflow.
                AlertDialog dialog = new AlertDialog.Builder(WeiChuDanTiXingActivity.this)
                        .setTitle("设置多长时间没出单提醒")
                        .setView(et)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        String text = et.getText().toString();
                                        // Empty input saves nothing and starts no refresh; the
                                        // dialog still closes, as AlertDialog buttons dismiss it
                                        // by default.
                                        if (text.isEmpty()) {
                                            return;
                                        }
                                        int i = Integer.parseInt(text);
                                        // Saved before the refresh so that getIdleDev reads the
                                        // updated hour value.
                                        mySharedPreferences.setDuration(WeiChuDanTiXingActivity.this,i);
                                        Toast.makeText(WeiChuDanTiXingActivity.this,"设置成功",Toast.LENGTH_SHORT).show();
                                        // autoRefresh plays the refresh header and fires the
                                        // onRefresh listener, which calls getIdleDev with the new
                                        // threshold.
                                        refreshLayout.autoRefresh();
                                    }
                                })
                        .setNegativeButton("取消", null).create();
                dialog.setCanceledOnTouchOutside(false);
                // Non-cancelable, so only the two buttons close it; back presses and outside taps
                // are ignored.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * Turns the server's data array into one row map per element and binds them with a
     * SimpleAdapter. A missing key in any element throws JSONException back to PostDevString,
     * which dismisses the dialog and shows a failure toast. The click listener keeps the array to
     * look up storeId per row.
     */
    public void MyListAdapter(final JSONArray json) throws JSONException {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        for(int i=0;i<json.length();i++) {
            JSONObject result = json.getJSONObject(i);
            Map<String, Object> map = new HashMap<>();
            map.put("storename", result.getString("storeName"));
            map.put("name", result.getString("name"));
            map.put("phone", result.getString("phone"));
            map.put("sn",result.getString("sn"));
            map.put("type",result.getString("tp"));
            String s = result.getString("time");
            // The raw time string goes through OkhttpUtils.getTimeOf before it is shown.
            String s1 = OkhttpUtils.getTimeOf(s);
            map.put("weichudan",s1);
            list.add(map);
        }

        // Keys and view ids pair by index: the i-th key fills the i-th id, so both arrays must
        // change together.
        SimpleAdapter adapter = new SimpleAdapter(
                this, list,
                R.layout.weichudantixing_list,
                new String[] {"storename","name","phone","sn","type","weichudan"},
                new int[] {R.id.weichudantixing_list_dm,R.id.weichudantixing_list_n,R.id.weichudantixing_list_phone,R.id.weichudantixing_list_bh,R.id.weichudantixing_list_lx,R.id.weichudantixing_list_sj}
        );

        List.setAdapter(adapter);
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject result;
                // Walks the array and acts only at the index equal to the tapped position; rows
                // were built in array order, so index and row agree. A JSONException at one index
                // is logged and the walk continues.
                for(int i=0;i<json.length();i++){
                    try {
                        result = (JSONObject) json.get(i);
                        if(i == position){
                            Intent intent = new Intent(WeiChuDanTiXingActivity.this, MyStoreActivity.class);//启动详细内容
                            Bundle bundle = new Bundle();
                            // The store id travels as SHOPID inside a bundle stored under the
                            // extra "result".
                            bundle.putString("SHOPID",result.getString("storeId"));
                            intent.putExtra("result", bundle);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Dismissal for the success path; it runs only after the adapter is attached, so if an
        // exception is thrown above, PostDevString's catch does the dismissing instead.
        dialog.dismiss();
    }

    /**
     * Shows a new CustomDialog, posts {"id": account, "hour": duration} to common/getNotissued and
     * routes the reply. Each callback ends the pull-to-refresh state, with success or failure,
     * after its handler has run.
     */
    public void getIdleDev(){
        new OkhttpUtils();

        dialog = new CustomDialog(WeiChuDanTiXingActivity.this);
        dialog.show();

        String account = mySharedPreferences.getAccountId(WeiChuDanTiXingActivity.this);
        int duration = mySharedPreferences.getDuration(WeiChuDanTiXingActivity.this);

        JSONObject json = new JSONObject();
        try {
            json.put("id",account);
            json.put("hour",duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/getNotissued", json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String response) {
                PostDevString(response);
                WeiChuDanTiXingActivity.this.refreshLayout.finishRefresh(true);
            }

            @Override
            public void No(Exception e) {
                PostDevNoString(e);
                WeiChuDanTiXingActivity.this.refreshLayout.finishRefresh(false);
            }
        });
    }

    public void PostDevString(String Result){
        try {
            JSONObject json = new JSONObject(Result);
            // Using get().toString() lets both a numeric 200 and the string "200" match; a missing
            // code or msg key throws into the catch below.
            String s = json.get("code").toString();
            String s1 = json.get("msg").toString();
            //200 成功
            if(s.equals("200")){
                JSONArray array = json.getJSONArray("data");
                MyListAdapter(array);
            }
            else if(s.equals("301")){
                dialog.dismiss();
                Toast.makeText(WeiChuDanTiXingActivity.this,s1,Toast.LENGTH_SHORT).show();
            }
            //500 失败
            else if(s.equals("500")){
                dialog.dismiss();
                Toast.makeText(WeiChuDanTiXingActivity.this,s1,Toast.LENGTH_SHORT).show();
            }
            else{
                dialog.dismiss();
                Toast.makeText(WeiChuDanTiXingActivity.this,s1,Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(WeiChuDanTiXingActivity.this,"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Network-level failure: dismiss, log the exception and show a generic toast; the list keeps
     * whatever adapter it had before.
     */
    public void PostDevNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：",e.toString());

        Toast.makeText(WeiChuDanTiXingActivity.this,"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }

}

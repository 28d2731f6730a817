/*
 * Shows the staff accounts of the stored account as a pull-to-refresh list, and opens the add or
 * detail pages from it. getstaffList posts the account id and type from MySharedPreferences to
 * common/staffList and shows a loading dialog. It routes the reply to PostString or PostNoString
 * and closes the refresh header either way. On a 200 reply MyListAdapter maps each JSON entry into
 * a list row and wires item taps to YuanGongXinXiActivity, passing that entry's fields in a
 * bundle. The list loads once in onCreate and again only on each pull-down.
 */
package com.zalletra.miandian.mycenter.staffadministration;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面：员工管理
 */
public class YuanGongGuanLiActivity extends AppCompatActivity {

    private ImageView FanHui;

    private Button TianJia;

    /**下拉刷新*/
    private RefreshLayout refreshLayout;
    private ListView List;

    /**
     * Replaced by every getstaffList call; dismissed by MyListAdapter once the list is set, or by
     * the failure branches.
     */
    private CustomDialog dialog;//加载框

    private MySharedPreferences mySharedPreferences;//读取数据类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_yuangongguanli);

        StatusBarUtil.setColorNoTranslucent(YuanGongGuanLiActivity.this, getResources().getColor(R.color.blue));

        mySharedPreferences = new MySharedPreferences();

        /**初始化控件*/
        MyFindByID();
        /**列表接口*/
        getstaffList();
    }

    public void MyFindByID(){

        /**员工管理里列表*/
        refreshLayout = findViewById(R.id.yuangongguanli_smartRefreshLayout);
        //接口：初始化刷新顶部的控件
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        //接口：下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // Each pull-down reruns the full request, so a new loading dialog appears alongside
            // the refresh header.
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                /**列表接口*/
                getstaffList();
            }
        });

        FanHui = findViewById(R.id.yuangongguanli_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        TianJia = findViewById(R.id.yuangongguanli_TianJia);
        TianJia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the add page; this list is not reloaded on return, only in onCreate or on
                // a pull-down.
                Intent intent = new Intent(YuanGongGuanLiActivity.this, TinaJiaYuanGongActivity.class);
                startActivity(intent);
            }
        });

        List = findViewById(R.id.yuangongguanli_list);
    }

    /**展示员工列表*/
    public void MyListAdapter(final JSONArray json) throws JSONException {

        /**定义一个列表**/
        List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

        // Builds one map per JSON entry, keyed name/phone/time; the adapter below binds those keys
        // to the three row views in the same order, e.g.
        // {trueName:"A",phone:"1",lastLoginTime:"x"} becomes a row showing A, 1 and x.
        for (int i = 0; i < json.length();i++){

            /**每循环一次都需要更新一次列表中的数据*/
            Map<String, Object> listItem = new HashMap<String, Object>();

            JSONObject jsonObject = (JSONObject) json.get(i);

            // A missing field throws JSONException out of this method, so the adapter is never set
            // and the catch in PostString dismisses the dialog.
            listItem.put("name", jsonObject.getString("trueName"));
            listItem.put("phone", jsonObject.getString("phone"));
            listItem.put("time", jsonObject.getString("lastLoginTime"));
            listData.add(listItem);
        }

        /**创建适配器*/
        SimpleAdapter listItemAdapter = new SimpleAdapter(this,
                listData,
                R.layout.yuangongguanli_list,
                new String[] {"name", "phone", "time"},
                new int[] {R.id.yuangong_list_name, R.id.yuangong_list_phone, R.id.yuangong_list_time});
        // Each load replaces the adapter, so refreshed data fully swaps out the old rows.
        List.setAdapter(listItemAdapter);
        /**设置点击事件*/
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                /**循环，找到下标 == position对应的下标*/
                for (int i = 0;i < json.length();i++){
                    // Walks every entry and starts the detail page only at the index equal to the
                    // tapped position, which lines up because the rows were built from json in the
                    // same order.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = (JSONObject) json.get(i);
                        if (i == position){

                            Intent intent = new Intent(YuanGongGuanLiActivity.this, YuanGongXinXiActivity.class);
                            Bundle bundle = new Bundle();
                            // The keys id, name, phone and time inside the result extra are what
                            // YuanGongXinXiActivity reads.
                            bundle.putString("id",jsonObject.getString("id"));
                            bundle.putString("name",jsonObject.getString("trueName"));
                            bundle.putString("phone",jsonObject.getString("phone"));
                            bundle.putString("time",jsonObject.getString("lastLoginTime"));

                            intent.putExtra("result", bundle);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        /**去除加载框*/
        dialog.dismiss();
    }

    /**接口：员工管理列表*/
    public void getstaffList(){

        // Creates a new dialog per call, including calls made by pull-to-refresh.
        dialog = new CustomDialog(YuanGongGuanLiActivity.this);
        dialog.show();

        String id = mySharedPreferences.getAccountId(this);
        String type = mySharedPreferences.getAccountType(this);

        JSONObject Params = new JSONObject();
        try {

            Params.put("id", id);
            Params.put("type", type);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Refresh is closed after the reply is handled, with true for a reply body and false for a
        // transport failure.
        OkhttpUtils.httpAppPost("common/staffList", Params, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String str) {

                PostString(str);
                /**关闭刷新*/
                refreshLayout.finishRefresh(true);
            }
            @Override
            public void No(Exception e) {

                PostNoString(e);
                /**关闭刷新*/
                refreshLayout.finishRefresh(false);
            }
        });
    }

    /**员工管理列表*/
    public void PostString(String str){

        try {

            JSONObject jsonObject = new JSONObject(str);

            //获取到提示信息和状态码
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();

            // Only 200 builds the list, leaving the dialog to MyListAdapter; 301, 500 and any
            // other code act the same, dismissing the dialog and showing msg.
            if (code.equals("200")){

                // The cast assumes data is an array; an empty array yields an empty list.
                JSONArray jsonArray = (JSONArray ) jsonObject.get("data");
                //设置列表
                MyListAdapter(jsonArray);
            }else if (code.equals("301")){

                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }else if (code.equals("500")){

                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }else {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            // A parse failure dismisses the dialog without a toast.
            dialog.dismiss();
            e.printStackTrace();
        }
    }

    /**接口出错*/
    public void PostNoString(Exception e){

        // A network failure leaves the current list untouched.
        dialog.dismiss();

        Log.i("错误：", e.toString());
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}

/*
 * Fetches rows for the current account from common/getBubao, sending a stored threshold number
 * with the request, and lists each row's store, contact, device and xiaobao fields. The threshold
 * is read from MySharedPreferences on every request. It is changed through a two-digit dialog,
 * after which autoRefresh reloads the list. Tapping a row opens MyStoreActivity for that row's
 * storeId. One CustomDialog field holds the loading indicator: getIdleDev shows it, and each
 * response path dismisses it.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuBaoTiXinActivity extends AppCompatActivity {

    private ImageView FanHui;
    private MySharedPreferences mySharedPreferences;
    private TextView SZSL;
    private ListView List;
    private RefreshLayout refreshLayout;
    /**
     * Replaced on every getIdleDev call; MyListAdapter and the response handlers dismiss whichever
     * one it holds at that time.
     */
    private CustomDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_bubaotixin);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,this.getTheme()));
        // Created before MyFindByID and getIdleDev because both read from it.
        mySharedPreferences = new MySharedPreferences();
        MyFindByID();
        getIdleDev();
    }

    public void MyFindByID(){
        List=findViewById(R.id.bubaotixing_list);
        FanHui=findViewById(R.id.bubaotixing_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuBaoTiXinActivity.this.finish();
            }
        });
        refreshLayout=findViewById(R.id.bubaotixing_smartRefreshLayout);
        //设置拉动刷新
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getIdleDev();
            }
        });
        SZSL=findViewById(R.id.bubaotixing_shaixuan);
        SZSL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText et = new EditText(BuBaoTiXinActivity.this);
                et.setHint("输入小宝个数");
                et.setGravity(Gravity.CENTER);
                // Prefilled with the stored threshold, so the dialog shows the value currently
                // sent as num.
                et.setText(String.valueOf(mySharedPreferences.getNumber(BuBaoTiXinActivity.this)));

                // Input is limited to two characters of digits only, so the parsed value is 0 to
                // 99 and parseInt cannot overflow; for example, 00 parses to 0.
                et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                et.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
                AlertDialog dialogs=new AlertDialog.Builder(BuBaoTiXinActivity.this)
                        .setTitle("设置剩余多少个小宝提醒")
                        .setView(et)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //按下确定键后的事件
                                String w=et.getText().toString();
                                // Empty input keeps the old threshold; the dialog still closes, as
                                // with any button press.
                                if (w.isEmpty()){
                                    return;
                                }
                                int ws=Integer.parseInt(w);
                                mySharedPreferences.setNumber(BuBaoTiXinActivity.this,ws);
                                Toast.makeText(BuBaoTiXinActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                                // autoRefresh runs the refresh listener, which calls getIdleDev,
                                // so the list reloads with the new threshold.
                                refreshLayout.autoRefresh();
                            }
                        }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                // With both cancel routes off, only the two buttons close the dialog.
                dialogs.setCanceledOnTouchOutside(false);
                dialogs.setCancelable(false);
                dialogs.show();
            }
        });
    }

    /**
     * Builds a new adapter on every response, so each refresh replaces all rows. The server's tp
     * key is shown under type. A missing key throws back to PostDevString, which dismisses the
     * dialog and shows an error toast.
     */
    public void MyListAdapter(final JSONArray json)throws JSONException {
        ArrayList<HashMap<String, Object>> mylist=new ArrayList<HashMap<String, Object>>();
        for (int i=0;i<json.length();i++){
            JSONObject jsonObject=json.getJSONObject(i);
            HashMap<String, Object> map=new HashMap<>();
            map.put("storename",jsonObject.getString("storeName"));
            map.put("name",jsonObject.getString("name"));
            map.put("phone",jsonObject.getString("phone"));
            map.put("sn",jsonObject.getString("sn"));
            map.put("type",jsonObject.getString("tp"));
            map.put("xiaobao",jsonObject.getString("xiaobao"));
            mylist.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, mylist,R.layout.bubaotixing_list,
                new String[]{"storename","name","phone","sn","type","xiaobao"},
                new int[]{R.id.bubaotixing_list_dm,R.id.bubaotixing_list_n,R.id.bubaotixing_list_phone,R.id.bubaotixing_list_bh,R.id.bubaotixing_list_lx,R.id.bubaotixing_list_xiaobao});
        List.setAdapter(adapter);

        //设置点击事件
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i=0;i<json.length();i++){
                    try {
                        JSONObject jsonObject= (JSONObject) json.get(i);
                        if (i==position){
                            Intent intent=new Intent(BuBaoTiXinActivity.this,MyStoreActivity.class);
                            Bundle bundle=new Bundle();
                            bundle.putString("SHOPID",jsonObject.getString("storeId"));
                            intent.putExtra("result",bundle);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The success path's only dismiss; it runs after the adapter and click listener are in
        // place.
        dialog.dismiss();
    }

    public void getIdleDev(){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        dialog.show();
        String id=mySharedPreferences.getAccountId(this);
        // Sent as num. Its value when nothing has been saved comes from MySharedPreferences.
        int num=mySharedPreferences.getNumber(this);
        JSONObject params=new JSONObject();
        try {
            params.put("id",id);
            params.put("num",num);
        }catch (JSONException e){
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost("common/getBubao", params, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String json) {
                PostDevString(json);
                refreshLayout.finishRefresh(true);
            }

            @Override
            public void No(Exception e) {
                PostDevNoString(e);
                refreshLayout.finishRefresh(false);
            }
        });
    }

    public void PostDevString(String json){
        try {
            JSONObject jsonObject=new JSONObject(json);
            String code=jsonObject.get("code").toString();
            String msg=jsonObject.get("msg").toString();
            // Success is code 200, with the rows under data; every other code dismisses the dialog
            // and shows the server's msg.
            if (code.equals("200")){
                JSONArray jsonArray=jsonObject.getJSONArray("data");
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
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs the exception under the tag 错误： and then tells the user the request failed.
     */
    public void PostDevNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：",e.toString());
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}

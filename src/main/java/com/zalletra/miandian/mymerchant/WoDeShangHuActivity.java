/*
 * Fetches the merchant list for the account id kept in MySharedPreferences by posting to
 * common/getMerchantList, then shows it in a ListView through a SimpleAdapter. The field Name acts
 * as an exact fullName filter: ShangHuLieBiaoActivity supplies it through onActivityResult, while
 * onCreate and a pull-to-refresh set it back to null so every merchant is listed. getMyShopData
 * shows a loading dialog and hands the response to PostString or PostNoString, and both dismiss
 * it. PostString passes the data array to MyListAdapter. Tapping a row opens
 * ShangHuXiangQingActivity, and returning from it reloads the list with the current filter.
 */
package com.zalletra.miandian.mymerchant;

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
import com.zalletra.miandian.mystore.MyMenDianActivity;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WoDeShangHuActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView SaiXuan;
    private RefreshLayout refreshLayout;
    private FloatingActionButton mdst;
    private FloatingActionsMenu fab_menu;
    private ListView List;
    private ImageView FanHui;
    /**
     * Merchant fullName to filter on; null shows all rows, otherwise MyListAdapter keeps only rows
     * whose fullName equals it exactly, case included.
     */
    private String Name;
    private MySharedPreferences mySharedPreferences;
    /**
     * Replaced by a new dialog on every getMyShopData call, so the response handlers dismiss
     * whichever dialog was created last.
     */
    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_wodeshanghu);
        Name=null;
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue));
        mySharedPreferences=new MySharedPreferences();
        MyFindByID();
        getMyShopData();


    }

    public void MyFindByID(){
        SaiXuan=(TextView)findViewById(R.id.wodeshanghu_shaixuan);
        SaiXuan.setOnClickListener(this);
        refreshLayout=(RefreshLayout)findViewById(R.id.wodeshanghu_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // Clearing Name first makes a pull-down always show the full list; the header is closed by
        // finishRefresh in the request callbacks, not here.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                Name=null;
                getMyShopData();
            }
        });
        mdst=(FloatingActionButton)findViewById(R.id.fab_mdst);
        mdst.setOnClickListener(this);
        fab_menu=(FloatingActionsMenu)findViewById(R.id.wodeshanghu_fab_menu);
        List=(ListView)findViewById(R.id.wodeshanghu_list);
        FanHui=(ImageView)findViewById(R.id.wodeshanghu_fanhui);
        FanHui.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.wodeshanghu_shaixuan:
                Intent shaixuan=new Intent(WoDeShangHuActivity.this,ShangHuLieBiaoActivity.class);
                // 1435 is the request code that onActivityResult reads the chosen name back under.
                startActivityForResult(shaixuan,1435);
                break;

            case R.id.wodeshanghu_fanhui:
                finish();
                break;

            case R.id.fab_mdst:
                fab_menu.collapse();
                startActivity(new Intent(WoDeShangHuActivity.this,MyMenDianActivity.class));
                // This screen is finished after opening MyMenDianActivity, so going back from
                // there does not return here.
                finish();
                break;
        }
    }

    /**
     * Rebuilds the whole adapter from the data array each time. Every element must be an object
     * with fullName, id, phone and shareRatio; a missing key makes getString throw, and the
     * exception reaches the catch in PostString with the list left as it was. For example, with
     * Name set to A and elements named A, B, A, two rows are built.
     */
    public void MyListAdapter(final JSONArray json) throws JSONException {
        final ArrayList<HashMap<String,String>> listItem = new ArrayList<>();
        for(int i = 0;i<json.length();i++){
            if(Name==null) {
                HashMap<String, String> map = new HashMap<>();
                JSONObject object = (JSONObject) json.get(i);
                    map.put("name", object.getString("fullName"));
                    map.put("merchantId", object.getString("id"));
                    map.put("phone", object.getString("phone"));
                    map.put("ratio", object.getString("shareRatio"));
                    listItem.add(map);
            }else {
                JSONObject object = (JSONObject) json.get(i);
                if(object.getString("fullName").equals(Name)){
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", object.getString("fullName"));
                    map.put("merchantId", object.getString("id"));
                    map.put("phone", object.getString("phone"));
                    map.put("ratio", object.getString("shareRatio"));
                    listItem.add(map);
                }
            }
        }
        // Keys and view ids pair up by position: name, merchantId, phone and ratio fill the four
        // views in that order.
        SimpleAdapter listItemAdapter = new SimpleAdapter(this,
                listItem,
                R.layout.wodeshanghu_list,
                new String[]{"name","merchantId","phone","ratio"},
                new int[]{R.id.wodeshanghu_list_n,R.id.wodeshanghu_list0_bh, R.id.wodeshanghu_list_phone, R.id.wodeshanghu_list_fc});
        List.setAdapter(listItemAdapter);
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list may be filtered by name, so take the id from the shown row
                Intent xiangqing = new Intent(WoDeShangHuActivity.this,ShangHuXiangQingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("merchantId",listItem.get(position).get("merchantId"));
                // The detail screen gets the id inside a Bundle stored under the extra key result.
                xiangqing.putExtra("result",bundle);
                // Request code 110 makes onActivityResult reload the list when the detail screen
                // closes.
                startActivityForResult(xiangqing,110);
            }
        });
    }


    public void getMyShopData(){
        //new出对象
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        dialog = new CustomDialog(this);
        //开始读条
        dialog.show();
        //准备好数据集合
        String accountId = mySharedPreferences.getAccountId(this);
        JSONObject secondJson = new JSONObject();
        try {
            secondJson.put("id",accountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //联网请求数据
        okhttpUtils.httpAppPost("common/getMerchantList", secondJson, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String json) {
                //返回请求结果到内部处理方法
                PostString(json);
                //结束下拉刷新
                refreshLayout.finishRefresh(true);
            }
            @Override
            public void No(Exception e) {
                //返回失败结果
                PostNoString(e);
                //结束下拉刷新
                refreshLayout.finishRefresh(false);
            }
        });
    }

    /**
     * Parses the response envelope. code is compared as text, so a numeric 200 in the JSON also
     * matches, because toString gives 200. Only 200 updates the list; 301, 500 and any other code
     * show msg in a toast.
     */
    public void PostString(String json){
        try {
            //结束读条
            dialog.dismiss();
            //递交数据
            JSONObject object = new JSONObject(json);
            String code = object.get("code").toString();
            String msg = object.get("msg").toString();
            if (code.equals("200")){
                //请求成功
                JSONArray array = (JSONArray)object.get("data");
                //获得列表
                MyListAdapter(array);
            }else if (code.equals("301")){
                //正常处理提示，code为301的处理不要改
                dialog.dismiss();
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            }else if (code.equals("500")){
                //程序处理错误返回结果，比如网络数据丢失或其他的
                dialog.dismiss();
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            }else {
                //其他不明错误
                dialog.dismiss();
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //http请求失败的参数
    public void PostNoString(Exception e){
        //结束读条
        dialog.dismiss();
        //错误原因
        Log.i("错误：",e.toString());
        //提示话语
        String msg = "联网请求数据失败，请稍后重试";
        //弹出错误Toast提示，让用户知道
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; both branches act on any result.
        switch (requestCode) {
            case 1435:
                // With no returned Intent the filter and the list stay unchanged.
                if (data != null) {
                    Name = data.getStringExtra("name");
                    getMyShopData();
                }
                break;
            case 110:
                // Reloads with the current Name, so a filtered view stays filtered after visiting
                // a merchant.
                getMyShopData();
                break;
            default:
                break;
        }
    }

}

/*
 * Fetches the account's device list with request flag on=0 and shows it in a pull-to-refresh
 * ListView, with each row showing its slot count and "xiaobao" values; tapping a row opens the
 * device detail screen. onCreateView binds the views and calls getDEVData, which shows the
 * progress dialog and posts the account id and type. On success PostString passes the data array
 * for code 200 to MyListAdapter, which builds the rows, maps each row back to its JSON index and
 * closes the dialog. Failures close the dialog in PostString or PostNoString and show a toast. A
 * pull-down repeats the request with a new dialog.
 */
package com.zalletra.miandian.assetsadministration;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线设备
 */

public class Fragment_ZaiXianSheBei extends Fragment{
    /**
     * Each successful load sets a new adapter and a new click listener on this list.
     */
    private ListView List;
    private MySharedPreferences mySharedPreferences;
    /**
     * The dialog is opened in getDEVData and closed by MyListAdapter on success or by the failure
     * branches.
     */
    private CustomDialog dialog;
    private RefreshLayout refreshLayout;//创建一个刷新语句
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zaixianshebei,container,false);
        // The layout must provide both the list id and the refresh layout id used below.
        List = (ListView) view.findViewById(R.id.zaixianshebei_list);
        mySharedPreferences = new MySharedPreferences();
        dialog = new CustomDialog(getContext());

        // 进入此页面获取所有设备信息
        getDEVData();

        refreshLayout = (RefreshLayout)view.findViewById(R.id.zaixianshebei_smartRefreshLayout);//获取刷新控件的布局
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));//设置经典风格

        // 下拉刷新状态类
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // Creating a new dialog before the request means the show in getDEVData and the
            // dismiss that follows use the same instance.
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                dialog = new CustomDialog(getContext());
                // 下拉刷新重新获取设备信息
                getDEVData();
            }
        });
        return view;
    }

    /**
     * Builds the rows from the server's device array, honouring the store-name filter. A
     * JSONException from a missing key goes up to PostString.
     */
    public void MyListAdapter(final JSONArray json) throws JSONException {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        // Entry k is the JSON index of visible row k. For example, if the filter keeps items 0 and
        // 3, this is [0, 3], and tapping row 1 opens item 3.
        final List<Integer> indexes = new ArrayList<Integer>();// 列表位置对应的json下标
        Map<String, Object> listItem;
        //设备初始数据
        for(int i=0;i<json.length();i++){
            listItem = new HashMap<String,Object>();
            JSONObject user = (JSONObject)json.get(i);

            listItem.put("name",user.get("name"));          //柜机名称
            listItem.put("ewmid",user.get("ewmid"));        //柜机SN
            // The slot count is read with getString and the xiaobao value with get, so each row
            // needs both keys.
            listItem.put("slot","槽口数:"+user.getString("slot")); //槽口数量
            listItem.put("xiaobao","小宝:"+user.get("xiaobao"));
            // 根据柜机名称筛选设备列表
            if(SheBetActivity.getStoreName()==null){
                // A null store name shows every device; otherwise only devices whose name equals
                // that store name are added, and their JSON index is added with them.
                listItems.add(listItem);
                indexes.add(i);
            }else if(SheBetActivity.getStoreName().equals(user.get("name"))){
                listItems.add(listItem);
                indexes.add(i);
            }
        }
        //数据填入ListView
        SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(),listItems, R.layout.shebei_list_z,
                new String[]{"name","ewmid","slot","xiaobao"},
                new int[]{R.id.shebei_list_m,R.id.shebei_list_b,R.id.shebei_list_c,R.id.shebei_list_x});
        // An empty result, or no device matching the filter, leaves the list with no rows.
        List.setAdapter(simpleAdapter);
        // The listener closes over this call's json and indexes, so taps always use the most
        // recent load.
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
                for(int i=0;i<json.length();i++) {
                    try {
                        JSONObject user = (JSONObject)json.get(i);
                        // When the JSON index equals the mapped index of the clicked row, the
                        // detail activity starts once, receiving the device id and SN in a Bundle
                        // under the "result" extra.
                        if(i==indexes.get(arg2)){
                            Intent intent = new Intent(getActivity(),SheBeiXinXiActivity.class);
                            //定义Bundle携带跳转参数
                            Bundle bundle = new Bundle();
                            bundle.putString("DEVID",(String)user.get("id"));
                            bundle.putString("SN",(String)user.get("ewmid")); //柜机SN
                            intent.putExtra("result",bundle);
                            startActivity(intent);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

            }
        });
        // This success-path dismiss matches the show() in getDEVData.
        dialog.dismiss();
    }

    // 设备信息数据获取
    public void getDEVData (){
        //创建okhttp请求对象
         OkhttpUtils okhttpUtils = new OkhttpUtils();
        // The dialog stays up until PostString or PostNoString reaches a dismiss.
        dialog.show();
        String id = mySharedPreferences.getAccountId(getContext());
        String type = mySharedPreferences.getAccountType(getContext());

        JSONObject json = new JSONObject();
        try {
            // The fragment that shows offline durations sends on=1 to the same endpoint; apart
            // from that, the two requests are identical.
            json.put("on",0);
            json.put("id",id);
            json.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each callback stops if the fragment has lost its context, otherwise it handles the
        // result and then closes the refresh header.
        OkhttpUtils.httpAppPost("common/getDevList", json ,new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                // A null context means the fragment is detached, so the response is dropped.
                if (getContext() == null) return;//页面已关闭
                //准备回调成功函数
                PostString(result);
                // finishRefresh is called on every success, including the first load, when no
                // pull-down is running.
                refreshLayout.finishRefresh(true);//传入false表示刷新失败
            }
            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                //请求失败回调
                PostNoString(e);
                refreshLayout.finishRefresh(false);//传入false表示刷新失败
            }
        });
    }

    // 判断返回结果信息
    public void PostString(String s){
        // The response must hold "code" and "msg", plus a "data" array when the code is 200.
        JSONObject json;
        try {
            json = new JSONObject(s);
            //判断请求成功与否
            String code = json.get("code").toString();
            // Because msg is read before the code is checked, a response without msg goes to the
            // catch block even when the code is 200.
            String msg = json.get("msg").toString();
            // Only "200" fills the list. "301", "500" and any other code close the dialog and show
            // the server's msg.
            if(code.equals("200")){
                JSONArray re_json = (JSONArray)json.get("data");
                MyListAdapter( re_json);
            }else if(code.equals("301")){
                //请求失败了
                dialog.dismiss();
                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
            }else if(code.equals("500")){
                //请求失败了
                dialog.dismiss();
                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
            }else{

                // Any code other than 200, 301 or 500 ends the same way, showing the server's msg.
                dialog.dismiss();
                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(getContext(),"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The exception is not inspected; whatever the cause, the user sees a general network-failure
     * toast.
     */
    public void PostNoString(Exception e){
        dialog.dismiss();
        Toast.makeText(getContext(),"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }
}

/*
 * Fetches the account's device list with request flag on=1 and shows it in a pull-to-refresh
 * ListView, where each row carries an offline-duration text; tapping a row opens the device detail
 * screen. onCreateView binds the views and calls getDEVData, which shows the progress dialog and
 * posts the account id and type. The success callback passes the body to PostString, which on code
 * 200 hands the data array to MyListAdapter; that method builds the rows, keeps the filter-to-JSON
 * index mapping and closes the dialog. Every failure path closes the dialog itself and shows a
 * toast, and each pull-down repeats the same request with a new dialog.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线设备
 */
public class Fragment_LiXianSheBei extends Fragment {
    /**
     * The same ListView is reused on every reload; each call to MyListAdapter replaces both its
     * adapter and its click listener.
     */
    private ListView List;
    private MySharedPreferences mySharedPreferences;
    /**
     * getDEVData shows this dialog, and exactly one later path dismisses it: the end of
     * MyListAdapter, a failure branch in PostString, or PostNoString.
     */
    private CustomDialog dialog;
    private RefreshLayout refreshLayout;//创建一个刷新语句
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain both the list and the refresh layout whose ids are looked up
        // below.
        View view = inflater.inflate(R.layout.fragment_lixianshebei,container,false);

        List = (ListView) view.findViewById(R.id.lixianshebei_list);

        mySharedPreferences = new MySharedPreferences();
        // The dialog must exist before getDEVData runs on the next step, because that method calls
        // show() on it straight away.
        dialog = new CustomDialog(getContext());

        // 进入此页面获取所有设备信息
        getDEVData();

        // The request above is started before this lookup, so the callbacks that call
        // finishRefresh depend on this field being set by the time they run.
        refreshLayout = (RefreshLayout)view.findViewById(R.id.lixianshebei_smartRefreshLayout);//获取刷新控件的布局
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));//设置经典风格

        // 下拉刷新状态类
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // On a pull-down a new dialog replaces the field, so the show in getDEVData and the
            // later dismiss both act on the same new instance.
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                dialog = new CustomDialog(getContext());
                // 下拉刷新重新获取设备信息
                getDEVData();
            }
        });
        return view;
    }
    // 设备信息接口
    public void MyListAdapter(final JSONArray json) throws JSONException {
        // The row maps use the keys that the SimpleAdapter below binds to the four text views.
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        // Entry k holds the JSON index of list row k, because the store filter can skip devices.
        // For example, if only items 1 and 4 match, this holds [1, 4], and tapping row 1 opens
        // item 4.
        final List<Integer> indexes = new ArrayList<Integer>();// 列表位置对应的json下标
        Map<String, Object> listItem;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date  curDate=new Date();//获取当前时间

        //设备初始数据
        for(int i=0;i<json.length();i++){
            listItem = new HashMap<String,Object>();
            // A missing name, ewmid, address or time key makes get or getString throw
            // JSONException, and that exception leaves this method to the catch block in
            // PostString.
            JSONObject user = (JSONObject)json.get(i);

            listItem.put("name",user.get("name"));          //柜机名称
            listItem.put("ewmid",user.get("ewmid"));        //柜机SN
            listItem.put("address","地址:"+user.get("address"));//地址
            // The raw time string goes through OkhttpUtils.getTimeOf, and the result is wrapped as
            // the "离线…分钟" text shown in the time column.
            listItem.put("time","离线"+OkhttpUtils.getTimeOf(user.getString("time"))+"分钟");//离线时长

            // 根据柜机名称筛选设备列表
            if(SheBetActivity.getStoreName()==null){
                // A null store name keeps every device; otherwise a device is kept only when its
                // name equals the name returned by SheBetActivity.getStoreName().
                listItems.add(listItem);
                indexes.add(i);
            }else if(SheBetActivity.getStoreName().equals(user.get("name"))){
                listItems.add(listItem);
                indexes.add(i);
            }
        }
        //数据填入ListView
        SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(),listItems, R.layout.shebei_list_l,
                new String[]{"name","ewmid","address","time"},
                new int[]{R.id.shebei0_list_n,R.id.shebei0_list_b,R.id.shebei0_list_d,R.id.shebei0_list_s});
        // If no device passes the filter, the adapter is empty and the list shows no rows.
        List.setAdapter(simpleAdapter);
        // The listener captures this call's json and indexes, so a tap always refers to the data
        // from the most recent load.
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
                // The loop checks every JSON index against the mapped index and starts the detail
                // activity only when they match, so one tap starts one activity.
                for(int i=0;i<json.length();i++) {
                    try {
                        JSONObject user = (JSONObject)json.get(i);
                        // indexes.get(arg2) turns the clicked row position back into the original
                        // JSON index.
                        if(i==indexes.get(arg2)){
                            Intent intent = new Intent(getActivity(),SheBeiXinXiActivity.class);// offline_device_details

                            //定义Bundle携带跳转参数
                            Bundle bundle = new Bundle();
                            // The detail screen gets the device id and SN inside a Bundle stored
                            // under the extra key "result". The (String) casts require both JSON
                            // values to be strings.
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
        // This is the success-path dismiss for the dialog that getDEVData showed.
        dialog.dismiss();
    }

    // 设备信息数据获取
    public void getDEVData(){
        OkhttpUtils okhttpUtils = new OkhttpUtils();
        // The dialog is shown before the request, and one of the branches in PostString or
        // PostNoString closes it.
        dialog.show();
        // The account id and type read from MySharedPreferences identify whose devices the server
        // returns.
        String id = mySharedPreferences.getAccountId(getContext());
        String type = mySharedPreferences.getAccountType(getContext());

        JSONObject json = new JSONObject();
        try {
            // The fragment that lists online devices sends the same request with on set to 0, so
            // this flag is the only difference between the two requests.
            json.put("on",1);
            json.put("id",id);
            json.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks first make sure the fragment still has a context, then update the list or
        // show a toast, and only after that close the refresh header.
        OkhttpUtils.httpAppPost("common/getDevList", json ,new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String result) {
                // A null context means the fragment is detached, so no UI work is done and the
                // refresh header is left as it is.
                if (getContext() == null) return;//页面已关闭
                //准备回调成功函数
                PostString(result);
                // finishRefresh is called even on the first load, when no pull-down is in
                // progress.
                refreshLayout.finishRefresh(true);
            }
            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                //请求失败回调
                PostNoString(e);
                refreshLayout.finishRefresh(false);
            }
        });
    }
    // 判断返回结果信息
    public void PostString(String s){
        // The response must be a JSON object with "code" and "msg" keys; for code 200 it must also
        // have a "data" array.
        JSONObject json;
        try {
            json = new JSONObject(s);
            //判断请求成功与否
            String code = json.get("code").toString();
            // msg is read before the code is checked, so a response without "msg" ends in the
            // catch block even when the code is 200.
            String msg = json.get("msg").toString();
            // Only "200" fills the list. "301", "500" and every other code close the dialog and
            // show the server's msg.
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
                //请求失败了
                dialog.dismiss();
                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Invalid JSON or a missing key lands here, which closes the dialog and shows a
            // general retry message.
            dialog.dismiss();
            Toast.makeText(getContext(),"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Called for a failed request; the exception is not examined, and the user only sees a general
     * network-failure toast.
     */
    public void PostNoString(Exception s){
        dialog.dismiss();
        Toast.makeText(getContext(),"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();

    }
}

/*
 * Shows a merchant's bill for a date range. Two text fields hold start and end dates in yyyy-MM-dd
 * form; they are filled with defaults and changed through date pickers. getIncomeDetails is called
 * from onCreate, the query button and pull-to-refresh; it checks the range with getDelta, then
 * posts the account and dates to common/incomeDetails. PostString writes the totals, records in
 * ZDMX whether detail viewing is enabled, and hands the list to MyListAdapter, which builds one
 * row per entry. ZDMX must be set before MyListAdapter runs, because it decides whether tapping a
 * row opens the detail screen for that row's date.
 */
package com.zalletra.miandian.merchanthomepage.home;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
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

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Name：我的账单界面
 */

public class MyZhangDanActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView FanHui;
    private TextView starttime,endttime,DataSX,ddrz,ljtk,ljsy;
    private ListView List;
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;
    private RefreshLayout refreshLayout;
    /**
     * Set true by PostString when the response has deatilAbility "0". Nothing in this class sets
     * it back, so it stays true for the rest of the activity's life.
     */
    private Boolean ZDMX=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_myzhangdan);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.orange, getTheme()));
        FindViewByID();

        try {
            getIncomeDetails();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    public void FindViewByID(){

        DataSX=(TextView)findViewById(R.id.wodezhangdan_sai);
        DataSX.setOnClickListener(this);
        ddrz=(TextView)findViewById(R.id.ddrz);
        ljtk=(TextView)findViewById(R.id.ljtk);
        ljsy=(TextView)findViewById(R.id.ljsy);
        starttime=(TextView)findViewById(R.id.starttime);
        starttime.setOnClickListener(this);
        // Default range text. getIncomeDetails parses both fields with yyyy-MM-dd, so any text
        // placed here must follow that pattern or the query throws ParseException.
        starttime.setText(OkhttpUtils.getOldDate(-8));
        endttime=(TextView)findViewById(R.id.endttime);
        endttime.setOnClickListener(this);
        endttime.setText(OkhttpUtils.getOldDate(-1));
        FanHui=(ImageView)findViewById(R.id.wodezhangdan_fanhui);
        FanHui.setOnClickListener(this);
        refreshLayout=(RefreshLayout)findViewById(R.id.wodezhangdan_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                try {
                    getIncomeDetails();
                } catch (ParseException e) {
                    e.printStackTrace();
                    // Only a date parse failure ends the refresh here; otherwise getIncomeDetails
                    // or its callbacks finish it.
                    refreshLayout.finishRefresh(false);
                }
            }
        });

        List=findViewById(R.id.wodezhangdan_list);

    }

    @Override
    public void onClick(View v) {
        // Both pickers open at today's date rather than the date already in the field.
        Calendar calendar = Calendar.getInstance();

        int yearC = calendar.get(Calendar.YEAR);
        int monthC = calendar.get(Calendar.MONTH);
        int dayC = calendar.get(Calendar.DAY_OF_MONTH);

        switch (v.getId()){
            case R.id.wodezhangdan_fanhui:
                finish();
                break;
            case R.id.wodezhangdan_sai:
                try {
                    getIncomeDetails();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.starttime:
                new DatePickerDialog(this,
                        AlertDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Builds a zero-padded yyyy-MM-dd string; for example, monthOfYear
                                // 2 and dayOfMonth 5 give "-03-05" after the year.
                                String monthm= String.valueOf(monthOfYear+1);
                                String daym= String.valueOf(dayOfMonth);

                                // monthOfYear 从 0 开始，补零看的是实际月份
                                if(monthOfYear+1<10){
                                    monthm="0"+monthm;
                                }

                                if(dayOfMonth<10){
                                    daym="0"+daym;
                                }

                                // Changing a date only updates the text. The bill reloads only on
                                // the query button or a pull.
                                starttime.setText(year+"-"+monthm+"-"+daym);
                            }
                        },
                        yearC,monthC,dayC).show();
                break;
            case R.id.endttime:
                new DatePickerDialog(this,
                        AlertDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String monthm= String.valueOf(monthOfYear+1);
                                String daym= String.valueOf(dayOfMonth);

                                // monthOfYear 从 0 开始，补零看的是实际月份
                                if(monthOfYear+1<10){
                                    monthm="0"+monthm;
                                }

                                if(dayOfMonth<10){
                                    daym="0"+daym;
                                }

                                endttime.setText(year+"-"+monthm+"-"+daym);
                            }
                        },
                        yearC,monthC,dayC).show();
                break;
        }
    }

    /*
    初始化列表
     */
    public void MyListAdapter(JSONArray jsonArray) throws JSONException, ParseException {
        // One map per entry. The keys are the adapter's from names and must match the array passed
        // to SimpleAdapter below.
        List<Map<String, String>> listItems=new ArrayList<>();
        for(int i=0;i<jsonArray.length();i++){
            Map<String,String> listItem=new HashMap<>();
            JSONObject jsonObjectList=jsonArray.getJSONObject(i);
            listItem.put("time", jsonObjectList.getString("date"));
            // Each double is turned into a string before building the BigDecimal, so the row sum
            // is exact for the printed values; income 100.5 and refund 20.5 give "121.0".
            BigDecimal b1= new BigDecimal(jsonObjectList.getDouble("income")+"");
            BigDecimal b2= new BigDecimal(jsonObjectList.getDouble("refund")+"");
            // "income" holds the sum while "sum" holds the raw income string. The list_sy column
            // therefore shows income plus refund, and list_ddrz shows income alone.
            listItem.put("income", b1.add(b2).toString());
            listItem.put("sum", jsonObjectList.getString("income"));
            listItem.put("refund", jsonObjectList.getString("refund"));

            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            // The row date is parsed as yyyy-MM-dd and one day is added for the second date
            // column. Calendar carries into the next month, so a date ending -01-31 gives one
            // ending -02-01.
            Date date = (Date) sdf.parseObject(jsonObjectList.getString("date"));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, +1);
            String date1 = sdf.format(calendar.getTime());
            listItem.put("time0", date1);

            listItems.add(listItem);
        }

        // The from keys and view ids pair by position: time to rq0, sum to list_ddrz, income to
        // list_sy, refund to list_ddtk and time0 to rq1.
        SimpleAdapter simpleAdapter=new SimpleAdapter(this,listItems,R.layout.wodezhangdan_list, new String[]{"time","sum","income","refund","time0"},new int[]{R.id.wodezhangdan_list_rq0,R.id.list_ddrz,R.id.list_sy,R.id.list_ddtk,R.id.wodezhangdan_list_rq1});
        List.setAdapter(simpleAdapter);

        if (ZDMX==true){
            // The listener captures jsonArray, so a tap reads the entry at the same position in
            // the array that built the adapter. It sends that entry's date under "time", inside a
            // Bundle stored as "result".
            List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        JSONObject jsonObjectList=jsonArray.getJSONObject(position);
                        Intent intent =new Intent(MyZhangDanActivity.this,ZhangDanXiangQingActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("time",jsonObjectList.getString("date"));
                        intent.putExtra("result",bundle);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }



    }

    /**
     * 获取账单明细
     */

    public void getIncomeDetails() throws ParseException {
        OkhttpUtils okhttpUtils=new OkhttpUtils();


        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        //检查时间
        long delta= okhttpUtils.getDelta((Date) sdf.parseObject(this.starttime.getText().toString()), (Date) sdf.parseObject(this.endttime.getText().toString()));
        // A range whose delta exceeds 31 is refused with a toast and a failed refresh; no loading
        // dialog appears and no request is made. A delta of exactly 31 still passes.
        if (delta>31) {
            Toast.makeText(this, "时间区间不能大于31天", Toast.LENGTH_SHORT).show();
            refreshLayout.finishRefresh(false);
        } else {
            // 添加转圈界面
            dialog = new CustomDialog(this);
            // The dialog is stored in the field so PostString or PostNoString can dismiss it when
            // the answer arrives.
            dialog.show();

            //获取之前存储的账户信息
            mySharedPreferences =new MySharedPreferences();
            //拿到账户信息，封装成json
            JSONObject requestobjection=new JSONObject();
            try {
                requestobjection.put("accountId", mySharedPreferences.getAccountId(this));
                requestobjection.put("accountType", mySharedPreferences.getAccountType(this));
                requestobjection.put("start", starttime.getText().toString());
                requestobjection.put("end", endttime.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            OkhttpUtils.httpAppPost("common/incomeDetails", requestobjection, new OkhttpUtils.OkhttpListener() {
                @Override
                public void Ok(String resultHttp) {
                    // Every server answer finishes the refresh as a success, even a non-200 code;
                    // only a network failure finishes it as failed.
                    PostString(resultHttp);
                    refreshLayout.finishRefresh(true);
                }

                @Override
                public void No(Exception e) {
                    PostNoString(e);
                    refreshLayout.finishRefresh(false);
                }
            });
        }
    }

    /**
     * 异步请求文本白
     */

    public void PostString(String resultHttp){
        try {
            JSONObject resultJson=new JSONObject(resultHttp);
            String code=resultJson.get("code").toString();
            String msg=resultJson.get("msg").toString();
            if (code.equals("200")){
                JSONObject data= (JSONObject) resultJson.get("data");
                ddrz.setText(data.getString("incomeSum"));
                ljtk.setText(data.getString("refundSum"));
                // The totals are parsed from their strings, so the sum keeps their scale; "10.10"
                // and "2.05" give "12.15".
                BigDecimal b1= new BigDecimal(data.getString("incomeSum"));
                BigDecimal b2= new BigDecimal(data.getString("refundSum"));
                ljsy.setText(b1.add(b2).toString());
                // Only the exact string "0" enables detail viewing; any other value leaves ZDMX as
                // it was.
                if (data.getString("deatilAbility").equals("0")) {
                    ZDMX=true;
                }

                // Called after ZDMX is updated, so the new adapter sees the current detail
                // setting. The dialog is dismissed only after the list is built.
                MyListAdapter((JSONArray) data.get("list"));

                dialog.dismiss();
            } else if (code.equals("301")){
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500" )){
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException | ParseException e) {
            dialog.dismiss();
            Toast.makeText(this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * 异步请求联网白
     */

    public void PostNoString(Exception e){
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}

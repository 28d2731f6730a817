/*
 * Shows account income for a date range, together with a list of daily rows. FindViewByID presets
 * the start and end text through OkhttpUtils.getOldDate and wires the clicks and the
 * pull-to-refresh. getIncomeDetails runs from onCreate, from a pull to refresh and from the filter
 * button; it reads both date texts and posts them to "common/incomeDetails". PostString sets the
 * three totals and passes the "list" array to MyListAdapter, which builds the rows and opens
 * ZhangDanMingXiActivity with the tapped row's date. Picking a date only changes the text, and a
 * new request waits for the filter button or a pull.
 */
package com.zalletra.miandian.mycenter.mybill;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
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

public class WoDeZhangDanActivity extends AppCompatActivity implements View.OnClickListener {
    private MySharedPreferences mySharedPreferences;
    private CustomDialog dialog;
    private ImageView FanHui;
    private TextView DataSX;            //筛选
    private TextView ddrz;              //订单入账
    private TextView ljtk;              //累计退款
    private TextView ljsy;              //累计收益
    private TextView endttime;          //结束时间
    private TextView starttime;         //开始时间
    private ListView List;
    private RefreshLayout refreshLayout;//下拉刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_wodezhangdan);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue, getTheme()));

        // Must run before getIncomeDetails, which reads the date views and finishes refreshLayout.
        FindViewByID();
        try {
            getIncomeDetails();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void FindViewByID() {
        DataSX = findViewById(R.id.wodezhangdan_sai);
        DataSX.setOnClickListener(this);

        ddrz = findViewById(R.id.ddrz);
        ljtk = findViewById(R.id.ljtk);
        ljsy = findViewById(R.id.ljsy);

        starttime = findViewById(R.id.starttime);
        starttime.setOnClickListener(this);
        // Both date texts are later parsed with "yyyy-MM-dd", so anything written into them must
        // keep that pattern or getIncomeDetails throws ParseException.
        starttime.setText(OkhttpUtils.getOldDate(-8));

        endttime = findViewById(R.id.endttime);
        endttime.setOnClickListener(this);
        endttime.setText(OkhttpUtils.getOldDate(-1));


        //--返回
        FanHui = findViewById(R.id.wodezhangdan_fanhui);
        FanHui.setOnClickListener(this);

        //--下拉刷新
        refreshLayout = findViewById(R.id.wodezhangdan_smartRefreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // On a successful parse, getIncomeDetails or its callbacks finish the refresh
                // themselves; only a parse failure is finished here.
                try {
                    getIncomeDetails();
                } catch (ParseException e) {
                    e.printStackTrace();
                    // This refreshLayout is the listener's parameter, which hides the field of the
                    // same name.
                    refreshLayout.finishRefresh(false);
                }
            }
        });
        //--账单列表
        List = findViewById(R.id.wodezhangdan_list);
    }

    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.starttime:
                // The picker always opens on today's date, not on the date already shown.
                Calendar c = Calendar.getInstance();
                int cyear = c.get(Calendar.YEAR);
                int cmonth = c.get(Calendar.MONTH);
                int cday = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        // DatePicker months start at 0. A month index of 2 becomes 3 and is padded
                        // to "03", and a day of 5 becomes "05", which keeps the "yyyy-MM-dd"
                        // pattern.
                        i1 = i1 + 1;
                        String m = String.valueOf(i1);
                        String d = String.valueOf(i2);
                        if (i1 < 10) {
                            m = "0" + i1;
                        }
                        if (i2 < 10) {
                            d = "0" + i2;
                        }
                        starttime.setText(i + "-" + m + "-" + d);
                    }
                }, cyear, cmonth, cday);
                dialog.show();
                break;

            case R.id.endttime:
                Calendar c1 = Calendar.getInstance();
                int cyear1 = c1.get(Calendar.YEAR);
                int cmonth1 = c1.get(Calendar.MONTH);
                int cday1 = c1.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog1 = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        i1 = i1 + 1;
                        String m = String.valueOf(i1);
                        String d = String.valueOf(i2);

                        if (i1 < 10) {
                            m = "0" + i1;
                        }
                        if (i2 < 10) {
                            d = "0" + i2;
                        }
                        endttime.setText(i + "-" + m + "-" + d);
                    }
                }, cyear1, cmonth1, cday1);
                dialog1.show();
                break;

            case R.id.wodezhangdan_fanhui://-----返回
                finish();
                break;

            // Re-reads both shown dates and requests again; on a ParseException no dialog is shown
            // and nothing is sent.
            case R.id.wodezhangdan_sai://-----筛选
                try {
                    getIncomeDetails();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Builds one row map per array element, in array order, so a row's list position equals its
     * index in Ja.
     */
    public void MyListAdapter(JSONArray Ja) throws JSONException, ParseException {
        List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
        for (int i = 0; i < Ja.length(); i++) {
            Map<String, String> listItem = new HashMap<String, String>();
            JSONObject jsonObject = Ja.getJSONObject(i);
            listItem.put("time", jsonObject.getString("date"));

            // Building each BigDecimal from the double's text gives exact decimal addition. For
            // example, income 12.5 and refund 3 become "12.5" and "3.0", which add up to "15.5".
            BigDecimal bigDecimal = new BigDecimal("" + jsonObject.getDouble("income"));
            bigDecimal = bigDecimal.add(new BigDecimal("" + jsonObject.getDouble("refund")));
            listItem.put("income", bigDecimal.toString());

            // "sum" holds the raw income and "income" holds income plus refund; the adapter arrays
            // below show them in the entry column and the earnings column.
            listItem.put("sum", jsonObject.getString("income"));
            listItem.put("refund", jsonObject.getString("refund"));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // A row date that does not parse throws ParseException out to PostString's catch
            // block, so no adapter is set for that response.
            Date strtodate = (Date) formatter.parseObject(jsonObject.getString("date"));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(strtodate);
            // Calendar.add rolls over month and year, so the last day of a month becomes the first
            // day of the next.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            Date date = calendar.getTime();
            // 次日日期
            listItem.put("time0", formatter.format(date));
            listItems.add(listItem);
        }
        // The key array and the view id array pair up by position: time, sum, income, refund and
        // time0 fill the matching five views.
        SimpleAdapter List2L = new SimpleAdapter(this,
                listItems,// 数据源
                R.layout.wodezhangdan_list,//子项布局文件
                //动态数组与子项布局相关联的项
                new String[]{"time", "sum", "income", "refund", "time0"},
                new int[]{R.id.wodezhangdan_list_rq0, R.id.list_ddrz, R.id.list_sy, R.id.list_ddtk, R.id.wodezhangdan_list_rq1}
        );
        List.setAdapter(List2L);
        // The listener reads the JSONArray it captured, using the row position directly as the
        // array index.
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                try {
                    JSONObject jsonObject = Ja.getJSONObject(i);
                    Intent intent = new Intent(WoDeZhangDanActivity.this, ZhangDanMingXiActivity.class);
                    Bundle extra = new Bundle();
                    // Only the tapped row's original date string is passed, under "time" in a
                    // "result" bundle.
                    extra.putString("time", jsonObject.getString("date"));
                    intent.putExtra("result", extra);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses both shown dates. If getDelta reports more than 31 days, a toast is shown, the refresh
     * is finished and no request is sent.
     */
    public void getIncomeDetails() throws ParseException {
        new OkhttpUtils();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date ParseBegin = (Date) formatter.parseObject(starttime.getText().toString());
        Date ParseEnd = (Date) formatter.parseObject(endttime.getText().toString());
        int day = OkhttpUtils.getDelta(ParseBegin, ParseEnd);
        Log.i("<<<<<<<<<<<<", "时间差: " + day);
        if (day > 31) {
            Toast.makeText(this, "时间区间不能大于31天", Toast.LENGTH_SHORT).show();
            refreshLayout.finishRefresh(false);
        } else {
            // A new dialog replaces the field on each request, and the callbacks dismiss whichever
            // one is current.
            dialog = new CustomDialog(this);
            dialog.show();
            // This is the only use of mySharedPreferences in this class, so it is created here for
            // each request.
            mySharedPreferences = new MySharedPreferences();
            JSONObject jsonValue = new JSONObject();
            try {
                jsonValue.put("accountId", mySharedPreferences.getAccountId(this));
                jsonValue.put("accountType", mySharedPreferences.getAccountType(this));
                // The dates are sent exactly as shown, in the same "yyyy-MM-dd" text that was just
                // checked.
                jsonValue.put("start", starttime.getText().toString());
                jsonValue.put("end", endttime.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OkhttpUtils.httpAppPost("common/incomeDetails", jsonValue, new OkhttpUtils.OkhttpListener() {
                @Override
                public void Ok(String string) {
                    // The refresh is marked successful whenever a response body arrives, whatever
                    // its code, and is marked failed only on a transport error.
                    PostString(string);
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

    public void PostString(String string) {
        try {
            JSONObject JO = new JSONObject(string);
            String code = JO.get("code").toString();
            String mag = JO.get("msg").toString();
            if (code.equals("200")) {
                JSONObject jsonobj = (JSONObject) JO.get("data");
                //累计入账
                ddrz.setText(jsonobj.getString("incomeSum"));
                //累计退款
                ljtk.setText(jsonobj.getString("refundSum"));
                //累计收益
                BigDecimal decimal = new BigDecimal(jsonobj.getString("incomeSum"));

                decimal = decimal.add(new BigDecimal(jsonobj.getString("refundSum")));

                ljsy.setText(decimal.toString());
                MyListAdapter((JSONArray) jsonobj.get("list"));
                // The dialog is dismissed only after the list is built, and exceptions from
                // building it are handled by the catch block below.
                dialog.dismiss();
            } else if (code.equals("301")) {
                dialog.dismiss();
                Toast.makeText(this, mag, Toast.LENGTH_SHORT).show();
            } else if (code.equals("500")) {
                dialog.dismiss();
                Toast.makeText(this, mag, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(this, mag, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException | ParseException e) {
            dialog.dismiss();
            Toast.makeText(this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Only the dialog and a toast are handled here; the refresh is finished by the calling
     * callback.
     */
    public void PostNoString(Exception e) {
        dialog.dismiss();
        Log.i("错误：", e.toString());
        Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}

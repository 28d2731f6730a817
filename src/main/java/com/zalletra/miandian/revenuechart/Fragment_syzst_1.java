/*
 * Loads income or order-count trends from the server and draws them as three line charts: the
 * seven days before today, week buckets supplied by OkhttpUtils, and the six months before the
 * current one. getChartData posts the account id and type with dev "1" to an endpoint picked by
 * ShouYiZouShiTuActivity.getMyView(), and shows a loading dialog while it waits. PostString checks
 * the reply, sets the unit captions, and hands the day, week and month arrays to setDayData,
 * setWeekData and setMonthDate. Each of those builds x-axis labels, matches server entries to them
 * by their "date" text, and passes the points to MyLineCharView for one chart. Pull-to-refresh
 * runs the whole request again.
 */
package com.zalletra.miandian.revenuechart;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_syzst_1 extends Fragment {

    private View view;
    private LineChartView linechart0;//日收益折线表
    private LineChartView linechart1;//周收益折线表
    private LineChartView linechart2;//月收益折线表
    /**
     * Holds the most recent chart builder; each of the three chart methods replaces it, and
     * nothing else reads it.
     */
    private MyLineCharView myLineCharView;
    private MySharedPreferences mySharedPreferences;
    /**
     * Loading dialog; getChartData makes a new one on every call, and the callbacks dismiss it on
     * success, server error, parse error and network failure.
     */
    private CustomDialog dialog;
    /**
     * Pull-to-refresh container; its listener reloads all three charts, and the request callbacks
     * end its animation as a success or a failure.
     */
    private RefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_syzst_1, container, false);

        linechart0 = (LineChartView) view.findViewById(R.id.tubiao0_line0);
        linechart1 = (LineChartView) view.findViewById(R.id.tubiao1_line1);
        linechart2 = (LineChartView) view.findViewById(R.id.tubiao2_line2);

        // The first load starts as soon as the layout is inflated, so the charts fill without a
        // pull.
        getChartData();

        //刷新
        refreshLayout = (RefreshLayout) view.findViewById(R.id.syzst_1);
        // Objects.requireNonNull throws if the fragment has no context at this point, rather than
        // passing null to the header.
        refreshLayout.setRefreshHeader(new ClassicsHeader(Objects.requireNonNull(getContext())));
        refreshLayout.setOnRefreshListener(refreshLayout -> getChartData());

        return view;
    }

    private void getChartData(){
        new OkhttpUtils();
        dialog = new CustomDialog(getContext());
        dialog.show();
        String url;
        // The same static flag is read again while parsing to choose the "income" or "count" field
        // and the unit captions, so the reply is read under whatever value the flag has when it
        // arrives.
        if (ShouYiZouShiTuActivity.getMyView()){
            url = "common/getIncomeTrend";
        }else {
            url = "common/getOrderTrend";
        }
        mySharedPreferences = new MySharedPreferences();
        String id = mySharedPreferences.getAccountId(getContext());
        String type = mySharedPreferences.getAccountType(getContext());
        //POST请求携带数据
        JSONObject json = new JSONObject();
        try {
            json.put("id",id);
            json.put("type",type);
            // This fragment sends dev "1"; Fragment_syzst_2 sends "2" to the same endpoints with
            // the same id and type.
            json.put("dev","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost(url, json, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String PostString) {
                if (getContext() == null) return;//页面已关闭
                // PostString dismisses the dialog itself on each of its outcomes, so this success
                // path does not.
                PostString(PostString);
                refreshLayout.finishRefresh(true);
            }

            @Override
            public void No(Exception No) {
                if (getContext() == null) return;//页面已关闭
                refreshLayout.finishRefresh(false);
                dialog.dismiss();
                Log.i("错误：",No.toString());
                Toast.makeText(getContext(), "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The reply's "code" is compared as text with "200". On success, the three arrays under "data"
     * are drawn in order day, week, month. Otherwise the server's "msg" is shown. A missing key or
     * wrong JSON type throws JSONException and shows a generic toast, but any chart drawn before
     * the throw keeps its new data.
     */
    public void PostString(String postString){
        try {
            JSONObject jsonObject = new JSONObject(postString);
            String code = jsonObject.get("code").toString();
            String msg = jsonObject.get("msg").toString();
            if (code.equals("200")) {
                // Units are set before the arrays are parsed, so they match the current flag even
                // if a later array fails.
                unitConversion();
                JSONObject data = (JSONObject) jsonObject.get("data");
                JSONArray day = data.getJSONArray("day");
                JSONArray week = data.getJSONArray("week");
                JSONArray month = data.getJSONArray("month");
                setDayData(day);
                setWeekData(week);
                setMonthDate(month);
                dialog.dismiss();
            } else {
                dialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(getContext(), "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Builds the day chart. There are seven x positions for the seven days before today, each
     * labelled with its day of the month plus 号. Every value starts at 0 in map and is overwritten
     * by a server entry whose "date" equals the label text exactly.
     */
    private void setDayData(JSONArray day) throws JSONException {
        List<PointValue> Yvalues = new ArrayList<>();//坐标点
        List<AxisValue> Xbottom = new ArrayList<>();//x轴底部坐标点
        List<String> numList = new ArrayList<>();//x轴底部坐标点
        final int numBer = 7;//x轴坐标点数量
        // a runs from 0 to 6 in step with i - 1, so the day offset passed below goes from -7 (a=0)
        // up to -1 (a=6).
        int a = 0;
        Map<Integer,Float> map = new HashMap<>();
        for (int i = 0; i < numBer; i++) {
            map.put(i,0f);
        }

        for (int i = 1; i < numBer+1; i++) {//代表得到几个数据
            if (a >= numBer) {//代表一共几个坐标点
                break;
            }
            String numDate;
            //往前推七天、六天...一天，取日期中的日
            String startTime = OkhttpUtils.getOldDate(-(numBer - a));
            // Only the text after the last '-' is kept, so the server's "date" must be in that
            // same form, leading zero included, for equals() to match.
            numDate = startTime.substring(startTime.lastIndexOf("-") + 1);
            numList.add(numDate);
            AxisValue axisValueX = new AxisValue(i-1).setLabel(numDate + "号");
            Xbottom.add(axisValueX);
            a++;
        }

        //获取的List中是否有数据，没有就添加默认数据0
        if (day.length() == 0) {
            for (int i = 0; i < numList.size(); i++) {
                Yvalues.add(new PointValue(i,0));
            }
        }else {
            // Each server entry is compared with each label. An entry whose date matches no label
            // is dropped, and when two entries share a date the later one wins.
            for (int i = 0; i < day.length(); i++) {
                for (int j = 0; j < numList.size(); j++) {
                    JSONObject js = day.getJSONObject(i);
                    String date = js.getString("date");
                    if (numList.get(j).equals(date)) {
                        if (ShouYiZouShiTuActivity.getMyView()){
                            map.put(j,(float)js.getDouble("income"));
                        }else {
                            map.put(j,(float)js.getDouble("count"));
                        }
                    }
                }
            }
        }
        // Unmatched positions keep the 0 seeded above, so each of the seven label indexes gets
        // exactly one point.
        for (int i = 0; i < numList.size(); i++) {
            if (map.get(i) == 0){
                Yvalues.add(new PointValue(i,0));
            }else {
                Yvalues.add(new PointValue(i,map.get(i)));
            }
        }

        // Point x values are label indexes, the same numbers given to AxisValue(i - 1) above,
        // which puts each value over its label; numBer also caps the label characters.
        myLineCharView = new MyLineCharView(getContext(),linechart0, Yvalues, Xbottom,numBer);
    }

    /**
     * Builds the week chart the same way, except that labels and match keys come from OkhttpUtils.
     * getWeekList must line up index for index with getWeekAxisValue and hold at most seven
     * entries, because map is seeded only for keys 0 to 6.
     */
    private void setWeekData(JSONArray week) throws JSONException {
        List<PointValue> Yvalues = new ArrayList<>();//坐标点
        List<AxisValue> Xbottom = new ArrayList<>();//x轴底部坐标点
        List<String> numList = new ArrayList<>();//x轴底部坐标点
        final int numBer = 7;//x轴坐标点数量
        Map<Integer,Float> map = new HashMap<>();
        for (int i = 0; i < numBer; i++) {
            map.put(i,0f);
        }

        Xbottom.addAll(OkhttpUtils.getWeekAxisValue());
        numList.addAll(OkhttpUtils.getWeekList());
        //获取的List中是否有数据，没有就添加默认数据0
        if (week.length() == 0) {
            for (int i = 0; i < numList.size(); i++) {
                Yvalues.add(new PointValue(i,0));
            }
        }else {
            for (int i = 0; i < week.length(); i++) {
                for (int j = 0; j < numList.size(); j++) {
                    JSONObject js = week.getJSONObject(i);
                    String date = js.getString("date");
                    if (numList.get(j).equals(date)) {
                        if (ShouYiZouShiTuActivity.getMyView()){
                            map.put(j,(float)js.getDouble("income"));
                        }else {
                            map.put(j,(float)js.getDouble("count"));
                        }
                    }
                }
            }
        }
        for (int i = 0; i < numList.size(); i++) {
            if (map.get(i) == 0){
                Yvalues.add(new PointValue(i,0));
            }else {
                Yvalues.add(new PointValue(i,map.get(i)));
            }
        }

        myLineCharView = new MyLineCharView(getContext(),linechart1, Yvalues, Xbottom,numBer);
    }

    /**
     * Builds the month chart: six labels for the six months before the current one, as two-digit
     * month numbers followed by 月, wrapping back across the start of the year.
     */
    private void setMonthDate(JSONArray month) throws JSONException {
        List<PointValue> Yvalues = new ArrayList<>();//坐标点
        List<AxisValue> Xbottom = new ArrayList<>();//x轴底部坐标点
        List<String> numList = new ArrayList<>();//x轴底部坐标点
        final int numBer = 6;//x轴坐标点数量
        int a = 0;
        Map<Integer,Float> map = new HashMap<>();
        for (int i = 0; i < numBer+1; i++) {
            map.put(i,0f);
        }

        for (int i = 1; i < numBer+1; i++) {
            if (a >= numBer) {
                break;
            }
            String numDate;
            //取当前日期中的月份，再减去六、五...一
            String startTime = OkhttpUtils.getOldDate(0);
            numDate = startTime.substring(startTime.indexOf("-") + 1, startTime.lastIndexOf("-"));
            // The current month is moved back by six down to one.
            // Example: in March with a=0 this gives 3 - 6 = -3, which wraps to 9 and is labelled
            // "09月".
            int monthT = Integer.parseInt(numDate) - (numBer-a);
            // Offsets run from 6 down to 1, so the smallest possible monthT is 1 - 6 = -5, and a
            // single addition of 12 (giving 7) is always enough.
            if (monthT <= 0){
                monthT = 12 + monthT;
            }
            String numDate2 = String.valueOf(monthT);
            // Padding to two digits lets a key such as "09" match the server's "date" text
            // exactly.
            if (monthT < 10){
                numDate2 = "0"+numDate2;
            }
            numList.add(numDate2);
            AxisValue axisValueX = new AxisValue(i-1).setLabel(numDate2 + "月");
            Xbottom.add(axisValueX);
            a++;
        }

        //获取的List中是否有数据，没有就添加默认数据0
        if (month.length() == 0) {
            for (int i = 0; i < numList.size(); i++) {
                Yvalues.add(new PointValue(i,0));
            }
        }else {
            for (int i = 0; i < month.length(); i++) {
                for (int j = 0; j < numList.size(); j++) {
                    JSONObject js = month.getJSONObject(i);
                    String date = js.getString("date");
                    if (numList.get(j).equals(date)) {
                        if (ShouYiZouShiTuActivity.getMyView()){
                            map.put(j,(float)js.getDouble("income"));
                        }else {
                            map.put(j,(float)js.getDouble("count"));
                        }
                    }
                }
            }
        }
        for (int i = 0; i < numList.size(); i++) {
            if (map.get(i) == 0){
                Yvalues.add(new PointValue(i,0));
            }else {
                Yvalues.add(new PointValue(i,map.get(i)));
            }
        }

        // 6 is passed as the label character limit for two-digit month labels.
        myLineCharView = new MyLineCharView(getContext(),linechart2, Yvalues, Xbottom,numBer);
    }

    /**
     * Sets all three unit captions from the flag that chose the endpoint: 元 when it selects
     * income, 笔 when it selects counts.
     */
    private void unitConversion(){
        TextView unit0 = (TextView) view.findViewById(R.id.unit0);
        TextView unit1 = (TextView) view.findViewById(R.id.unit1);
        TextView unit2 = (TextView) view.findViewById(R.id.unit2);

        if (ShouYiZouShiTuActivity.getMyView()){
            unit0.setText("单位(元)");
            unit1.setText("单位(元)");
            unit2.setText("单位(元)");
        }else {
            unit0.setText("单位(笔)");
            unit1.setText("单位(笔)");
            unit2.setText("单位(笔)");
        }
    }
}

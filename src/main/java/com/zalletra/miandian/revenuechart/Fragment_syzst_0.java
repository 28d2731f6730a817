/*
 * Loads day, week and month trend data for the signed-in account and draws each series on its own
 * line chart. ShouYiZouShiTuActivity.getMyView() selects the data: true uses the income endpoint,
 * the "income" field and yuan unit labels; false uses the order endpoint, the "count" field and
 * count unit labels. getChartData runs once when the view is created and again on each
 * pull-to-refresh, and PostString hands the response to three builders. Each builder makes fixed
 * x-axis labels, fills zero-initialised slots from the server entries whose "date" equals a label,
 * and passes the points to a new MyLineCharView.
 */
package com.zalletra.miandian.revenuechart;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Objects;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_syzst_0 extends Fragment {
    private LineChartView linechart0,linechart1,linechart2;
    private View view;
    private RefreshLayout refreshLayout;
    /**
     * Reassigned by each of the three builders; after a parse it holds the month chart's instance.
     */
    private MyLineCharView myLineCharView;
    private CustomDialog dialog;
    private MySharedPreferences mySharedPreferences;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_syzst_0, container, false);

        linechart0 = view.findViewById(R.id.tubiao0_line0);
        linechart1 = view.findViewById(R.id.tubiao1_line1);
        linechart2 = view.findViewById(R.id.tubiao2_line2);
        //加载图表数据
        getChartData();

        refreshLayout=view.findViewById(R.id.syzst_0);
        // requireNonNull throws at once if the fragment has no context here, instead of failing
        // later inside the header.
        refreshLayout.setRefreshHeader(new ClassicsHeader(Objects.requireNonNull(getContext())));//下拉刷新头部
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            getChartData();
        });
        return view;
    }
    //请求图表数据
    private void getChartData(){
        OkhttpUtils okhttp=new OkhttpUtils();
        dialog=new CustomDialog(getContext());
        dialog.show();
        String url;
        // The flag is read again when the response is parsed, so the endpoint and the value field
        // chosen later agree only if it stays the same in between.
        if (ShouYiZouShiTuActivity.getMyView()){
             url="common/getIncomeTrend";
        }else {
             url="common/getOrderTrend";
        }
        mySharedPreferences=new MySharedPreferences();
        String userId=mySharedPreferences.getAccountId(getContext());
        String userType=mySharedPreferences.getAccountType(getContext());
        JSONObject data=new JSONObject();
        try {
            data.put("id",userId);
            data.put("type",userType);
            // "dev" is always sent as the string "0".
            data.put("dev","0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.httpAppPost(url, data, new OkhttpUtils.OkhttpListener() {
            @Override
            public void Ok(String s) {
                // The response can arrive after the fragment has been detached; without this
                // check, toasts and views would be used with a null context.
                if (getContext() == null) return;//页面已关闭
                PostString(s);
                refreshLayout.finishRefresh(true);
            }

            @Override
            public void No(Exception e) {
                if (getContext() == null) return;//页面已关闭
                refreshLayout.finishRefresh(false);
                dialog.dismiss();
                Log.i("错误：",e.toString());
                Toast.makeText(getContext(),"联网请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        });
    }
    //解析数据
    public void PostString(String s){
        try {
            JSONObject request=new JSONObject(s);
            String code=request.get("code").toString();
            String msg=request.get("msg").toString();
            // On any non-"200" code the server's msg is shown and no chart is changed.
            if (code.equals("200")){
                // Runs before the builders, so the unit labels change even if one of the arrays
                // below fails to parse.
                unitConversion();
                JSONObject data= (JSONObject) request.get("data");
                //显示按日折线图
                JSONArray day= data.getJSONArray("day");
                setDayData(day);
                //显示按周折线图
                JSONArray week=data.getJSONArray("week");
                setWeekData(week);
                JSONArray month=data.getJSONArray("month");
                setMonthDate(month);
                dialog.dismiss();
            }else {
                dialog.dismiss();
                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            dialog.dismiss();
            Toast.makeText(getContext(),"请求数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }
    //显示按日统计收益数据;
    private  void setDayData(JSONArray day) throws JSONException {


        List<PointValue> mPointValuesNumber=new ArrayList<>(); //折线图上的数据
        List<AxisValue> dayAxisValue=new ArrayList<>();
        List<String> dayList=new ArrayList<>();
        HashMap<Integer, Float> mapData =new HashMap<>();
        mapData.put(0,0.0f);
        mapData.put(1,0.0f);
        mapData.put(2,0.0f);
        mapData.put(3,0.0f);
        mapData.put(4,0.0f);
        mapData.put(5,0.0f);
        mapData.put(6,0.0f);
       //设置X轴的数据
        for (int i=1,j=7;i<8&&j>0;i++,j--){
            String oldDate=OkhttpUtils.getOldDate(-j);
            int lastIndex=oldDate.lastIndexOf("-");
            String data=oldDate.substring(lastIndex+1);
            dayList.add(data);
            AxisValue axisValue=new AxisValue(i-1).setLabel(data+"号");//X轴刻度标签
            dayAxisValue.add(axisValue);
        }

        if (day.length()==0){
            for (int i=0;i<dayList.size();i++){
                mPointValuesNumber.add(new PointValue(i,0.0f));
            }
        }else {

            // Each server entry is compared with every label; a match writes its value into slot
            // j. A later entry with the same date overwrites an earlier one, and an entry whose
            // date matches no label is ignored.
            for (int i=0;i<day.length();i++){
                for (int j=0;j<dayList.size();j++){
                    JSONObject obj =day .getJSONObject(i);

                    if (dayList.get(j).equals(obj.getString("date"))){
                        if (ShouYiZouShiTuActivity.getMyView()){
                            mapData.put(j,(float)obj.getDouble("income"));
                        }else {
                            mapData.put(j,(float)obj.getDouble("count"));
                        }

                    }
                }
            }
        }

        for (int i=0;i<dayList.size();i++){
            if ((float)mapData.get(i)==0.0f){
                mPointValuesNumber.add(new PointValue(i,0));
            }else {
                mPointValuesNumber.add(new PointValue(i,(float)mapData.get(i)));
            }

        }
        // The last argument is the number of x slots, 7 here and 6 for the month chart.
        myLineCharView=new MyLineCharView(getContext(),linechart0,mPointValuesNumber,dayAxisValue,7);
    }
    //显示按周的收益数据
    private void setWeekData(JSONArray week) throws JSONException {


        List<PointValue> weekPointValuesNumber=new ArrayList<>(); //折线图上的数据
        List<AxisValue> weekAxisValues=new ArrayList<>(); //曲线图x轴坐标的类
        List<String> weekList=new ArrayList<>();
        HashMap<Integer, Float> mapData =new HashMap<>();

        mapData.put(0,0.0f);
        mapData.put(1,0.0f);
        mapData.put(2,0.0f);
        mapData.put(3,0.0f);
        mapData.put(4,0.0f);
        mapData.put(5,0.0f);
        mapData.put(6,0.0f);
        //设置X轴的数据
        weekAxisValues = OkhttpUtils.getWeekAxisValue();
        weekList =OkhttpUtils.getWeekList();
        if (week.length()==0){
            for (int i=0;i<weekList.size();i++){
                weekPointValuesNumber.add(new PointValue(i,0.0f));
            }
        }else {
            for (int i=0;i<week.length();i++){
                for (int j=0;j<weekList.size();j++){
                    JSONObject obj =week .getJSONObject(i);

                    if (weekList.get(j).equals(obj.getString("date"))){
                        if (ShouYiZouShiTuActivity.getMyView()){
                            mapData.put(j,(float)obj.getDouble("income"));
                        }else {
                            mapData.put(j,(float)obj.getDouble("count"));
                        }

                    }
                }
            }
        }
        // mapData has keys 0..6 only, so weekList must have at most seven entries; a missing key
        // would unbox null and throw.
        for (int i=0;i<weekList.size();i++){
            if ((float)mapData.get(i)==0.0f){
                weekPointValuesNumber.add(new PointValue(i,0));
            }else {
                weekPointValuesNumber.add(new PointValue(i,(float)mapData.get(i)));
            }

        }
        myLineCharView=new MyLineCharView(getContext(),linechart1,weekPointValuesNumber,weekAxisValues,7);
    }
    //显示按月收益数据
    private void setMonthDate(JSONArray date) throws JSONException {



        List<PointValue> monthPointValuesNumber=new ArrayList<>(); //折线图上的数据
        List<AxisValue> monthAxisValues=new ArrayList<>(); //曲线图x轴坐标的类
        List<String> monthList=new ArrayList<>();
        HashMap<Integer, Float> mapData =new HashMap<>();
        mapData.put(0,0.0f);
        mapData.put(1,0.0f);
        mapData.put(2,0.0f);
        mapData.put(3,0.0f);
        mapData.put(4,0.0f);
        mapData.put(5,0.0f);
        mapData.put(6,0.0f);
        //设置X轴的数据
        for (int i=1,j=6;i<7 && j>0;i++,j--){
            String oldDate=OkhttpUtils.getOldDate(0);
            int firstIndex=oldDate.indexOf("-");
            int lastIndex=oldDate.lastIndexOf("-");
            // Takes the month between the first and last '-' of today's value, such as "02".
            String data=oldDate.substring(firstIndex+1,lastIndex);
            int myData=Integer.parseInt(data)-(j-1);
            if (myData<=0){
                // Wraps into the previous year. With month 2: 2-5=-3 gives 9, and the loop yields
                // 09, 10, 11, 12, 01, 02.
                myData=myData+12;
            }
            String myDday=String.valueOf(myData);
            if (myData<10){
                // Zero-pads to two digits so that labels such as "09" match the server's date
                // strings.
                myDday="0"+myDday;
            }
            Log.d("data","myData:----"+myDday+"    "+"data:---"+data);
            monthList.add(myDday);
            AxisValue axisValue=new AxisValue(i-1).setLabel(myDday+"月");//X轴刻度标签
            monthAxisValues.add(axisValue);
        }

        if (date.length()==0){
            for (int i=0;i<monthList.size();i++){
                monthPointValuesNumber.add(new PointValue(i,0.0f));
            }
        }else {
            for (int i=0;i<date.length();i++){
                for (int j=0;j<monthList.size();j++){
                    JSONObject obj =date .getJSONObject(i);

                    if (monthList.get(j).equals(obj.getString("date"))){
                        if (ShouYiZouShiTuActivity.getMyView()){
                            mapData.put(j,(float)obj.getDouble("income"));
                        }else {
                            mapData.put(j,(float)obj.getDouble("count"));
                        }

                    }
                }
            }
        }

        // Only slots 0..5 are read here; slot 6 of mapData stays unused for the month chart.
        for (int i=0;i<monthList.size();i++){
            if ((float)mapData.get(i)==0.0f){
                monthPointValuesNumber.add(new PointValue(i,0));
            }else {
                monthPointValuesNumber.add(new PointValue(i,(float)mapData.get(i)));
            }

        }

        myLineCharView=new MyLineCharView(getContext(),linechart2,monthPointValuesNumber,monthAxisValues,6);
    }
    /**
     * Sets all three unit labels from the same flag that chose the endpoint, so the units match
     * the plotted field.
     */
    private void unitConversion(){
        TextView textView0=view.findViewById(R.id.unit0);
        TextView textView1=view.findViewById(R.id.unit1);
        TextView textView2=view.findViewById(R.id.unit2);
        if (ShouYiZouShiTuActivity.getMyView()){
            textView0.setText("单位(元)");
            textView1.setText("单位(元)");
            textView2.setText("单位(元)");
        }else {
            textView0.setText("单位(笔)");
            textView1.setText("单位(笔)");
            textView2.setText("单位(笔)");
        }

    }

}

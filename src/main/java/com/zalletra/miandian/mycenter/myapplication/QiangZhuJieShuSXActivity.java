/*
 * A filter screen for the forced-end list that keeps its values in static fields on
 * QiangZhiJieShuActivity rather than returning them in an Intent. On creation, each stored value
 * that is not null is copied into its view. Four date-time fields are filled from a picker, and
 * each pick is written back at once. The store field is filled from the result of
 * MenDianXuanZeActivity. The order text is written back only when confirm is pressed, while reset
 * nulls every stored value and closes the screen.
 */
package com.zalletra.miandian.mycenter.myapplication;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zalletra.miandian.R;
import com.zalletra.miandian.mystore.MenDianXuanZeActivity;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 强制结束列表筛选
 */
public class QiangZhuJieShuSXActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden because this layout draws its own header with back, reset and
        // confirm controls.
        getSupportActionBar().hide();//去掉应用程序头
        setContentView(R.layout.activity_qiangzhujieshusx);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
        // Must run after setContentView, since findViewById only finds views in the inflated
        // layout.
        MyFindByID();


    }

    /**
     * The first start/end pair maps to picker indexes 0 and 1, and the second pair to indexes 2
     * and 3 in getTime(int).
     */
    private TextView qstartTime,qendTime,pstartTime,pendTime,order;
    private ImageView backButton;
    private TextView resetButton;
    private TextView confirmButton,storeName;


    public void MyFindByID(){

        backButton=(ImageView)findViewById(R.id.ddqzjssx_fanhui);
        backButton.setOnClickListener(this);

        resetButton=(TextView)findViewById(R.id.ddqzjssx_cz);
        resetButton.setOnClickListener(this);

        confirmButton=(TextView)findViewById(R.id.ddqzjssx_qd);
        confirmButton.setOnClickListener(this);

        qstartTime=(TextView) findViewById(R.id.dingdansaixuan_time0);
        qstartTime.setOnClickListener(this);
        // A null check keeps the layout's own placeholder text when no filter is stored; a stored
        // empty string would still overwrite it.
        if (QiangZhiJieShuActivity.getQstartTime()!=null){
            qstartTime.setText(QiangZhiJieShuActivity.getQstartTime());
        }

        qendTime=(TextView)findViewById(R.id.dingdansaixuan_time1);
        qendTime.setOnClickListener(this);
        if (QiangZhiJieShuActivity.getQendTime()!=null){
            qendTime.setText(QiangZhiJieShuActivity.getQendTime());
        }

        pstartTime=(TextView)findViewById(R.id.dingdansaixuan_time2);
        pstartTime.setOnClickListener(this);
        if (QiangZhiJieShuActivity.getPstartTime() !=null){
            pstartTime.setText(QiangZhiJieShuActivity.getPstartTime());
        }

        pendTime=(TextView)findViewById(R.id.dingdansaixuan_time3);
        pendTime.setOnClickListener(this);
        if (QiangZhiJieShuActivity.getPendTime()!=null){
            pendTime.setText(QiangZhiJieShuActivity.getPendTime());
        }

        // order gets no click listener: its text is only read back when confirm is pressed.
        order=(TextView)findViewById(R.id.order);
        if (QiangZhiJieShuActivity.getOrder() !=null){
            order.setText(QiangZhiJieShuActivity.getOrder());
        }

        storeName=(TextView)findViewById(R.id.dingdansaixuan_name);
        storeName.setOnClickListener(this);
        if (QiangZhiJieShuActivity.getStoreName() !=null){
            storeName.setText(QiangZhiJieShuActivity.getStoreName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ddqzjssx_fanhui:
                finish();
                break;

            // Reset clears the views and nulls all six shared values before closing, so the list
            // screen reads no filter at all.
            case R.id.ddqzjssx_cz:
                qstartTime.setText("");
                qendTime.setText("");
                pstartTime.setText("");
                pendTime.setText("");
                order.setText("");
                storeName.setText("");
                QiangZhiJieShuActivity.setQstartTime(null);
                QiangZhiJieShuActivity.setQendTime(null);
                QiangZhiJieShuActivity.setPstartTime(null);
                QiangZhiJieShuActivity.setPendTime(null);
                QiangZhiJieShuActivity.setOrder(null);
                QiangZhiJieShuActivity.setStoreName(null);
                finish();
                break;
            // Only the order text is saved here, because the times and the store were already
            // stored when they were picked; pressing back instead skips this step and drops any
            // typed order text.
            case R.id.ddqzjssx_qd:
                String OrderStr= order.getText().toString();
                QiangZhiJieShuActivity.setOrder(OrderStr);
                // An empty field is stored as null, so "no order filter" looks the same as after
                // reset; for example, clearing the field gives "" and then setOrder(null).
                if (OrderStr.equals("")){
                    QiangZhiJieShuActivity.setOrder(null);
                }
                finish();

                break;
            // Opens the store picker under request code 1458, which onActivityResult matches to
            // fill the store name.
            case R.id.dingdansaixuan_name:
                Intent intent3=new Intent(QiangZhuJieShuSXActivity.this, MenDianXuanZeActivity.class);
                startActivityForResult(intent3,1458);
                break;

            case R.id.dingdansaixuan_time0:
                getTime(0);
                break;
            case R.id.dingdansaixuan_time1:
                getTime(1);
                break;
            case R.id.dingdansaixuan_time2:
                getTime(2);
                break;
            case R.id.dingdansaixuan_time3:
                getTime(3);
                break;

        }
    }

    /**
     * Builds a picker with year through second columns, opened at the current time, and shows it.
     * index picks which field and static setter receive the formatted result; any value other than
     * 0 to 3 shows the picker but stores nothing.
     */
    public void getTime(int index){
        //时间选择器
        TimePickerView timePickerView=new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                switch (index){
                    case 0:
                        // Within the listener, getTime(date) resolves to the Date overload below,
                        // not to this method.
                        String q1=getTime(date);
                        QiangZhiJieShuActivity.setQstartTime(q1);
                        qstartTime.setText(q1);
                        break;

                    case 1:
                        String q2=getTime(date);
                        QiangZhiJieShuActivity.setQendTime(q2);
                        qendTime.setText(q2);
                        break;

                    case 2:
                        String p1=getTime(date);
                        QiangZhiJieShuActivity.setPstartTime(p1);
                        pstartTime.setText(p1);
                        break;

                    case 3:
                        String p2=getTime(date);
                        QiangZhiJieShuActivity.setPendTime(p2);
                        pendTime.setText(p2);
                        break;

                }

            }
        }).setType(new boolean[]{true, true, true, true,true,true}).setLabel("年", "月", "日", "时", "分", "秒").setLineSpacingMultiplier(3).build();
        // The picker always opens at the current time, not at the field's existing value.
        Calendar calendar = Calendar.getInstance();
        timePickerView.setDate(calendar);
        timePickerView.show();
    }

    /**
     * Formats with a 24-hour clock and zero-padded fields, so 3:05:07 in the afternoon ends in
     * "15:05:07".
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked: any returned Intent under 1458 is applied.
        switch (requestCode) {
            //门店选择
            case 1458:
                // data is null when the picker closes without setting a result, which leaves the
                // previous store in place; a missing "name" extra stores null and shows empty
                // text.
                if (data != null) {
                    String name = data.getStringExtra("name");
                    QiangZhiJieShuActivity.setStoreName(name);
                    storeName.setText(name);
                }
                break;
        }
    }
}

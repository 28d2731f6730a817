/*
 * Edits the filter criteria kept in the static fields of DingDanTuiKuanSQActivity. On open,
 * MyFindByID copies every non-null criterion into its label. Each of the four time labels opens a
 * date-time picker, and the picked value is written to the matching static field and label at
 * once. The store label opens a store picker for a result. The confirm button only has to save the
 * order text, since the other values were stored as they were picked; the reset button empties
 * every label and nulls every field before closing.
 */
package com.zalletra.miandian.mycenter.myapplication;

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

public class DingDanTuiKuanSXActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView FanHui;
    private TextView CZ,QD,qstartTime,qendTime,pstartTime,pendTime,order,storeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_ddqzjisx);

        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
        // 状态栏颜色

        MyFindByID();
    }

    public void MyFindByID()
    {
        FanHui = (ImageView)findViewById(R.id.ddqzjssx_fanhui);
        FanHui.setOnClickListener(this);

        CZ = (TextView) findViewById(R.id.ddqzjssx_cz);
        CZ.setOnClickListener(this);

        QD = (TextView) findViewById(R.id.ddqzjssx_qd);
        QD.setOnClickListener(this);

        qstartTime = (TextView) findViewById(R.id.dingdansaixuan_time0);
        qstartTime.setOnClickListener(this);
        if(DingDanTuiKuanSQActivity.getQstartTime() != null)
        {
            qstartTime.setText(DingDanTuiKuanSQActivity.getQstartTime());
        }

        qendTime = (TextView) findViewById(R.id.dingdansaixuan_time1);
        qendTime.setOnClickListener(this);
        if(DingDanTuiKuanSQActivity.getQendTime() != null)
        {
            qendTime.setText(DingDanTuiKuanSQActivity.getQendTime());
        }

        pstartTime = (TextView) findViewById(R.id.dingdansaixuan_time2);
        pstartTime.setOnClickListener(this);
        if(DingDanTuiKuanSQActivity.getPstartTime() != null)
        {
            pstartTime.setText(DingDanTuiKuanSQActivity.getPstartTime());
        }

        pendTime = (TextView) findViewById(R.id.dingdansaixuan_time3);
        pendTime.setOnClickListener(this);
        if(DingDanTuiKuanSQActivity.getPendTime() != null)
        {
            pendTime.setText(DingDanTuiKuanSQActivity.getPendTime());
        }

        // Unlike the other labels this one gets no click listener; its text is read back only when
        // the confirm button is pressed.
        order = (TextView) findViewById(R.id.order);
        if(DingDanTuiKuanSQActivity.getOrder() != null)
        {
            order.setText(DingDanTuiKuanSQActivity.getOrder());
        }

        storeName = (TextView) findViewById(R.id.dingdansaixuan_name);
        storeName.setOnClickListener(this);
        if(DingDanTuiKuanSQActivity.getStoreName() != null)
        {
            storeName.setText(DingDanTuiKuanSQActivity.getStoreName());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.ddqzjssx_fanhui:
                finish();
                break;
            case R.id.ddqzjssx_cz:
                // Reset clears both the labels and the shared fields, so the list screen and the
                // next visit here both see no criteria.
                qstartTime.setText("");
                qendTime.setText("");
                pstartTime.setText("");
                pendTime.setText("");
                order.setText("");
                storeName.setText("");
                DingDanTuiKuanSQActivity.setQstartTime(null);
                DingDanTuiKuanSQActivity.setQendTime(null);
                DingDanTuiKuanSQActivity.setPstartTime(null);
                DingDanTuiKuanSQActivity.setPendTime(null);
                DingDanTuiKuanSQActivity.setOrder(null);
                DingDanTuiKuanSQActivity.setStoreName(null);
                finish();
                break;
            case R.id.ddqzjssx_qd:
                // The times and store name were already stored when they were chosen, so only the
                // order text needs saving here. An empty entry is stored as null, which counts as
                // unset, the same as after a reset.
                String s = order.getText().toString();
                DingDanTuiKuanSQActivity.setOrder(s);
                if(s.equals(""))
                {
                    DingDanTuiKuanSQActivity.setOrder(null);
                }
                finish();
                break;
            // Indices 0 to 3 choose which of the four time fields receives the picker result; the
            // switch in getTime(int) repeats the same mapping.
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
            case R.id.dingdansaixuan_name:
                // Request code 1458 ties the store picker's reply to onActivityResult.
                startActivityForResult(new Intent(DingDanTuiKuanSXActivity.this,MenDianXuanZeActivity.class),1458);
                break;
        }
    }

    /**
     * Builds a new picker on each call, and the listener captures position. For example, picking a
     * time with position 2 sets PstartTime and the pstartTime label to the same formatted string.
     * Any position outside 0 to 3 discards the choice.
     */
    public void getTime(int position)
    {
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                switch (position)
                {
                    case 0:
                        String Start = getTime(date);
                        DingDanTuiKuanSQActivity.setQstartTime(Start);
                        qstartTime.setText(Start);
                        break;
                    case 1:
                        String End = getTime(date);
                        DingDanTuiKuanSQActivity.setQendTime(End);
                        qendTime.setText(End);
                        break;
                    case 2:
                        String PStart = getTime(date);
                        DingDanTuiKuanSQActivity.setPstartTime(PStart);
                        pstartTime.setText(PStart);
                        break;
                    case 3:
                        String PEnd = getTime(date);
                        DingDanTuiKuanSQActivity.setPendTime(PEnd);
                        pendTime.setText(PEnd);
                        break;
                }
            }
        })
                .setType(new boolean[]{true, true, true, true, true, true})// 默认全部显示
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier((float) 3.0)
                .build();
        // The picker opens at the current time, not at the value already in the field.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    /**
     * Formats in the device's default time zone with a 24-hour clock and zero padding, so a pick
     * at five past nine in the morning with three seconds ends in 09:05:03.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The data check covers a store picker that returns without an Intent. If the Intent has
        // no name extra, both the shared store name and the label are set from a null value.
        if (requestCode == 1458 && data != null)
        {
            String s = data.getStringExtra("name");
            DingDanTuiKuanSQActivity.setStoreName(s);
            storeName.setText(s);
        }
    }
}

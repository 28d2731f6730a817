/*
 * Lets the user choose a start and an end time to filter the device application list. Both values
 * are kept in static fields of SheBeiShenLingActivity. The screen reads those fields to fill its
 * two views when it opens. It writes a value back as soon as a time is picked, and reset sets both
 * fields to null.
 */
package com.zalletra.miandian.mycenter.myapplication;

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
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.Calendar;
import java.util.Date;

public class sbslSXActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView Ktime;
    private TextView Jtime;
    private TextView resetButton;
    private TextView confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_sbslsx);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme()));

        MyFindByID();
    }
    /**
     * Binds the back, reset and confirm controls and the two time fields. A time field is filled
     * only when a value is already stored; otherwise it keeps its layout text.
     */
    public void MyFindByID(){
        backButton= (ImageView) findViewById(R.id.sbslsx_fanhui);
        backButton.setOnClickListener(this);

        Ktime= (TextView) findViewById(R.id.dingdansaixuan_time0);
        Ktime.setOnClickListener(this);

        if (SheBeiShenLingActivity.getStartTime()!=null){
            Ktime.setText(SheBeiShenLingActivity.getStartTime());
        }

        Jtime= (TextView) findViewById(R.id.dingdansaixuan_time1);
        Jtime.setOnClickListener(this);

        if (SheBeiShenLingActivity.getEndTime()!=null){
            Jtime.setText(SheBeiShenLingActivity.getEndTime());
        }

        resetButton= (TextView) findViewById(R.id.sbslsx_cz);
        resetButton.setOnClickListener(this);
        confirmButton= (TextView) findViewById(R.id.sbslsx_qd);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Back and confirm both just close the screen. Any picked time was already stored when
            // it was selected, so confirm has nothing extra to save.
            case R.id.sbslsx_fanhui:
            case R.id.sbslsx_qd:
                finish();
                break;
            // Clears both fields and nulls both stored times before closing, which removes the
            // time filter.
            case R.id.sbslsx_cz:
                Ktime.setText("");
                Jtime.setText("");
                SheBeiShenLingActivity.setStartTime(null);
                SheBeiShenLingActivity.setEndTime(null);
                finish();
                break;
            case R.id.dingdansaixuan_time0:
                getTime(0);
                break;
            case R.id.dingdansaixuan_time1:
                getTime(1);
                break;
        }
    }
    /**
     * pickerType 0 sets the start time and 1 sets the end time. Each choice updates the stored
     * value and its TextView at once, and the picker opens at the current moment.
     */
    public void getTime(int pickerType){
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                switch (pickerType){
                    case 0://Kstart
                        String s1=getTime(date);
                        SheBeiShenLingActivity.setStartTime(s1);
                        Ktime.setText(s1);
                        break;
                    case 1://Jstart
                        String s0=getTime(date);
                        SheBeiShenLingActivity.setEndTime(s0);
                        Jtime.setText(s0);
                        break;
                }
            }
        })
                .setType(new boolean[]{true, true, true, true, true, true})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(3.0f)
                .build();
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();//弹出时间选择器
    }
    /**
     * Gives the seconds-level "yyyy-MM-dd HH:mm:ss" text that is stored as the filter value.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}

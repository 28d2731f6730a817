/*
 * Collects a start time, an end time, a name and a phone, and keeps them through the static
 * setters of JiFenDuiHuanSPActivity. MyFindByID fills each field from the values already stored
 * there, so reopening the screen shows the last entries. A picked time is stored at once, while
 * name and phone are stored only on confirm, and reset clears all four. Every button except the
 * time fields closes the screen.
 */
package com.zalletra.miandian.mycenter.myapproval;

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

public class jfdhspSXActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView FanHui;
    private TextView time0,time1,name,phone,CZ,QD;

    //=============================页面方法================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_jfdhspsx);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme()));

        MyFindByID();
    }

    public void MyFindByID(){
        FanHui = (ImageView) findViewById(R.id.ddqzjssx_fanhui);
        FanHui.setOnClickListener(this);

        time0 = (TextView) findViewById(R.id.dingdansaixuan_time0);
        // A null stored value leaves the layout's default text in place.
        if (JiFenDuiHuanSPActivity.getTime0()!=null){
            time0.setText(JiFenDuiHuanSPActivity.getTime0());
        }
        time0.setOnClickListener(this);
        time1 = (TextView) findViewById(R.id.dingdansaixuan_time1);
        if (JiFenDuiHuanSPActivity.getTime1()!=null){
            time1.setText(JiFenDuiHuanSPActivity.getTime1());
        }
        time1.setOnClickListener(this);
        name = (TextView) findViewById(R.id.name);
        if (JiFenDuiHuanSPActivity.getName()!=null){
            name.setText(JiFenDuiHuanSPActivity.getName());
        }
        phone = (TextView) findViewById(R.id.phone);
        if (JiFenDuiHuanSPActivity.getPhone()!=null){
            phone.setText(JiFenDuiHuanSPActivity.getPhone());
        }

        CZ = (TextView) findViewById(R.id.ddqzjssx_cz);
        CZ.setOnClickListener(this);
        QD = (TextView) findViewById(R.id.ddqzjssx_qd);
        QD.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Back closes without storing name or phone, but any times picked during this visit
            // are already stored.
            case R.id.ddqzjssx_fanhui:
                finish();
                break;
            case R.id.dingdansaixuan_time0:
                getTime(0);
                break;
            case R.id.dingdansaixuan_time1:
                getTime(1);
                break;
            case R.id.ddqzjssx_qd:
                // An empty field is skipped rather than stored, so clearing the text and
                // confirming keeps the earlier name or phone. Only reset removes them.
                String trueName = name.getText().toString();
                String Phone = phone.getText().toString();
                if (!trueName.equals("")){
                    JiFenDuiHuanSPActivity.setName(trueName);
                }
                if (!Phone.equals("")){
                    JiFenDuiHuanSPActivity.setPhone(Phone);
                }
                finish();
                break;
            case R.id.ddqzjssx_cz:
                // Reset stores null in all four values, and MyFindByID treats null as unset next
                // time.
                JiFenDuiHuanSPActivity.setName(null);
                JiFenDuiHuanSPActivity.setPhone(null);
                JiFenDuiHuanSPActivity.setTime0(null);
                JiFenDuiHuanSPActivity.setTime1(null);
                finish();
                break;
        }
    }

    /**
     * index 0 writes the start time and 1 writes the end time. Each pick is stored and shown at
     * once.
     */
    public void getTime(final int index) {
        //时间选择器
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                switch (index){
                    case 0:
                        String time0 = getTime(date);
                        JiFenDuiHuanSPActivity.setTime0(time0);
                        jfdhspSXActivity.this.time0.setText(time0);
                        break;
                    case 1:
                        String time1 = getTime(date);
                        JiFenDuiHuanSPActivity.setTime1(time1);
                        jfdhspSXActivity.this.time1.setText(time1);
                        break;
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, true})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(3)
                .build();
        // The picker opens at the current time, not at a value chosen earlier.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    /**
     * 设置时间显示格式
     */
    private String getTime(Date date) {
        //注意月份是MM
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Uses the android.icu formatter, which is available from API 24, with the default locale
        // and time zone. HH gives 24-hour hours, so 3:05:09 in the afternoon becomes 15:05:09.
        return simpleDateFormat.format(date);
    }

}

/*
 * Lets the user set the points-history filters: a type from the Incomesta string array, plus start
 * and end date-times. Each choice is written straight into JiFenMiXiActivity's static filter
 * fields as soon as it is picked, and the views are pre-filled from those fields on entry. Confirm
 * and back only close the screen, while reset clears all four fields first. The list screen
 * reloads from page 1 on any return, so every exit applies whatever the fields then hold.
 */
package com.zalletra.miandian.mycenter.integralstore;

import android.graphics.Color;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JiFenMingXiSXActivity extends AppCompatActivity implements View.OnClickListener {
    private OptionsPickerView pickerView;
    private TextView type,QD, CZ, time0, time1;
    private RelativeLayout R1;
    private ImageView FanHui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_jifenmingxisx);
        StatusBarUtil.setColorNoTranslucent(JiFenMingXiSXActivity.this, getResources().getColor(R.color.blue, getTheme()));
        MyFindByID();
    }

    /**
     * Views are filled only for non-null fields, so cleared filters keep the layout's own text.
     */
    public void MyFindByID() {
        type = findViewById(R.id.jfmxsx_lx);
        if (JiFenMiXiActivity.getType() != null) {
            type.setText(JiFenMiXiActivity.getType().toString());
        }
        FanHui = findViewById(R.id.jfmxsx_fanhui);
        FanHui.setOnClickListener(this);
        QD = findViewById(R.id.jfmxsx_qd);
        QD.setOnClickListener(this);
        CZ = findViewById(R.id.jfmxsx_cz);
        CZ.setOnClickListener(this);
        time0 = findViewById(R.id.dingdansaixuan_time0);
        if (JiFenMiXiActivity.getTime0() != null) {
            time0.setText(JiFenMiXiActivity.getTime0().toString());
        }
        time0.setOnClickListener(this);
        time1 = findViewById(R.id.dingdansaixuan_time1);
        if (JiFenMiXiActivity.getTime1() != null) {
            time1.setText(JiFenMiXiActivity.getTime1().toString());
        }
        time1.setOnClickListener(this);

        R1 = findViewById(R.id.rtype);
        R1.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dingdansaixuan_time0:
                getTime(0);
                break;
            case R.id.dingdansaixuan_time1:
                getTime(1);
                break;
            // Reset clears both the views and the shared statics, then closes so that the list
            // reloads without filters.
            case R.id.jfmxsx_cz:
                type.setText("");
                time0.setText("");
                time1.setText("");
                //清空数据
                JiFenMiXiActivity.setTime0(null);
                JiFenMiXiActivity.setTime1(null);
                JiFenMiXiActivity.setType(null);
                JiFenMiXiActivity.setTypeId(null);
                finish();
                break;
            // Back and confirm share one path because each choice was saved when it was picked, so
            // neither has anything left to commit.
            case R.id.jfmxsx_fanhui:
            case R.id.jfmxsx_qd:
                finish();
                break;
            case R.id.rtype:
                myPickerView();
                break;

        }
    }

    /**
     * The selected index becomes TypeId as a string, so choosing the third entry sends "2". Index
     * 0 sets TypeId to null, which drops the type key from the request, while its label is still
     * kept in Type for display.
     */
    public void myPickerView() {
        final List<String> list = Arrays.asList(getResources().getStringArray(R.array.Incomesta));
        pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String tx = list.get(options1).toString();
                JiFenMiXiActivity.setTypeId(String.valueOf(options1));
                JiFenMiXiActivity.setType(tx);
                if (options1 == 0) {
                    JiFenMiXiActivity.setTypeId(null);
                }
                type.setText(tx);
            }
        })
                .setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("类型选择")
                .setSubCalSize(18)
                .setTitleSize(20)
                .setTitleColor(Color.BLACK)
                .setContentTextSize(16)
                .isCenterLabel(false)
                .setCyclic(false, false, false)
                .setSelectOptions(0, 0)
                .setOutSideCancelable(false)
                .isDialog(false)
                .isRestoreItem(true)
                .setLineSpacingMultiplier(3)
                .build();

        pickerView.setPicker(list);
        pickerView.show();
    }

    /**
     * The picker covers year to second and opens at the current time. A num of 0 writes the start
     * time and 1 writes the end time, each to both the shared field and its view. Inside the
     * listener, getTime(date) resolves to the private formatter overload, not to this method.
     */
    public void getTime(final int num) {
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                switch (num) {
                    case 0:
                        String tx0 = getTime(date);
                        JiFenMiXiActivity.setTime0(tx0);
                        time0.setText(tx0);
                        break;
                    case 1:
                        String tx1 = getTime(date);
                        JiFenMiXiActivity.setTime1(tx1);
                        time1.setText(tx1);
                        break;
                }
            }
        })
                .setType(new boolean[]{true, true, true, true, true, true})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(3)
                .build();
        Calendar calendar = Calendar.getInstance();
        pvTime.setDate(calendar);
        pvTime.show();
    }

    /**
     * The pattern yields the exact string sent as start or end. It uses the default time zone,
     * since none is set on the formatter.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        //控制时间输出格式
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}

/*
 * Lets the user pick the filters for the points-exchange device application list and stores them
 * in static fields of JiFenDuiHuanSheBeiActivity, which serve as the shared filter state: a start
 * time, an end time, an application type (SQFS), a name and a phone. On open, the screen fills
 * each view from whatever values are already stored. The two time pickers and the type picker
 * write to the stored values as soon as a choice is made. Name and phone are written only on
 * confirm. Reset sets all five to null before closing.
 */
package com.zalletra.miandian.mycenter.myapplication;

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

public class jfdhsqSXActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView mendiansaixuanMdmc;
    private TextView Ktime;
    private TextView Jtime;
    private TextView resetButton;
    private TextView confirmButton;
    /**
     * Tappable row that opens the type picker; the chosen label is shown in mendiansaixuanMdmc.
     */
    private RelativeLayout typeRow;
    private TextView name;
    private TextView phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_jfdhsqsx);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme()));

        MyFindByID();
    }
    /**
     * Binds the views and fills them from the stored filters, so a second visit shows the earlier
     * choices. For the type, a stored "0" or "1" picks the matching label and null shows "全部". Any
     * other non-null value leaves the label as the layout sets it.
     */
    public void MyFindByID(){
        Ktime= (TextView) findViewById(R.id.dingdansaixuan_time0);
        Ktime.setOnClickListener(this);
        if (JiFenDuiHuanSheBeiActivity.getStartTime()!=null){
            Ktime.setText(JiFenDuiHuanSheBeiActivity.getStartTime());
        }

        Jtime= (TextView) findViewById(R.id.dingdansaixuan_time1);
        Jtime.setOnClickListener(this);
        if (JiFenDuiHuanSheBeiActivity.getEndTime()!=null){
            Jtime.setText(JiFenDuiHuanSheBeiActivity.getEndTime());
        }
        mendiansaixuanMdmc = (TextView) findViewById(R.id.mendiansaixuan_mdmc);
        if (JiFenDuiHuanSheBeiActivity.getSQFS()!=null){
                if (JiFenDuiHuanSheBeiActivity.getSQFS().equals("0")){
                    mendiansaixuanMdmc.setText("向平台兑换");
                }
                if (JiFenDuiHuanSheBeiActivity.getSQFS().equals("1")){
                    mendiansaixuanMdmc.setText("向合作商兑换");
                }
        }else {
            mendiansaixuanMdmc.setText("全部");
        }

        typeRow= (RelativeLayout) findViewById(R.id.r1);
        typeRow.setOnClickListener(this);
        name= (TextView) findViewById(R.id.name);
        if (JiFenDuiHuanSheBeiActivity.getsName()!=null){
            name.setText(JiFenDuiHuanSheBeiActivity.getsName());
        }
        phone= (TextView) findViewById(R.id.phone);
        if (JiFenDuiHuanSheBeiActivity.getsPhone()!=null){
            phone.setText(JiFenDuiHuanSheBeiActivity.getsPhone());
        }
        backButton= (ImageView) findViewById(R.id.jfdhsx_fanhui);
        backButton.setOnClickListener(this);
        resetButton= (TextView) findViewById(R.id.jfdhsx_cz);
        resetButton.setOnClickListener(this);
        confirmButton= (TextView) findViewById(R.id.jfdhsx_qd);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.jfdhsx_fanhui:
                finish();
                break;
            case R.id.r1:
                getType();
                break;
            // Clears the visible fields and nulls every stored filter, so none of them remain when
            // the screen closes.
            case R.id.jfdhsx_cz:
                Ktime.setText("");
                Jtime.setText("");
                mendiansaixuanMdmc.setText("");
                name.setText("");
                phone.setText("");
                JiFenDuiHuanSheBeiActivity.setStartTime(null);
                JiFenDuiHuanSheBeiActivity.setEndTime(null);
                JiFenDuiHuanSheBeiActivity.setSQFS(null);
                JiFenDuiHuanSheBeiActivity.setsName(null);
                JiFenDuiHuanSheBeiActivity.setsPhone(null);
                finish();
                break;
            // Only name and phone are committed here, because times and type were stored when
            // picked. An empty field is stored as null, the same value reset uses, rather than as
            // an empty string.
            case R.id.jfdhsx_qd:
                String n=name.getText().toString();
                JiFenDuiHuanSheBeiActivity.setsName(n);
                String p=phone.getText().toString();
                JiFenDuiHuanSheBeiActivity.setsPhone(p);
                if (n.equals("")){
                    JiFenDuiHuanSheBeiActivity.setsName(null);
                }
                if (p.equals("")){
                    JiFenDuiHuanSheBeiActivity.setsPhone(null);
                }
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
     * Opens a date-time picker. pickerType 0 writes the start time and 1 writes the end time, both
     * to the stored filter and to the matching TextView. The selection is stored immediately, so
     * leaving with the back button still keeps it.
     */
    public void getTime(int pickerType){
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                    switch (pickerType){
                        case 0://Kstart
                            String s1=getTime(date);
                            JiFenDuiHuanSheBeiActivity.setStartTime(s1);
                            Ktime.setText(s1);
                            break;
                        case 1://Jstart
                            String s0=getTime(date);
                            JiFenDuiHuanSheBeiActivity.setEndTime(s0);
                            Jtime.setText(s0);
                            break;
                    }
            }
        })
                .setType(new boolean[]{true, true, true, true, true, true})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(3.0f)
                .build();
        // The picker always opens at the current time, not at the value already stored.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();//弹出时间选择器
    }

    /**
     * Shows a single-column picker over three labels. The position selected in the list sets both
     * the stored type code and the shown text.
     */
    public void getType(){
        final List<String> Sort= Arrays.asList("全部","向平台兑换","向合作商兑换");
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String ID =Sort.get(options1);
                // The code is the index minus one: index 1 gives "0" and index 2 gives "1". Index
                // 0 first gives "-1", and the next lines replace it with null ("全部"). The null
                // must be set after this line, or "-1" would be kept.
                JiFenDuiHuanSheBeiActivity.setSQFS(String.valueOf(options1-1));
                if (options1==0){
                    JiFenDuiHuanSheBeiActivity.setSQFS(null);
                }
                mendiansaixuanMdmc.setText(ID);
            }
        }).setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setSubCalSize(18)//确定和取消文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setContentTextSize(16)//滚轮文字大小
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setCyclic(false,false,false)//是否循环滚动
                .setSelectOptions(0,0)  //设置默认选中项
                .setOutSideCancelable(false)//点击外部是否dismiss
                .isDialog(false)//是否显示为对话框样式
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .setLineSpacingMultiplier(3.0f)//条目间距
                .build();
        pvOptions.setPicker(Sort);//条目
        pvOptions.show();
    }

    /**
     * Formats a picked Date as year-month-day and 24-hour hour:minute:second. This string is what
     * gets stored and shown.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}

/*
 * A filter screen for super VIP application details that keeps its values in static fields on
 * ChaoJiVIPShenqingActivity. On creation, each stored value that is not null is copied into its
 * view. The two date-time fields are filled from a picker and written back on each selection.
 * Tapping the store row opens MenDianXuanZeActivity and stores both the returned name and id. The
 * phone text is written only on confirm, with empty mapped to null, and reset nulls all five
 * stored values, including the store id, which has no view.
 */
package com.zalletra.miandian.mycenter.myapplication;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
 * 申请超级VIP页面--申请明细筛选
 */
public class cjvipspSXActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//去掉应用程序头
        setContentView(R.layout.activity_cjvipspsx);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
        MyFindByID();


    }

    /**
     * name shows the store name even though its view id reads like a time field.
     */
    private TextView startTime,endTime,phone,name;
    private ImageView backButton;
    private TextView resetButton;
    private TextView confirmButton;
    /**
     * R1 is the row that opens store selection; the name view itself has no listener.
     */
    private RelativeLayout R1;

    public void MyFindByID(){

        R1=findViewById(R.id.r1);
        R1.setOnClickListener(this);

        backButton=(ImageView)findViewById(R.id.ddqzjssx_fanhui);
        backButton.setOnClickListener(this);

        resetButton=(TextView)findViewById(R.id.ddqzjssx_cz);
        resetButton.setOnClickListener(this);

        confirmButton=(TextView)findViewById(R.id.ddqzjssx_qd);
        confirmButton.setOnClickListener(this);

        startTime=(TextView) findViewById(R.id.dingdansaixuan_time0);
        startTime.setOnClickListener(this);
        if (ChaoJiVIPShenqingActivity.getStartTime()!=null){
            startTime.setText(ChaoJiVIPShenqingActivity.getStartTime());
        }

        endTime=(TextView)findViewById(R.id.dingdansaixuan_time1);
        endTime.setOnClickListener(this);
        if (ChaoJiVIPShenqingActivity.getEndTime()!=null){
            endTime.setText(ChaoJiVIPShenqingActivity.getEndTime());
        }

        // phone has no click listener; its text is read only when confirm is pressed.
        phone=(TextView)findViewById(R.id.phone);
        if (ChaoJiVIPShenqingActivity.getPhone() !=null){
            phone.setText(ChaoJiVIPShenqingActivity.getPhone());
        }

        name=(TextView)findViewById(R.id.dingdansaixuan_time4);
        if (ChaoJiVIPShenqingActivity.getStoreName() !=null){
            name.setText(ChaoJiVIPShenqingActivity.getStoreName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the store picker under request code 1458, handled in onActivityResult.
            case R.id.r1:
                Intent intent3=new Intent(cjvipspSXActivity.this, MenDianXuanZeActivity.class);
                startActivityForResult(intent3,1458);
                break;
            case R.id.ddqzjssx_fanhui:
                finish();
                break;

            // Reset also nulls the store id, which is never shown, so the stored id and name
            // cannot drift apart after a reset.
            case R.id.ddqzjssx_cz:
                startTime.setText("");
                endTime.setText("");
                phone.setText("");
                name.setText("");

                ChaoJiVIPShenqingActivity.setStartTime(null);
                ChaoJiVIPShenqingActivity.setEndTime(null);
                ChaoJiVIPShenqingActivity.setPhone(null);
                ChaoJiVIPShenqingActivity.setStoreName(null);
                ChaoJiVIPShenqingActivity.setStoreId(null);
                finish();
                break;
            // Only the phone is committed here; the times and store were stored when picked, and
            // pressing back drops typed phone text.
            case R.id.ddqzjssx_qd:
                String phoneStr= phone.getText().toString();
                ChaoJiVIPShenqingActivity.setPhone(phoneStr);
                // An empty phone is stored as null, matching the state after reset.
                if (phoneStr.equals("")){
                    ChaoJiVIPShenqingActivity.setPhone(null);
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
     * Only indexes 0 and 1 store anything: 0 writes the start time and 1 the end time. The picker
     * opens at the current time, not the field's existing value.
     */
    public void getTime(int index){
        //时间选择器
        TimePickerView timePickerView=new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                switch (index){
                    case 0:
                        String q1=getTime(date);
                        ChaoJiVIPShenqingActivity.setStartTime(q1);
                        startTime.setText(q1);
                        break;

                    case 1:
                        String q2=getTime(date);
                        ChaoJiVIPShenqingActivity.setEndTime(q2);
                        endTime.setText(q2);
                        break;

                }

            }
        }).setType(new boolean[]{true, true, true, true,true,true}).setLabel("年", "月", "日", "时", "分", "秒").setLineSpacingMultiplier(3).build();
        Calendar calendar = Calendar.getInstance();
        timePickerView.setDate(calendar);
        timePickerView.show();
    }

    /**
     * Produces "yyyy-MM-dd HH:mm:ss" on a 24-hour clock, the same text form the date-time fields
     * restore on creation.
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
                // A null Intent leaves the previous store in place. A missing "name" or "id" extra
                // stores null for that value.
                if (data != null) {
                    String Name = data.getStringExtra("name");
                    String id = data.getStringExtra("id");
                    ChaoJiVIPShenqingActivity.setStoreName(Name);
                    ChaoJiVIPShenqingActivity.setStoreId(id);
                    name.setText(Name);
                }
                break;
        }
    }

}

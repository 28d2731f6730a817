/*
 * Filter screen for the VIP approval list: it shows and edits a store, a phone, a start time and
 * an end time. Each value is kept in static fields reached through VIPShenPiActivity's getters and
 * setters, not returned in an Intent result. MyFindByID fills the views from those fields. The
 * time pickers and the store chooser write back as soon as a value is picked, and the confirm
 * button only adds the typed phone before closing. The reset button clears all five values, the
 * store id included, and closes.
 */
package com.zalletra.miandian.mycenter.myapproval;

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

public class vipspSXActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView FanHui;
    private RelativeLayout rname;
    /**
     * time0 and time1 show the start and end times, name the chosen store and phone the typed
     * phone; CZ resets and QD confirms.
     */
    private TextView time0, time1,name,phone,CZ,QD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_vipspsx);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue, getTheme()));
        MyFindByID();
    }

    public void MyFindByID() {
        FanHui = (ImageView) findViewById(R.id.ddqzjssx_fanhui);
        FanHui.setOnClickListener(this);
        rname = (RelativeLayout) findViewById(R.id.rname);
        rname.setOnClickListener(this);
        time0 = (TextView) findViewById(R.id.dingdansaixuan_time0);
        // A null stored value leaves the layout's default text, so reopening the screen shows the
        // filters set last time.
        if (VIPShenPiActivity.getTime0() != null){
            time0.setText(VIPShenPiActivity.getTime0());
        }
        time0.setOnClickListener(this);
        time1 = (TextView) findViewById(R.id.dingdansaixuan_time1);
        if (VIPShenPiActivity.getTime1() != null){
            time1.setText(VIPShenPiActivity.getTime1());
        }
        time1.setOnClickListener(this);
        // The store name view gets no click listener; choosing a store goes through the rname row.
        name = (TextView) findViewById(R.id.name);
        if (VIPShenPiActivity.getName() != null){
            name.setText(VIPShenPiActivity.getName());
        }
        phone = (TextView) findViewById(R.id.phone);
        if (VIPShenPiActivity.getPhone() != null){
            phone.setText(VIPShenPiActivity.getPhone());
        }
        CZ = (TextView) findViewById(R.id.ddqzjssx_cz);
        CZ.setOnClickListener(this);
        QD = (TextView) findViewById(R.id.ddqzjssx_qd);
        QD.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ddqzjssx_fanhui:
                finish();
                break;
            case R.id.ddqzjssx_cz:
                // All five values are cleared, so the next opening of this screen shows the layout
                // defaults.
                VIPShenPiActivity.setStoreId(null);
                VIPShenPiActivity.setName(null);
                VIPShenPiActivity.setPhone(null);
                VIPShenPiActivity.setTime0(null);
                VIPShenPiActivity.setTime1(null);
                finish();
                break;
            case R.id.ddqzjssx_qd:
                // Only the phone is written here, because the times and the store were stored when
                // picked. An empty field writes nothing, so a phone stored earlier stays in
                // effect.
                String phones = phone.getText().toString();
                if (!phones.equals("")){
                    VIPShenPiActivity.setPhone(phones);
                }
                finish();
                break;
            case R.id.rname:
                Intent intent1 = new Intent(vipspSXActivity.this, MenDianXuanZeActivity.class);
                // 1458 is the request code that onActivityResult matches to recognise the store
                // chooser's reply.
                startActivityForResult(intent1, 1458);
                break;
            case R.id.dingdansaixuan_time0:
                getTime(0);
                break;
            case R.id.dingdansaixuan_time1:
                getTime(1);
                break;
            default:
                break;
        }

    }

    /**
     * type 0 sets the start time and 1 the end time; for any other value the picker still shows
     * but the selection is dropped. The picker opens at the current moment with all six columns
     * visible.
     */
    public void getTime(final int type) {
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                switch (type) {
                    case 0:
                        // The static value and the view are updated together, so a pick counts
                        // even if the user then leaves with the back icon instead of confirming.
                        String time0 = getTime(date);
                        VIPShenPiActivity.setTime0(time0);
                        vipspSXActivity.this.time0.setText(time0);
                        break;
                    case 1:
                        String time1 = getTime(date);
                        VIPShenPiActivity.setTime1(time1);
                        vipspSXActivity.this.time1.setText(time1);
                        break;
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, true})// 默认全部显示
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .setLineSpacingMultiplier(3f)
                .build();
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    /**
     * The pattern yields a 19-character, zero-padded string on a 24-hour clock, so 2:07:09 in the
     * afternoon is written as 14:07:09.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1458:
                // A null Intent changes nothing. Otherwise the "name" and "id" extras become the
                // stored store name and id, and the name view shows the new name.
                if (data != null) {
                    String storeName = data.getStringExtra("name");
                    VIPShenPiActivity.setName(storeName);
                    VIPShenPiActivity.setStoreId(data.getStringExtra("id"));
                    name.setText(storeName);
                }
                break;
        }
    }
}

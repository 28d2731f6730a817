/*
 * Edits the order filter values held by the static getters and setters of WoDeDingDanActivity:
 * start and end time, order type, the yes/no active flag, store name and id, order number and
 * device SN. MyViewFindByID copies any non-null stored value into its widget when the screen
 * opens. The dialogs, time pickers and store picker write their choice into WoDeDingDanActivity at
 * once, so closing with the back icon keeps those choices. The two text fields are stored only by
 * the confirm button. The reset button sets every value back to null before closing.
 */
package com.zalletra.miandian.myorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zalletra.miandian.R;
import com.zalletra.miandian.mystore.MenDianXuanZeActivity;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.Calendar;
import java.util.Date;

public class DingDanSaiXuanActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout TIME0;
    private RelativeLayout TIME1;
    private RelativeLayout MENDIAN;
    private RelativeLayout SFHD;
    private RelativeLayout DDTYPE;
    private TextView time0;
    private TextView time1;
    private TextView QD;
    private TextView CZ;
    private TextView sfhd;
    private EditText DDH;
    private EditText JGSN;
    private ImageView FanHui;
    private TextView mdmc;
    private TextView ddtype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_dingdansaixuan);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue));
        MyViewFindByID();
    }

    /**
     * Each stored value is shown only when non-null; otherwise the widget keeps the text from the
     * layout.
     */
    public void MyViewFindByID(){ //加载控件，布局载入
        ddtype=(TextView)findViewById(R.id.mendiansaixuan_mdmc);
        // Type codes 1, 2 and 3 map to the same three labels the ddtype dialog writes; any other
        // code leaves the label untouched.
        if (WoDeDingDanActivity.getType()!= null){
            if (WoDeDingDanActivity.getType().equals("1")) {
                ddtype.setText("押金租借");
            }if (WoDeDingDanActivity.getType().equals("2")){
                ddtype.setText("免押租借");
            }if (WoDeDingDanActivity.getType().equals("3")){
                ddtype.setText("线租借");
            }
        }
        DDTYPE=(RelativeLayout)findViewById(R.id.ddtype);
        DDTYPE.setOnClickListener(this);
        sfhd=(TextView)findViewById(R.id.mendiansaixuan_c);
        if (WoDeDingDanActivity.getIsActive()!=null){
            if (WoDeDingDanActivity.getIsActive().equals("1")) {
                sfhd.setText("是");
            }if (WoDeDingDanActivity.getIsActive().equals("0")){
                sfhd.setText("否");
            }
        }
        mdmc=(TextView)findViewById(R.id.mendiansaixuan_mdm);
        // The store id gates showing the name because onActivityResult and the reset set both of
        // them together.
        if (WoDeDingDanActivity.getStoreId() != null) {
            mdmc.setText(WoDeDingDanActivity.getStoreName());
        }
        MENDIAN=(RelativeLayout)findViewById(R.id.mdmc);
        MENDIAN.setOnClickListener(this);
        SFHD=(RelativeLayout)findViewById(R.id.sfhd);
        SFHD.setOnClickListener(this);
        time0=(TextView)findViewById(R.id.dingdansaixuan_time0);
        if (WoDeDingDanActivity.getStart() != null) {
            time0.setText(WoDeDingDanActivity.getStart());
        }
        TIME0=(RelativeLayout)findViewById(R.id.time1);
        TIME0.setOnClickListener(this);
        time1=(TextView)findViewById(R.id.dingdansaixuan_time1);
        if (WoDeDingDanActivity.getEnd() != null) {
            time1.setText(WoDeDingDanActivity.getEnd());
        }
        TIME1=(RelativeLayout)findViewById(R.id.time2);
        TIME1.setOnClickListener(this);
        DDH=(EditText)findViewById(R.id.ddh);
        if (WoDeDingDanActivity.getOrderNum()!= null) {
            DDH.setText(WoDeDingDanActivity.getOrderNum());
        }
        JGSN=(EditText)findViewById(R.id.jgsn);
        if (WoDeDingDanActivity.getDevSN() != null) {
            JGSN.setText(WoDeDingDanActivity.getDevSN());
        }
        FanHui=(ImageView)findViewById(R.id.dingdansaixuan_fanhui);
        FanHui.setOnClickListener(this);
        CZ=(TextView)findViewById(R.id.dingdansaixuan_cz);
        CZ.setOnClickListener(this);
        QD=(TextView)findViewById(R.id.dingdansaixuan_qd);
        QD.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mdmc:
                Intent mdmc= new Intent(DingDanSaiXuanActivity.this, MenDianXuanZeActivity.class);
                // 1458 is the request code under which onActivityResult expects the store name and
                // id.
                startActivityForResult(mdmc,1458);
                break;

            case R.id.sfhd:
                // Item 0 of R.array.shifou stores 1 and shows 是, and item 1 stores 0 and shows 否;
                // the value is saved immediately rather than on confirm.
                new AlertDialog.Builder(DingDanSaiXuanActivity.this).setItems(R.array.shifou,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            WoDeDingDanActivity.setIsActive("1");
                            sfhd.setText("是");
                        }
                        if (i == 1) {
                            WoDeDingDanActivity.setIsActive("0");
                            sfhd.setText("否");
                        }
                    }
                }).show();
                break;

            case R.id.time1:
                // The picker shows all six fields, year to second. On selection it formats the
                // date with getTime, stores it as the start and shows it.
                TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        String time = getTime(date);
                        WoDeDingDanActivity.setStart(time);
                        time0.setText(time);
                    }
                })
                        .setType(new boolean[]{true, true, true, true, true, true})
                        .setLabel("年", "月", "日", "时", "分", "秒")
                        .setLineSpacingMultiplier(3.0f)//设置两横线间的距离倍数
                        .build();
                // The picker opens on the current time, not on a start value already stored.
                pvTime.setDate(Calendar.getInstance());//设置选中时间
                pvTime.show();
                break;

            case R.id.time2:
                TimePickerView pvTime1 = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        String time = getTime(date);
                        // Mirrors the start picker but writes into the end value.
                        WoDeDingDanActivity.setEnd(time);
                        time1.setText(time);
                    }
                })
                        .setType(new boolean[]{true, true, true, true, true, true})
                        .setLabel("年", "月", "日", "时", "分", "秒")
                        .setLineSpacingMultiplier(3.0f)
                        .build();
                pvTime1.setDate(Calendar.getInstance());//设置选中时间
                pvTime1.show();
                break;

            case R.id.ddtype:
                // Dialog items 0, 1 and 2 store type codes 1, 2 and 3, the inverse of the mapping
                // used when the screen opens.
                new AlertDialog.Builder(DingDanSaiXuanActivity.this).setItems(R.array.orderType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0){
                            WoDeDingDanActivity.setType("1");
                            ddtype.setText("押金租借");
                        }if (which == 1){
                            WoDeDingDanActivity.setType("2");
                            ddtype.setText("免押租借");
                        }if(which == 2){
                            WoDeDingDanActivity.setType("3");
                            ddtype.setText("线租借");
                        }
                    }
                }).show();
                break;

            case R.id.dingdansaixuan_cz:
                // Reset clears the shown text and sets all eight stored filter values to null,
                // then closes without setting a result.
                time0.setText("");
                time1.setText("");
                CZ.setText("");
                QD.setText("");
                ddtype.setText("");
                sfhd.setText("");
                DDH.setText("");
                JGSN.setText("");
                WoDeDingDanActivity.setType(null);
                WoDeDingDanActivity.setIsActive(null);
                WoDeDingDanActivity.setStart(null);
                WoDeDingDanActivity.setEnd(null);
                WoDeDingDanActivity.setOrderNum(null);
                WoDeDingDanActivity.setDevSN(null);
                WoDeDingDanActivity.setStoreName(null);
                WoDeDingDanActivity.setStoreId(null);
                finish();
                break;

            case R.id.dingdansaixuan_fanhui:
                finish();
                break;
                
            case R.id.dingdansaixuan_qd:
                // Confirm copies only the two text fields. An empty field is stored as an empty
                // string, not null, unlike after a reset.
                String ddh = DDH.getText().toString();
                String jgsn = JGSN.getText().toString();
                WoDeDingDanActivity.setOrderNum(ddh);
                WoDeDingDanActivity.setDevSN(jgsn);
                // finish sets no result, so the values reach the caller only through the static
                // setters of WoDeDingDanActivity.
                finish();
                break;
        }
    }

    /**
     * Formats with the ICU SimpleDateFormat pattern yyyy-MM-dd  HH:mm:ss in the default time zone,
     * which puts two spaces between the date and the time.
     */
    private String getTime(Date date) { //格式化时间方法
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        return format.format(date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; a returned Intent is enough.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1458:
                if (data != null){
                    // The name and id extras are stored as a pair and the name is shown; without
                    // an Intent the earlier store choice remains.
                    String StoreName = data.getStringExtra("name");
                    WoDeDingDanActivity.setStoreName(StoreName);
                    WoDeDingDanActivity.setStoreId(data.getStringExtra("id"));
                    mdmc.setText(StoreName);
                }
                break;
        }
    }
}

/*
 * Filter screen for the withdrawal record list: it keeps no filter state of its own but reads and
 * writes the static TYPE, TXZT, TIME0 and TIME1 values on TiXianJilLuActivity through their
 * getters and setters. On open it shows whichever values are already stored, and choosing a
 * channel, status or time writes the new value at once. Reset clears all four to null before
 * closing, while Confirm and Back just close, so choices already made stay stored either way.
 */
package com.zalletra.miandian.mycenter.financeadministration;

import android.content.DialogInterface;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.StatusBarUtil;

import java.util.Calendar;
import java.util.Date;

public class TiXianJiLuSaiXuanActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * type and txzt show the chosen channel and status, time0 and time1 the two chosen times; CZhi
     * clears the filters and QueD closes the screen.
     */
    private TextView type,txzt,time0,time1,CZhi,QueD;
    private RelativeLayout Type,Txzt,Time0,Time1;
    private ImageView FanHui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_tixianjilusaixuan);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
        MyFindByID();
    }
    public void MyFindByID(){
        CZhi=(TextView)findViewById(R.id.txjlsx_cz);
        CZhi.setOnClickListener(this);
        QueD=(TextView)findViewById(R.id.txjlsx_qd);
        QueD.setOnClickListener(this);
        type=(TextView)findViewById(R.id.mendiansaixuan_mdmc);
        // Stored channel codes map back to labels: "1" WeChat, "2" Alipay, "3" bank card; any
        // other code leaves the layout's own text.
        if (TiXianJilLuActivity.getTYPE()!=null){
            if (TiXianJilLuActivity.getTYPE().equals("1")){
                type.setText("微信");
            }
            if (TiXianJilLuActivity.getTYPE().equals("2")){
                type.setText("支付宝");
            }
            if (TiXianJilLuActivity.getTYPE().equals("3")){
                type.setText("银行卡");
            }
        }
        txzt=(TextView)findViewById(R.id.mendiansaixuan_mdm);
        if (TiXianJilLuActivity.getTXZT()!=null){
            // Status codes "1" to "5" map to not reviewed, approved, paid out, failed and
            // rejected.
            if (TiXianJilLuActivity.getTXZT().equals("1")){
                txzt.setText("未审核");
            }
            if (TiXianJilLuActivity.getTXZT().equals("2")){
                txzt.setText("已通过");
            }
            if (TiXianJilLuActivity.getTXZT().equals("3")){
                txzt.setText("提现成功");
            }
            if (TiXianJilLuActivity.getTXZT().equals("4")){
                txzt.setText("提现失败");
            }
            if (TiXianJilLuActivity.getTXZT().equals("5")){
                txzt.setText("已拒绝");
            }
        }
        time0=(TextView)findViewById(R.id.dingdansaixuan_time1);
        if (TiXianJilLuActivity.getTIME0()!=null){
            time0.setText(TiXianJilLuActivity.getTIME0());
        }
        time1=(TextView)findViewById(R.id.mendiansaixuan_mdm1);
        if (TiXianJilLuActivity.getTIME1()!=null){
            time1.setText(TiXianJilLuActivity.getTIME1());
        }
        Type=(RelativeLayout)findViewById(R.id.type);
        Type.setOnClickListener(this);
        Txzt=(RelativeLayout)findViewById(R.id.txzt);
        Txzt.setOnClickListener(this);
        Time0=(RelativeLayout)findViewById(R.id.time0);
        Time0.setOnClickListener(this);
        Time1=(RelativeLayout)findViewById(R.id.time1);
        Time1.setOnClickListener(this);
        FanHui=(ImageView)findViewById(R.id.txjlsx_fanhui);
        FanHui.setOnClickListener(this);

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.type:
                setType();
                break;
            case R.id.txzt:
                setTxzt();
                break;
            case R.id.time0:
                getTime(0);
                break;
            case R.id.time1:
                getTime(1);
                break;
            // Back closes without clearing, so any choice made on this screen stays in effect.
            case R.id.txjlsx_fanhui:
                finish();
                break;
            case R.id.txjlsx_cz:
                // With all four values null, this screen shows the layout's default texts the next
                // time it opens.
                TiXianJilLuActivity.setTIME0(null);
                TiXianJilLuActivity.setTIME1(null);
                TiXianJilLuActivity.setTXZT(null);
                TiXianJilLuActivity.setTYPE(null);
                finish();
                break;
            // Confirm needs no saving step, since each choice was written to the static fields
            // when it was picked.
            case R.id.txjlsx_qd:
                finish();
                break;
        }
    }
    /*
    * 设置提现方式
    * */
    public void setType(){
        AlertDialog.Builder builder =new AlertDialog.Builder(TiXianJiLuSaiXuanActivity.this ) ;
        // The stored code is the item index plus one, index 0 giving "1" for WeChat, so the order
        // of items in R.array.TxType decides which code each row stores; indexes above 2 store
        // nothing.
        builder.setItems(R.array.TxType,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which==0){
                    TiXianJilLuActivity.setTYPE("1");
                    type.setText("微信");
                }
                if (which==1){
                    TiXianJilLuActivity.setTYPE("2");
                    type.setText("支付宝");
                }
                if (which==2){
                    TiXianJilLuActivity.setTYPE("3");
                    type.setText("银行卡");
                }
            }
        }) ;
        builder.show() ;
    }
    /*
    * 设置提现状态
    * */
    public void setTxzt(){
        AlertDialog.Builder builder =new AlertDialog.Builder(TiXianJiLuSaiXuanActivity.this) ;
        // Same scheme for status: indexes 0 to 4 store "1" to "5", so the order of items in
        // R.array.Txstatus decides the mapping.
        builder.setItems(R.array.Txstatus,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which==0){
                    TiXianJilLuActivity.setTXZT("1");
                    txzt.setText("未审核");
                }
                if (which==1){
                    TiXianJilLuActivity.setTXZT("2");
                    txzt.setText("已通过");
                }
                if (which==2){
                    TiXianJilLuActivity.setTXZT("3");
                    txzt.setText("提现成功");
                }
                if (which==3){
                    TiXianJilLuActivity.setTXZT("4");
                    txzt.setText("提现失败");
                }
                if (which==4){
                    TiXianJilLuActivity.setTXZT("5");
                    txzt.setText("已拒绝");
                }
            }
        }) ;
        builder.show() ;
    }

    /*
    * 选时间
    * */
    public void getTime(int timeint){
        // The picker shows all six fields from year to second; timeint 0 writes TIME0, 1 writes
        // TIME1, and any other value does nothing.
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                switch (timeint){
                    case 0:
                        // This local String shadows the time0 field, which is why the next lines
                        // reach the view through TiXianJiLuSaiXuanActivity.this.
                        String time0=getTime(date);
                        TiXianJilLuActivity.setTIME0(time0);
                        TiXianJiLuSaiXuanActivity.this.time0.setText(time0);
                        break;
                    case 1:
                        String time1=getTime(date);
                        TiXianJilLuActivity.setTIME1(time1);
                        TiXianJiLuSaiXuanActivity.this.time1.setText(time1);
                        break;

                }
            }
        }).setType(new boolean[]{true, true, true, true, true, true})
                .setLabel("年","月","日","时","分","秒")
                .setLineSpacingMultiplier(3f)//设置间距
                .build();
        Calendar calendar = Calendar.getInstance();
        // The picker always opens at the current time, not at a previously stored value.
        pvTime.setDate(calendar);//弹出选择器时定位到当前时间
        pvTime.show();
    }
    /**
     * Formats with zero-padded fields and a 24-hour clock, so 9:05 in the evening becomes
     * 21:05:00, using ICU SimpleDateFormat in the default time zone.
     */
    private String getTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

}

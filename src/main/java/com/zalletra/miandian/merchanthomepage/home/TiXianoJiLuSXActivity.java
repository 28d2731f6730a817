/*
 * Shows and edits the four filters for the withdrawal record list: payment type, withdrawal
 * status, start time and end time. The values live in TiXianoJiluActivity's static fields, so the
 * two screens share them directly rather than passing them through intents. MyFindByID fills each
 * label from any value already stored. Tapping a row opens a list dialog or a time picker that
 * writes the new code to the static field and its label together. Reset nulls all four fields
 * before closing; confirm and back only close, and the list screen reloads on return either way.
 */
package com.zalletra.miandian.merchanthomepage.home;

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

public class TiXianoJiLuSXActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Lower-case fields are the labels showing the current values; the capitalised RelativeLayouts
     * are the tappable rows that open the pickers.
     */
    private TextView CZhi,type,txzt,time0,time1,QueD;
    private RelativeLayout Type,Txzt,Time0,Time1;
    private ImageView FanHui;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_tixianojilusx);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.orange,getTheme()));
        MyFindByID();
    }
    public void MyFindByID(){
        CZhi = findViewById(R.id.txjlsx_cz);
        CZhi.setOnClickListener(this);
        QueD = findViewById(R.id.txjlsx_qd);
        QueD.setOnClickListener(this);
        type = findViewById(R.id.mendiansaixuan_mdmc);
        // Types are stored as string codes: "1", "2" and "3" show WeChat, Alipay and bank card,
        // the same pairs setType writes, so the two mappings must change together; any other code
        // leaves the layout's default text.
        if(TiXianoJiluActivity.getTYPE()!=null) {
            if (TiXianoJiluActivity.getTYPE().equals("1")) {
                type.setText("微信");
            }
            if (TiXianoJiluActivity.getTYPE().equals("2")) {
                type.setText("支付宝");
            }
            if (TiXianoJiluActivity.getTYPE().equals("3")) {
                type.setText("银行卡");
            }
        }
        txzt = findViewById(R.id.mendiansaixuan_mdm);
        // Status codes "1" to "5" read as unreviewed, approved, withdrawal succeeded, withdrawal
        // failed and rejected; this table is repeated in setTxzt and in the list screen's
        // MyListAdapter.
        if(TiXianoJiluActivity.getTXZT()!=null) {
            if (TiXianoJiluActivity.getTXZT().equals("1")) {
                txzt.setText("未审核");
            }
            if (TiXianoJiluActivity.getTXZT().equals("2")) {
                txzt.setText("已通过");
            }
            if (TiXianoJiluActivity.getTXZT().equals("3")) {
                txzt.setText("提现成功");
            }
            if (TiXianoJiluActivity.getTXZT().equals("4")) {
                txzt.setText("提现失败");
            }
            if (TiXianoJiluActivity.getTXZT().equals("5")) {
                txzt.setText("已拒绝");
            }
        }
        time0 = findViewById(R.id.dingdansaixuan_time1);
        // Times are shown exactly as stored, already formatted by getTime(Date).
        if(TiXianoJiluActivity.getTIME0()!=null) {
            time0.setText(TiXianoJiluActivity.getTIME0());
        }
        time1 = findViewById(R.id.mendiansaixuan_mdm1);
        if(TiXianoJiluActivity.getTIME1()!=null) {
            time1.setText(TiXianoJiluActivity.getTIME1());
        }
        Type = findViewById(R.id.type);
        Type.setOnClickListener(this);
        Txzt = findViewById(R.id.txzt);
        Txzt.setOnClickListener(this);
        Time0 = findViewById(R.id.time0);
        Time0.setOnClickListener(this);
        Time1 = findViewById(R.id.time1);
        Time1.setOnClickListener(this);
        FanHui = findViewById(R.id.txjlsx_fanhui);
        FanHui.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each view registered as a click listener in MyFindByID arrives here by its id.
        switch (v.getId()){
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
            // Reset clears every filter so the list screen's next request sends none of them.
            // Confirm writes nothing because each picker has already stored its choice.
            case R.id.txjlsx_cz:
                TiXianoJiluActivity.setTIME0(null);
                TiXianoJiluActivity.setTIME1(null);
                TiXianoJiluActivity.setTXZT(null);
                TiXianoJiluActivity.setTYPE(null);
                finish();
                break;
            case R.id.txjlsx_qd:
                finish();
                break;
            case R.id.txjlsx_fanhui:
                finish();
                break;
        }
    }
    public void setType(){
        new AlertDialog.Builder(this)
                .setItems(R.array.TxType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog index plus one gives the stored code, so index 0 stores "1";
                        // this relies on R.array.TxType listing its entries in that order.
                        if(which==0){
                            TiXianoJiluActivity.setTYPE("1");
                            type.setText("微信");
                        }
                        if(which==1){
                            TiXianoJiluActivity.setTYPE("2");
                            type.setText("支付宝");
                        }
                        if(which==2){
                            TiXianoJiluActivity.setTYPE("3");
                            type.setText("银行卡");
                        }

                    }
                }).show();
    }

    public void setTxzt(){
        new AlertDialog.Builder(this)
                .setItems(R.array.Txstatus, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // As in setType, the index maps to code index plus one, so index 4 stores
                        // "5"; R.array.Txstatus must keep this order.
                        if(which==0){
                            TiXianoJiluActivity.setTXZT("1");
                            txzt.setText("未审核");
                        }
                        if(which==1){
                            TiXianoJiluActivity.setTXZT("2");
                            txzt.setText("已通过");
                        }
                        if(which==2){
                            TiXianoJiluActivity.setTXZT("3");
                            txzt.setText("提现成功");
                        }
                        if(which==3){
                            TiXianoJiluActivity.setTXZT("4");
                            txzt.setText("提现失败");
                        }
                        if(which==4){
                            TiXianoJiluActivity.setTXZT("5");
                            txzt.setText("已拒绝");
                        }

                    }
                }).show();
    }

    /**
     * value selects which bound is edited: 0 for the start time, 1 for the end time. The picker
     * shows year-to-second columns and opens on the current moment.
     */
    public void getTime(int value){
        TimePickerView pvTime = new TimePickerBuilder(TiXianoJiLuSXActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                switch (value) {
                    case 0:
                        // getTime(date) resolves to the private Date overload below, not to this
                        // int method.
                        String time0 = getTime(date);
                        TiXianoJiluActivity.setTIME0(time0);
                        // The qualified this is needed because the local variable time0 hides the
                        // field of the same name.
                        TiXianoJiLuSXActivity.this.time0.setText(time0);
                        break;
                    case 1:
                        String time1 = getTime(date);
                        TiXianoJiluActivity.setTIME1(time1);
                        TiXianoJiLuSXActivity.this.time1.setText(time1);
                        break;
                }
            }
        })
                .setType(new boolean[]{true, true, true, true, true, true})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(3f)
                .build();
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }
    /**
     * Formats as yyyy-MM-dd HH:mm:ss with a 24-hour clock; the list screen sends this string
     * unchanged as the start or end filter.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}

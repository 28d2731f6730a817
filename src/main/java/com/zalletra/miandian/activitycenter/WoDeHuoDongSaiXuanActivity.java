/*
 * A filter screen whose choices are kept in static fields of WoDeHuoDongZhongXingActivity, read
 * and written through its static getters and setters. MyFindByID fills the device number box and
 * three labels from the stored values, turning the codes back into label text. Tapping one of
 * three rows opens a list dialog, and the pick is written to the store at once. The confirm button
 * writes the device number, the reset button sets all four values to null, and each button closes
 * the screen. Since dialog picks are stored right away, leaving by the back image keeps them,
 * while an edited device number is kept only on confirm.
 */
package com.zalletra.miandian.activitycenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.StatusBarUtil;

public class WoDeHuoDongSaiXuanActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView T1,T2,T3,QueD,ChongZ;
    private EditText Sn;
    private RelativeLayout R1,R2,R3;
    private ImageView FanHui;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏titlebar和actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        setContentView(R.layout.activity_wodehuodongsaixuan);

        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,this.getTheme()));

        MyFindByID();
    }

    public void MyFindByID() {
        Sn=findViewById(R.id.sn);
        // Null means no device number filter, and the box is left empty.
        if(WoDeHuoDongZhongXingActivity.getDevSn()!=null)
        {
            Sn.setText(WoDeHuoDongZhongXingActivity.getDevSn());
        }

        T1=findViewById(R.id.mendiansaixuan_mdmc);
        // Only "0" and "1" are mapped; any other stored value leaves T1 with its layout text.
        if(WoDeHuoDongZhongXingActivity.getWhether()!=null)
        {
            if(WoDeHuoDongZhongXingActivity.getWhether().equals("0"))T1.setText("没订单");
            if(WoDeHuoDongZhongXingActivity.getWhether().equals("1"))T1.setText("有订单");
        }

        T2=findViewById(R.id.mendiansaixuan_mdm);
        if(WoDeHuoDongZhongXingActivity.getWhetActivty()!=null)
        {
            if(WoDeHuoDongZhongXingActivity.getWhetActivty().equals("0"))T2.setText("没活动订单");
            if(WoDeHuoDongZhongXingActivity.getWhetActivty().equals("1"))T2.setText("有活动订单");
        }

        T3=findViewById(R.id.mendiansaixuan_c);
        if(WoDeHuoDongZhongXingActivity.getSortord()!=null)
        {
            // The sort codes run from "1" to "4", one higher than the dialog index that setSortord
            // stores from.
            if(WoDeHuoDongZhongXingActivity.getSortord().equals("1"))T3.setText("活动订单笔数升序");
            if(WoDeHuoDongZhongXingActivity.getSortord().equals("2"))T3.setText("活动订单笔数降序");
            if(WoDeHuoDongZhongXingActivity.getSortord().equals("3"))T3.setText("活动订单金额升序");
            if(WoDeHuoDongZhongXingActivity.getSortord().equals("4"))T3.setText("活动订单金额降序");
        }

        QueD=findViewById(R.id.dingdansaixuan_qd);
        QueD.setOnClickListener(this);

        ChongZ=findViewById(R.id.dingdansaixuan_cz);
        ChongZ.setOnClickListener(this);

        R1=findViewById(R.id.r1);
        R1.setOnClickListener(this);

        R2=findViewById(R.id.r2);
        R2.setOnClickListener(this);

        R3=findViewById(R.id.r3);
        R3.setOnClickListener(this);

        FanHui=findViewById(R.id.wdhdsx_fanhui);
        FanHui.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // Reset clears both the visible fields and the four stored values, so the screen opens
            // with nothing filled in next time.
            case R.id.dingdansaixuan_cz:
                T1.setText("");
                T2.setText("");
                T3.setText("");
                Sn.setText("");
                WoDeHuoDongZhongXingActivity.setWhether(null);
                WoDeHuoDongZhongXingActivity.setWhetActivty(null);
                WoDeHuoDongZhongXingActivity.setDevSn(null);
                WoDeHuoDongZhongXingActivity.setSortord(null);
                finish();break;

            case R.id.dingdansaixuan_qd:

                // An empty box is stored as null, which matches the null check used when filling
                // the box. That way "no device number" has only one form.
                String S=Sn.getText().toString();
                WoDeHuoDongZhongXingActivity.setDevSn(S);
                if(S.equals(""))WoDeHuoDongZhongXingActivity.setDevSn(null);
                finish();break;

            // These row taps only open dialogs; the chosen value is stored in the dialog callback,
            // not here.
            case R.id.r1:setWhether();break;

            case R.id.r2:setWhetActivty();break;

            case R.id.r3:setSortord();break;

            // Back closes without saving the device number box, but any dialog picks were already
            // stored.
            case R.id.wdhdsx_fanhui:
                finish();break;

            default:break;
        }
    }

    public void setWhether() {
        new AlertDialog.Builder(this)
                .setItems(R.array.Whether, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored code is the item index as text, "0" or "1", the same values
                        // MyFindByID maps back to labels. The labels set here assume items 0 and 1
                        // of R.array.Whether mean the same thing.
                        if(which==0){
                            WoDeHuoDongZhongXingActivity.setWhether(String.valueOf(which));
                            T1.setText("没订单");
                        }
                        if(which==1){
                            WoDeHuoDongZhongXingActivity.setWhether(String.valueOf(which));
                            T1.setText("有订单");
                        }

                    }
                }).show();
    }

    public void setWhetActivty() {
        new AlertDialog.Builder(this)
                .setItems(R.array.WhetActivty, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This uses the same scheme as setWhether: index 0 or 1 is stored as "0"
                        // or "1", and T2 gets the matching label.
                        if(which==0){
                            WoDeHuoDongZhongXingActivity.setWhetActivty(String.valueOf(which));
                            T2.setText("没活动订单");
                        }
                        if(which==1){
                            WoDeHuoDongZhongXingActivity.setWhetActivty(String.valueOf(which));
                            T2.setText("有活动订单");
                        }

                    }
                }).show();
    }

    public void setSortord() {
        new AlertDialog.Builder(this)
                .setItems(R.array.Sortord, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored code is which+1. For example, picking the third item (which
                        // 2) stores "3", and MyFindByID maps "3" back to the same label set here.
                        if(which==0){
                            WoDeHuoDongZhongXingActivity.setSortord(String.valueOf(which+1));
                            T3.setText("活动订单笔数升序");
                        }
                        if(which==1){
                            WoDeHuoDongZhongXingActivity.setSortord(String.valueOf(which+1));
                            T3.setText("活动订单笔数降序");
                        }
                        if(which==2){
                            WoDeHuoDongZhongXingActivity.setSortord(String.valueOf(which+1));
                            T3.setText("活动订单金额升序");
                        }
                        if(which==3){
                            WoDeHuoDongZhongXingActivity.setSortord(String.valueOf(which+1));
                            T3.setText("活动订单金额降序");
                        }

                    }
                }).show();
    }
}

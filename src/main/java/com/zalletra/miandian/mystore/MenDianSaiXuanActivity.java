/*
 * Filter screen that reads and writes two static names held by MyMenDianActivity. On open it shows
 * whatever names are already stored. Tapping a row launches MenDianXuanZeActivity (request 1458)
 * or ShangHuLieBiaoActivity (request 1558), and onActivityResult copies the returned "name" extra
 * into both the static setter and the matching text view. Because the values live in
 * MyMenDianActivity rather than here, they persist after this screen finishes.
 */
package com.zalletra.miandian.mystore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.mymerchant.ShangHuLieBiaoActivity;
import com.zalletra.miandian.uitls.StatusBarUtil;

public class MenDianSaiXuanActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView CZ,QD,mdmc,shmc;
    private ImageView FanHui;
    private RelativeLayout MDMC,SHMC;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//隐藏标题栏
        setContentView(R.layout.activity_mendiansaixuan);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue));
        // Must run after setContentView, since findViewById searches only the layout already
        // inflated.
        MyViewFindByID();
    }
    public void MyViewFindByID(){
        CZ=findViewById(R.id.mendiansaixuan_cz);CZ.setOnClickListener(this);
        QD=findViewById(R.id.mendiansaixuan_qd);QD.setOnClickListener(this);
        mdmc=findViewById(R.id.mendiansaixuan_mdmc);
        // A null stored name leaves the layout's default text in place, so a cleared filter shows
        // no stale value.
        if (MyMenDianActivity.getMDname()!=null)mdmc.setText(MyMenDianActivity.getMDname());
        shmc=findViewById(R.id.mendiansaixuan_shmc);
        if (MyMenDianActivity.getShname()!=null)shmc.setText(MyMenDianActivity.getShname());
        MDMC=findViewById(R.id.mendiansaixuan_rmdmc);MDMC.setOnClickListener(this);
        SHMC=findViewById(R.id.mendiansaixuan_rshmc);SHMC.setOnClickListener(this);
        FanHui=findViewById(R.id.mendiansaixuan_fanhui);FanHui.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.mendiansaixuan_cz:
                // Reset nulls both static names before finishing, so the next open of this screen
                // shows the layout defaults.
                MyMenDianActivity.setMDname(null);
                MyMenDianActivity.setShname(null);
                finish();
                break;
            case R.id.mendiansaixuan_fanhui:
                finish();
                break;
            case R.id.mendiansaixuan_qd:
                // Confirm only closes the screen; each choice was already stored when its result
                // arrived in onActivityResult.
                finish();
                break;

            case R.id.mendiansaixuan_rmdmc:
                Intent intent=new Intent(this,MenDianXuanZeActivity.class);
                // Request code 1458 is what onActivityResult matches to route the returned name to
                // the store-name field.
                startActivityForResult(intent,1458);
                break;
            case R.id.mendiansaixuan_rshmc:
                Intent intent1=new Intent(this, ShangHuLieBiaoActivity.class);
                startActivityForResult(intent1,1558);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any returned Intent updates the value; a missing
        // "name" extra yields null, which clears the static name and shows empty text.
        if (requestCode==1458&&data!=null){
            String name = data.getStringExtra("name");
            MyMenDianActivity.setMDname(name);
            mdmc.setText(name);
        }
        if (requestCode==1558&&data!=null){
            String name = data.getStringExtra("name");
            MyMenDianActivity.setShname(name);
            shmc.setText(name);
        }
    }
}

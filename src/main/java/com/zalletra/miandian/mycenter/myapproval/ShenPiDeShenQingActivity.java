/*
 * Entry menu with three rows that open SheBeiShenLingSPActivity, JiFenDuiHuanSPActivity or
 * VIPShenPiActivity, plus a back button that closes this screen.
 */
package com.zalletra.miandian.mycenter.myapproval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.StatusBarUtil;

public class ShenPiDeShenQingActivity extends AppCompatActivity implements View.OnClickListener{
    private RelativeLayout SBSL;
    private RelativeLayout JFYHSB;
    private RelativeLayout VIPSP;
    private ImageView backButton;

    /**
     * MyFindByID must follow setContentView, since findViewById searches the layout inflated there
     * and would return null before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_shenpideshenqing);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
        MyFindByID();
    }

    public void MyFindByID(){
        backButton = findViewById(R.id.shenpideshenqing_fanhui);
        backButton.setOnClickListener(this);
        SBSL = findViewById(R.id.spsq_sbsl);
        SBSL.setOnClickListener(this);
        JFYHSB = findViewById(R.id.spsq_jfyhsb);
        JFYHSB.setOnClickListener(this);
        VIPSP = findViewById(R.id.spsq_vipsp);
        VIPSP.setOnClickListener(this);
    }

    /**
     * Each row uses plain startActivity, so nothing comes back here and this screen stays
     * underneath the opened one; the back button finishes only this activity.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.shenpideshenqing_fanhui:
                finish();
                break;
            case R.id.spsq_sbsl:
                Intent intent = new Intent(this,SheBeiShenLingSPActivity.class);
                startActivity(intent);
                break;
            case R.id.spsq_jfyhsb:
                Intent intent1 = new Intent(this,JiFenDuiHuanSPActivity.class);
                startActivity(intent1);
                break;
            case R.id.spsq_vipsp:
                Intent intent2 = new Intent(this,VIPShenPiActivity.class);
                startActivity(intent2);
                break;
        }
    }
}

/*
 * Acts as a menu of request categories. Each of the five rows, and the back icon, is bound to
 * onClick in MyFindByID. Each row starts its own screen with a plain startActivity, so no result
 * comes back and this screen stays beneath it on the back stack.
 */
package com.zalletra.miandian.mycenter.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.StatusBarUtil;

public class FaQiDeShenQingActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView FanHui;
    /**
     * Each row is a RelativeLayout clicked as a whole, and onClick tells the rows apart by view
     * id.
     */
    private RelativeLayout QZJSSQ,DDTKSQ,SBSL,JFYHSB,CJVIPSP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_faqideshenqing);

        // Colours the status bar with the same blue resource the other screens use.
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));

        MyFindByID();
    }

    public void MyFindByID()
    {
        FanHui = (ImageView)findViewById(R.id.faqideshenqing_fanhui);
        FanHui.setOnClickListener(this);

        QZJSSQ = (RelativeLayout)findViewById(R.id.fqsq_qzjssq);
        QZJSSQ.setOnClickListener(this);
        DDTKSQ = (RelativeLayout)findViewById(R.id.fqsq_ddtksq);
        DDTKSQ.setOnClickListener(this);
        SBSL = (RelativeLayout)findViewById(R.id.fqsq_sbsl);
        SBSL.setOnClickListener(this);
        JFYHSB = (RelativeLayout)findViewById(R.id.fqsq_jfyhsb);
        JFYHSB.setOnClickListener(this);
        CJVIPSP = (RelativeLayout)findViewById(R.id.fqsq_cjvipsp);
        CJVIPSP.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the six views bound in MyFindByID reach this switch. Each row case opens one screen
        // and leaves this one open; only the back icon finishes it.
        switch (view.getId())
        {
            case R.id.faqideshenqing_fanhui:
                finish();
                break;
            case R.id.fqsq_qzjssq:
                startActivity(new Intent(FaQiDeShenQingActivity.this,QiangZhiJieShuActivity.class));
                break;
            case R.id.fqsq_ddtksq:
                startActivity(new Intent(FaQiDeShenQingActivity.this,DingDanTuiKuanSQActivity.class));
                break;
            case R.id.fqsq_sbsl:
                startActivity(new Intent(FaQiDeShenQingActivity.this,SheBeiShenLingActivity.class));
                break;
            case R.id.fqsq_jfyhsb:
                startActivity(new Intent(FaQiDeShenQingActivity.this,JiFenDuiHuanSheBeiActivity.class));
                break;
            case R.id.fqsq_cjvipsp:
                startActivity(new Intent(FaQiDeShenQingActivity.this,ChaoJiVIPShenqingActivity.class));
                break;
        }
    }
}

/*
 * Menu screen that hides the action bar, colors the status bar and routes five tappable views
 * through one onClick switch on view id. The back image finishes the screen, and each of the four
 * entries starts its own activity. The fourth entry also passes a bundle holding key s set to 0
 * under the extra "result".
 */
package com.zalletra.miandian.assetsadministration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.StatusBarUtil;

/**
 * Implements View.OnClickListener itself, so a single switch in onClick handles every registered
 * view.
 */
public class ZiChanGuanLiActivity extends AppCompatActivity implements View.OnClickListener{
    /*
    这是资产管理页面
     */
    private RelativeLayout R1,R2,R3,R4;

    private ImageView FanHui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_zichanguanli);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme()));

        FindByID();
    }

    /**
     * Each view gets this activity as its listener; a new entry needs both a registration here and
     * a case in onClick.
     */
    public void FindByID(){
        FanHui = findViewById(R.id.zichanguanli_fanhui);
        FanHui.setOnClickListener(this);

        R1= findViewById(R.id.zichanguanli_1);
        R1.setOnClickListener(this);

        R2= findViewById(R.id.zichanguanli_2);
        R2.setOnClickListener(this);

        R3= findViewById(R.id.zichanguanli_3);
        R3.setOnClickListener(this);

        R4= findViewById(R.id.zichanguanli_4);
        R4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A view with no matching case does nothing.
        switch (v.getId()){
            case R.id.zichanguanli_fanhui:
                finish();
                break;

            case R.id.zichanguanli_1:
                Intent intent1 = new Intent(ZiChanGuanLiActivity.this,BuBaoTiXinActivity.class);
                startActivity(intent1);
                break;

            case R.id.zichanguanli_2:
                Intent intent2 = new Intent(ZiChanGuanLiActivity.this,WeiChuDanTiXingActivity.class);
                startActivity(intent2);
                break;

            case R.id.zichanguanli_3:
                Intent intent3 = new Intent(ZiChanGuanLiActivity.this,XianZhiSheBeiActivity.class);
                startActivity(intent3);
                break;

            case R.id.zichanguanli_4:
                Intent intent4 = new Intent(ZiChanGuanLiActivity.this,SheBetActivity.class);
                Bundle b4 = new Bundle();
                // SheBetActivity receives s = 0 inside the "result" bundle.
                b4.putInt("s",0);
                intent4.putExtra("result",b4);
                startActivity(intent4);
                break;

        }
    }

}

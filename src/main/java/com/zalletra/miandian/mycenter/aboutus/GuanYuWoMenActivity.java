/*
 * Shows the app's about page, themed by an int "color" taken from the "result" bundle of the
 * launching intent. Color 0 sets the status bar, logo and header row to the blue variant, and
 * color 1 sets the orange variant. The version name from APKVersionCodeUtils is shown in a text
 * view. The back icon closes the screen, the update row hands this activity to
 * OkhttpUtils.UpDataInitialize, and the two agreement rows open DealActivity with a "player" flag
 * and the same color.
 */
package com.zalletra.miandian.mycenter.aboutus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.loginpage.DealActivity;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;

public class GuanYuWoMenActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView fanhui;
    private ImageView logo;
    private RelativeLayout r1;
    private RelativeLayout jianchagengxin;
    private RelativeLayout yonghuxieyi;
    private RelativeLayout yingshixieyi;
    private TextView banben;
    /**
     * Theme index read once in onCreate and reused when opening DealActivity. Values other than 0
     * or 1 leave the layout's default colors and are not passed on.
     */
    private int color;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_guanyuwomen);
        MyFindByID();
        Intent intent = getIntent();
        // The launching intent must carry a bundle extra named "result". Bundle.getInt returns 0
        // when "color" is absent, so a missing key gives the blue theme.
        Bundle result = intent.getBundleExtra("result");
        color=result.getInt("color");
        if(color==0){
            StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue));
            logo.setImageResource(R.drawable.logo_l);
            r1.setBackgroundColor(getResources().getColor(R.color.blue));
        }
        if(color==1){
            StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.orange));
            logo.setImageResource(R.drawable.logo_c);
            r1.setBackgroundColor(getResources().getColor(R.color.orange));
        }
    }

    /**
     * Binds every view and registers this activity as the click handler. It must run before the
     * theme code in onCreate, which uses logo and r1.
     */
    public void MyFindByID(){
        fanhui=findViewById(R.id.guanyuwomen_fanhui);
        fanhui.setOnClickListener(this);

        logo=findViewById(R.id.logo);
        logo.setOnClickListener(this);

        r1=findViewById(R.id.guanyuwomen_r1);

        jianchagengxin=findViewById(R.id.guanyuwomen_jianchagengxin);
        jianchagengxin.setOnClickListener(this);

        yonghuxieyi=findViewById(R.id.guanyuwomen_yonghuxieyi);
        yonghuxieyi.setOnClickListener(this);

        yingshixieyi=findViewById(R.id.guanyuwomen_yingshixieyi);
        yingshixieyi.setOnClickListener(this);
        banben=findViewById(R.id.guanyuwomen_banben);
        // Concatenating with a string literal turns the value returned by getVerName into text for
        // setText.
        String s = "" + APKVersionCodeUtils.getVerName(GuanYuWoMenActivity.this);
        banben.setText(s);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.guanyuwomen_fanhui:finish();break;
            case R.id.guanyuwomen_jianchagengxin:OkhttpUtils.UpDataInitialize(GuanYuWoMenActivity.this);break;
            case R.id.guanyuwomen_yingshixieyi:
                Intent intent = new Intent(GuanYuWoMenActivity.this, DealActivity.class);
                Bundle result = new Bundle();
                // "player" is 1 here and 0 for the user-agreement row, which tells DealActivity
                // which row was tapped.
                result.putInt("player",1);
                // The color is forwarded only for 0 or 1, so DealActivity gets the same theme this
                // screen uses.
                if(color==0){
                    result.putInt("color",0);
                }
                if(color==1){
                    result.putInt("color",1);
                }
                intent.putExtra("result",result);
                startActivity(intent);
                break;
            case R.id.guanyuwomen_yonghuxieyi:
                Intent intent1 = new Intent(GuanYuWoMenActivity.this, DealActivity.class);
                Bundle result1 = new Bundle();
                result1.putInt("player",0);
                if(color==0){
                    result1.putInt("color",0);
                }
                if(color==1){
                    result1.putInt("color",1);
                }
                intent1.putExtra("result",result1);
                startActivity(intent1);
                break;
        }
    }
}

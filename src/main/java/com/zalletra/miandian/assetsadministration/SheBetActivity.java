/*
 * Lists devices on two swipeable pages, online and offline, and keeps the two header tabs styled
 * to match the visible page. The launching intent's "s" value picks the starting page. A filter
 * button opens SheBeiSaiXuanActivity for a result, and its return triggers an adapter refresh. A
 * static store name with getter and setter is kept on the class.
 */
package com.zalletra.miandian.assetsadministration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.StatusBarUtil;
import com.zalletra.miandian.uitls.TabFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SheBetActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView Fanhui;
    private TextView Saixuan;
    private TextView ShebeiZ,ShebeiL;
    private ViewPager myViewPager;
    private List<Fragment> list;
    private TabFragmentPagerAdapter adapter;
    /**
     * Static, so one value is shared by every instance and outlives this activity; in this class
     * only the getter and setter touch it.
     */
    private static String storeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_sebet);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme()));
        Intent intent=getIntent();
        Bundle result=intent.getBundleExtra("result");
        // The "result" bundle must be present or this throws; s of 0 opens the online page and 1
        // the offline page, while any other value leaves initView's page 0 with no header styling
        // applied here.
        int s=result.getInt("s");
        MyFindBID();
        initView();
        // The headers are styled directly here instead of being left to the page listener,
        // matching the taps in onClick.
        if (s==0){//在线
            myViewPager.setCurrentItem(0);
            ShebeiZ.setBackground(getDrawable(R.drawable.shezhuo_0));ShebeiL.setBackground(getDrawable(R.drawable.sheyou_1));
            ShebeiZ.setTextColor(getResources().getColor(R.color.white,getTheme()));ShebeiL.setTextColor(getResources().getColor(R.color.blue,getTheme()));
        }else if (s==1){//离线
            myViewPager.setCurrentItem(1);
            ShebeiZ.setBackground(getDrawable(R.drawable.shezhuo_1));ShebeiL.setBackground(getDrawable(R.drawable.sheyou_0));
            ShebeiL.setTextColor(getResources().getColor(R.color.white,getTheme()));ShebeiZ.setTextColor(getResources().getColor(R.color.blue,getTheme()));
        }
    }

    private void MyFindBID(){
        Fanhui=(ImageView)findViewById(R.id.shebei_fanhui);Fanhui.setOnClickListener(this);
        Saixuan=(TextView)findViewById(R.id.shebei_saixuan);Saixuan.setOnClickListener(this);
        ShebeiZ=(TextView)findViewById(R.id.shebei_tz);ShebeiZ.setOnClickListener(this);
        ShebeiL=(TextView)findViewById(R.id.shebei_tl);ShebeiL.setOnClickListener(this);
        myViewPager=(ViewPager)findViewById(R.id.shebei_viewpager);
    }

    /**
     * List order sets the indices: 0 is online and 1 is offline, matching s, the header taps and
     * the listener cases.
     */
    public void initView(){
        myViewPager.addOnPageChangeListener(new MyPagerChangeListener());
        list=new ArrayList<>();
        list.add(new Fragment_ZaiXianSheBei());
        list.add(new Fragment_LiXianSheBei());
        adapter=new TabFragmentPagerAdapter(getSupportFragmentManager(),list);
        myViewPager.setAdapter(adapter);
        myViewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.shebei_fanhui:
                finish();
            break;
            case R.id.shebei_saixuan:
                Intent SeBeiIntent=new Intent(SheBetActivity.this, SheBeiSaiXuanActivity.class);
                // Request code 1858 must match the check in onActivityResult.
                startActivityForResult(SeBeiIntent,1858);
            break;
            case R.id.shebei_tz:
                myViewPager.setCurrentItem(0);
                ShebeiZ.setBackground(getDrawable(R.drawable.shezhuo_0));ShebeiL.setBackground(getDrawable(R.drawable.sheyou_1));
                ShebeiZ.setTextColor(getResources().getColor(R.color.white,getTheme()));ShebeiL.setTextColor(getResources().getColor(R.color.blue,getTheme()));
            break;
            case R.id.shebei_tl:
                myViewPager.setCurrentItem(1);
                ShebeiZ.setBackground(getDrawable(R.drawable.shezhuo_1));ShebeiL.setBackground(getDrawable(R.drawable.sheyou_0));
                ShebeiL.setTextColor(getResources().getColor(R.color.white,getTheme()));ShebeiZ.setTextColor(getResources().getColor(R.color.blue,getTheme()));
            break;
            default:
            break;
        }
    }

    /**
     * 自定义滑动页面适配监听器
     */
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {}

        @Override
        public void onPageSelected(int i) {
            // Same styling as in onCreate and onClick; all three places must be changed together.
            switch (i){
                case 0://在线
                    ShebeiZ.setBackground(getDrawable(R.drawable.shezhuo_0));ShebeiL.setBackground(getDrawable(R.drawable.sheyou_1));
                    ShebeiZ.setTextColor(getResources().getColor(R.color.white,getTheme()));ShebeiL.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    break;
                case 1://离线
                    ShebeiZ.setBackground(getDrawable(R.drawable.shezhuo_1));ShebeiL.setBackground(getDrawable(R.drawable.sheyou_0));
                    ShebeiL.setTextColor(getResources().getColor(R.color.white,getTheme()));ShebeiZ.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    break;
            }
        }
        @Override
        public void onPageScrollStateChanged(int i) {}
    }

    public static String getStoreName() {
        return storeName;
    }

    public static void setStoreName(String storeName) {
        SheBetActivity.storeName = storeName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the filter screen, including a cancel, triggers the refresh, because
        // resultCode and data are not checked.
        if (requestCode==1858){
            adapter.notifyDataSetChanged();
        }
    }
}

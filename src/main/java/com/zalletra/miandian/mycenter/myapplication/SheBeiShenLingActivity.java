/*
 * Lists device applications on four pages of a ViewPager, each a Fragment_sbslShenQing built with
 * a status label. Tab titles and swipes stay in step: tapping a title moves the pager and
 * recolours the titles, and swiping recolours them through MyPagerChangeListener. The filter
 * button opens sbslSXActivity under request 2411, and any return from it tells the adapter its
 * data changed. The start and end times sit in static fields with static accessors, shared by
 * every instance and by any class that calls them.
 */
package com.zalletra.miandian.mycenter.myapplication;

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

/**
 * 设备申领
 */
public class SheBeiShenLingActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//去掉应用程序头
        setContentView(R.layout.activity_shebeishenqing);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
        // MyFindByID must come first because initView uses myViewPager.
        MyFindByID();
        initView();
    }

    private ImageView backButton;
    /**
     * title0 to title3 match pager pages 0 to 3; the selected title is blue and the rest are
     * black.
     */
    private TextView SaiXuan,title0,title1,title2,title3;
    private ViewPager myViewPager;
    private TabFragmentPagerAdapter adapter;
    private List<Fragment> list;

    public void MyFindByID(){
        backButton=(ImageView) findViewById(R.id.sbsl_fanhui);
        backButton.setOnClickListener(this);

        SaiXuan=(TextView)findViewById(R.id.sbsl_saixuan);
        SaiXuan.setOnClickListener(this);

        title0=(TextView)findViewById(R.id.sbsl_title0);
        title0.setOnClickListener(this);

        title1=(TextView)findViewById(R.id.sbsl_title1);
        title1.setOnClickListener(this);

        title2=(TextView)findViewById(R.id.sbsl_title2);
        title2.setOnClickListener(this);

        title3=(TextView) findViewById(R.id.sbsl_title3);
        title3.setOnClickListener(this);


        // Only looked up here; the adapter and listener are attached in initView.
        myViewPager=(ViewPager)findViewById(R.id.sbsl_viewpager);
    }

    @Override
    public void onClick(View v) {
        // Each title case sets the colours itself as well as moving the pager, because ViewPager
        // reports no page selection when the tapped page is already current.
        switch (v.getId()){
            case R.id.sbsl_fanhui:
                finish();
                break;

            case R.id.sbsl_saixuan:
                // Request code 2411 is matched in onActivityResult to refresh the pages.
                Intent intent=new Intent(this, sbslSXActivity.class);
                startActivityForResult(intent,2411);
                break;
            case R.id.sbsl_title0:
                myViewPager.setCurrentItem(0);
                title0.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title3.setTextColor(getResources().getColor(R.color.black,getTheme()));
                break;
            case R.id.sbsl_title1:
                myViewPager.setCurrentItem(1);
                title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title3.setTextColor(getResources().getColor(R.color.black,getTheme()));
                break;

            case R.id.sbsl_title2:
                myViewPager.setCurrentItem(2);
                title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                title3.setTextColor(getResources().getColor(R.color.black,getTheme()));
                break;

            case R.id.sbsl_title3:
                myViewPager.setCurrentItem(3);
                title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title3.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                break;

        }
    }


    /**
     * The order in which pages are added fixes their indexes 0 to 3, and these must match the
     * title indexes used in onClick and onPageSelected. The listener is attached before the
     * adapter is set.
     */
    public void initView() {

        myViewPager.addOnPageChangeListener(new MyPagerChangeListener());

        list=new ArrayList<>();
        // 指定4个Fragment, 它们的内容分别是：未审批、待发货、已发货、已拒绝
        list.add( new Fragment_sbslShenQing("未审批"));
        list.add(new Fragment_sbslShenQing("待发货"));
        list.add(new Fragment_sbslShenQing("已发货"));
        list.add(new Fragment_sbslShenQing("已拒绝"));

        // The adapter is built with the fragment list, so this activity's list and the pager's
        // pages are the same four fragments.
        adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), list);
        myViewPager.setAdapter(adapter);
        myViewPager.setCurrentItem(0);
    }

    /**
     * Only onPageSelected does any work, recolouring the titles when a swipe lands on a page; a
     * position outside 0 to 3 changes nothing.
     */
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position){
                case 0:
                    title0.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    title3.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    break;
                case 1:
                    title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    title1.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    title3.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    break;
                case 2:
                    title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    title2.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    title3.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    break;
                case 3:
                    title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    title3.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * These are static, so their values outlive this activity while the process lives and are null
     * until a setter runs; nothing in this class reads them except through the getters.
     */
    private static  String startTime;
    private static  String endTime;

    public static String getStartTime() {
        return startTime;
    }

    public static void setStartTime(String startTime) {
        SheBeiShenLingActivity.startTime = startTime;
    }

    public static String getEndTime() {
        return endTime;
    }

    public static void setEndTime(String endTime) {
        SheBeiShenLingActivity.endTime = endTime;
    }

    /**
     * requestCode alone decides the action; resultCode and data are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case 2411:
                // Any return from the filter screen triggers a refresh; whether existing fragments
                // are rebuilt depends on how TabFragmentPagerAdapter answers position queries.
                adapter.notifyDataSetChanged();
                break;
        }

    }

}

/*
 * Hosts a two-page ViewPager of order fragments, Fragment_DingDanJ at index 0 and
 * Fragment_DingDanY at index 1, with two tab TextViews above it. Tapping a tab moves the pager,
 * and a swipe goes through MyPagerChangeListener, which restyles the tabs the same way; in both
 * paths the selected tab ends up with white text on its _0 drawable and the other with blue text
 * on its _1 drawable. The filter button opens DingDanSaiXuanActivity for a result, and on return
 * the pager adapter is told its data changed. The filter values live in static fields with static
 * getters and setters, so every instance shares them for the life of the process.
 */
package com.zalletra.miandian.myorder;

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

public class WoDeDingDanActivity extends AppCompatActivity implements View.OnClickListener {
    private ViewPager myViewPager;
    //切换标签的TextView
    private TextView ShebeiZ,ShebeiL;
    private List<Fragment> list;
    private TabFragmentPagerAdapter adapter;
    //筛选
    private TextView Saixuan;
    private ImageView Fanhui;
    /**
     * Static, so a value stored through the setters below outlives this activity and is seen by
     * any caller of the getters until it is set again or the process ends.
     */
    private static String isActive;
    //门店id
    private static String storeId;
    private static String type;
    //开始时间
    private static String start;
    //结束时间
    private static String end;
    //订单号
    private static String orderNum;
    //门店名称
    private static String storeName;
    private static String devSN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_wodedingdan);
        //设置状态栏颜色
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));

        // MyFindByID must run before initView, because initView uses the myViewPager that
        // MyFindByID looks up.
        MyFindByID();
        initView();
    }

    //找到滑块等控件
    private void MyFindByID(){
        Fanhui = findViewById(R.id.wodedingdan_fanhui);
        Fanhui.setOnClickListener(this);

        Saixuan =findViewById(R.id.wodedingdan_saixuan);
        Saixuan.setOnClickListener(this);

        ShebeiZ = findViewById(R.id.wodedingdan_tz);
        ShebeiZ.setOnClickListener(this);
        ShebeiL = findViewById(R.id.wodedingdan_tl);
        ShebeiL.setOnClickListener(this);

        myViewPager = findViewById(R.id.wodemengdain_viewpager);

    }

    public void initView() {
        //给viewpager设置滑动监听
        myViewPager.addOnPageChangeListener(new MyPagerChangeListener());
        //将要分页显示的Fragment装入数组中
        list =new ArrayList<>();
        // The order of this list fixes the page indices that onClick and onPageSelected switch on:
        // index 0 belongs to the wodedingdan_tz tab and index 1 to the wodedingdan_tl tab.
        list.add(new Fragment_DingDanJ());
        list.add(new Fragment_DingDanY());
        //ViewPager的适配器
        adapter=new TabFragmentPagerAdapter(getSupportFragmentManager(),list);
        myViewPager.setAdapter(adapter);
        //设置默认开启的界面
        myViewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.wodedingdan_fanhui:
                finish();
                break;
            case R.id.wodedingdan_saixuan:
                // Request code 123 is the value onActivityResult checks before it notifies the
                // pager adapter.
                startActivityForResult(new Intent(this, DingDanSaiXuanActivity.class),123);
                break;
            case R.id.wodedingdan_tl:
                // This styling matches case 1 of onPageSelected, and ViewPager also calls
                // onPageSelected when setCurrentItem changes the page, so any change to the tab
                // look has to be made in both places.
                ShebeiZ.setBackground(getDrawable(R.drawable.shezhuo_1));
                ShebeiL.setBackground(getDrawable(R.drawable.sheyou_0));
                ShebeiL.setTextColor(getResources().getColor(R.color.white,getTheme()));
                ShebeiZ.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                myViewPager.setCurrentItem(1);
                break;
            case R.id.wodedingdan_tz:
                // Mirrors case 0 of onPageSelected: the left tab becomes the selected one.
                ShebeiZ.setBackground(getDrawable(R.drawable.shezhuo_0));
                ShebeiL.setBackground(getDrawable(R.drawable.sheyou_1));
                ShebeiZ.setTextColor(getResources().getColor(R.color.white,getTheme()));
                ShebeiL.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                myViewPager.setCurrentItem(0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the adapter is notified whether the filter screen returned
        // a result or was backed out of.
        if(requestCode == 123){
            adapter.notifyDataSetChanged();
        }
    }

    //给viewpager设置滑动监听
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //什么都不干
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab look in step with the page after a swipe; a position other than 0 or 1
            // changes nothing, which matches the two pages loaded in initView.
            switch (position) {
                case 0:
                    ShebeiZ.setBackground(getDrawable(R.drawable.shezhuo_0));
                    ShebeiL.setBackground(getDrawable(R.drawable.sheyou_1));
                    ShebeiZ.setTextColor(getResources().getColor(R.color.white,getTheme()));
                    ShebeiL.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    break;
                case 1:
                    ShebeiZ.setBackground(getDrawable(R.drawable.shezhuo_1));
                    ShebeiL.setBackground(getDrawable(R.drawable.sheyou_0));
                    ShebeiL.setTextColor(getResources().getColor(R.color.white,getTheme()));
                    ShebeiZ.setTextColor(getResources().getColor(R.color.blue,getTheme()));

                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * The accessors below only store and return the static filter values with no checks, and a
     * value that was never set reads back as null.
     */
    public static void setType(String t){
        type = t;
    }
    public static void setStoreId(String t){
        storeId = t;
    }
    public static void setIsActive(String t){
        isActive = t;
    }
    public static void setStart(String t){
        start = t;
    }
    public static void setEnd(String t){
        end = t;
    }
    public static void setOrderNum(String t){
        orderNum = t;
    }
    public static void setDevSN(String t){devSN = t;}

    public static String getStoreName() {
        return storeName;
    }

    public static void setStoreName(String storeName) {
        WoDeDingDanActivity.storeName = storeName;
    }

    public static String getType() {
        return type;
    }
    public static String getStoreId() {
        return storeId;
    }

    public static String getIsActive() {
        return isActive;
    }

    public static String getStart() {
        return start;
    }

    public static String getEnd() {
        return end;
    }

    public static String getOrderNum() {
        return orderNum;
    }

    public static String getDevSN() {
        return devSN;
    }
}

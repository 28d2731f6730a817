/*
 * Hosts three approval lists (pending, approved and rejected) as fragments in a swipeable
 * ViewPager, with a row of clickable titles above it. Tapping a title moves the pager, and a swipe
 * fires MyPagerChangeListener, so both paths recolour the titles: the selected one is blue and the
 * others are black. onCreate must call MyFindByID before initView, because initView works on the
 * pager that the lookup fills in. A filter screen is opened for a result, and when it returns the
 * adapter is told to refresh its pages.
 */
package com.zalletra.miandian.mycenter.myapproval;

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
 * description:VIP审批界面，有 未审批、已通过、已拒绝 三个列表
 */
public class VIPShenPiActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView FanHui;
    private TextView SaiXuan;
    private TextView title0;
    private TextView title1;
    private TextView title2;
    private ViewPager myViewPager;


    //Viewpager的适配器
    private TabFragmentPagerAdapter adapter;
    /**
     * Holds the three fragments in tab order. Each index matches the page position used by the
     * titles and by onPageSelected.
     */
    private List<Fragment> list;


    //Activity返回值共鸣
    public static String Time0,Time1,StoreId,Name,Phone;
    /**
     * These filter values are static, so every instance shares them and they outlive this
     * activity. Any class in the app can read or replace them through these accessors.
     */
    public static String getTime0() {
        return Time0;
    }
    public static void setTime0(String time0) {
        Time0 = time0;
    }
    public static String getTime1() {
        return Time1;
    }
    public static void setTime1(String time1) {
        Time1 = time1;
    }
    public static String getStoreId() {
        return StoreId;
    }
    public static void setStoreId(String storeId) {
        StoreId = storeId;
    }
    public static String getName() {
        return Name;
    }
    public static void setName(String name) {
        Name = name;
    }
    public static String getPhone() {
        return Phone;
    }
    public static void setPhone(String phone) {
        Phone = phone;
    }


    //==========================================页面方法========================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the theme supplies an action bar; otherwise getSupportActionBar returns null and
        // this call would throw.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_vipshenpi);
        //=======================沉浸式状态栏=========================
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme()));

        // The view lookups must come before initView, which attaches the listener and the adapter
        // to myViewPager.
        MyFindByID();

        initView();
    }

    public void MyFindByID() {
        FanHui = (ImageView) findViewById(R.id.vipsp_fanhui);
        FanHui.setOnClickListener(this);
        SaiXuan = (TextView) findViewById(R.id.vipsp_saixuan);
        SaiXuan.setOnClickListener(this);

        title0 = (TextView) findViewById(R.id.vipsp_title0);
        title0.setOnClickListener(this);
        title1 = (TextView) findViewById(R.id.vipsp_title1);
        title1.setOnClickListener(this);
        title2 = (TextView) findViewById(R.id.vipsp_title2);
        title2.setOnClickListener(this);
        myViewPager = (ViewPager) findViewById(R.id.vipsp_viewpager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vipsp_fanhui:
                finish();
                break;
            case R.id.vipsp_saixuan:
                Intent intent = new Intent(this, vipspSXActivity.class);
                // Request code 156 is matched in onActivityResult, so the lists refresh once the
                // filter screen closes.
                startActivityForResult(intent,156);
                break;
            case R.id.vipsp_title0:
                // A tap sets the page directly. onPageSelected applies the same colour scheme
                // again when the page actually changes, so taps and swipes stay consistent.
                myViewPager.setCurrentItem(0);
                title0.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                break;
            case R.id.vipsp_title1:
                myViewPager.setCurrentItem(1);
                title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                break;
            case R.id.vipsp_title2:
                myViewPager.setCurrentItem(2);
                title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                break;
        }
    }
    public void initView(){
        myViewPager.addOnPageChangeListener(new MyPagerChangeListener());
        list = new ArrayList<>();
        // Each fragment gets the status label of its list. This order fixes pages 0, 1 and 2 as
        // pending, approved and rejected, matching title0 to title2.
        list.add(new Fragment_vipShenPi("未审批"));
        list.add(new Fragment_vipShenPi("已通过"));
        list.add(new Fragment_vipShenPi("已拒绝"));
        adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), list);
        myViewPager.setAdapter(adapter);
        myViewPager.setCurrentItem(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes on any result code, so even backing out of the filter screen redraws the
        // pages. The returned Intent is never read.
        if (requestCode == 156){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 页面change的响应
     */
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Scroll progress is ignored; only the settled page selection changes the titles.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Receives the new page index, 0 to 2. Any other index leaves the title colours as they
         * are.
         */
        @Override
        public void onPageSelected(int id) {
            switch (id){
                case 0:
                    title0.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    break;
                case 1:
                    title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    title1.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    break;
                case 2:
                    title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    title2.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    break;

            }
        }


        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}

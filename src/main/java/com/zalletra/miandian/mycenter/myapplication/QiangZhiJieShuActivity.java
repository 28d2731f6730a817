/*
 * Hosts a three-tab pager of Fragment_qzjsddShenQing lists, each built with a status label, headed
 * by three title TextViews. onCreate binds the views in MyFindByID first, because initView uses
 * the myViewPager found there. Title taps move the pager and recolor the titles, and
 * MyPagerChangeListener applies the same coloring for swipes. Six filter values live in static
 * fields behind static accessors. Returning from QiangZhuJieShuSXActivity calls
 * notifyDataSetChanged on the adapter.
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
 * Acts as its own click listener, so a single onClick serves the back button, the filter button
 * and the three titles.
 */
public class QiangZhiJieShuActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton;  //返回按钮

    private TextView SaiXuan; //筛选

    /**
     * title0 to title2 map by index to pager pages 0 to 2; the shown page's title is blue and the
     * others are black.
     */
    private TextView title0;//title
    private TextView title1;
    private TextView title2;

    private ViewPager myViewPager;
    private TabFragmentPagerAdapter adapter;
    private List<Fragment> list;

    //筛选参数
    private static String QstartTime;
    /**
     * Like QstartTime, these are static, so they outlive any one instance of this activity, keep
     * their last values until set again and start as null.
     */
    private static String QendTime;
    private static String PstartTime;
    private static String PendTime;
    private static String Order;
    private static String StoreName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_qzjsshenqing);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme()));

        // Must run before initView, which registers the listener and sets the adapter on the
        // myViewPager assigned here; otherwise initView throws a NullPointerException.
        MyFindByID();//初始化控件

        initView();
    }

    public void MyFindByID(){
        backButton=(ImageView)findViewById(R.id.qzjssq_fanhui);
        backButton.setOnClickListener(this);
        SaiXuan=(TextView)findViewById(R.id.qzjssq_saixuan);
        SaiXuan.setOnClickListener(this);

        title0=(TextView)findViewById(R.id.qzjssq_title0);
        title0.setOnClickListener(this);
        title1=(TextView)findViewById(R.id.qzjssq_title1);
        title1.setOnClickListener(this);
        title2=(TextView)findViewById(R.id.qzjssq_title2);
        title2.setOnClickListener(this);

        myViewPager=(ViewPager)findViewById(R.id.qzjssq_viewpager);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; unlisted ids fall to default and are ignored.
        switch (v.getId()){
            case R.id.qzjssq_fanhui:
                finish();
                break;
            case R.id.qzjssq_saixuan:
                Intent intent=new Intent(QiangZhiJieShuActivity.this,QiangZhuJieShuSXActivity.class);
                // onActivityResult matches this same request code 2422 before refreshing, so the
                // two values must stay equal.
                startActivityForResult(intent,2422);
                break;
            case R.id.qzjssq_title0:
                // Each title case moves the pager to its index and recolors the titles; for
                // example, tapping title1 shows page 1, the "已通过" list, with title1 blue.
                myViewPager.setCurrentItem(0);
                title0.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                break;
            case R.id.qzjssq_title1:
                myViewPager.setCurrentItem(1);
                title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                break;
            case R.id.qzjssq_title2:
                myViewPager.setCurrentItem(2);
                title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                break;
            default:break;
        }
    }

    /**
     * The order of the list.add calls fixes each page's index, so it must match title0 to title2
     * in onClick and onPageSelected.
     */
    public void initView(){
        myViewPager.addOnPageChangeListener(new MyPagerChangeListener());

        list=new ArrayList<>();
        list.add(new Fragment_qzjsddShenQing("未审批"));
        list.add(new Fragment_qzjsddShenQing("已通过"));
        list.add(new Fragment_qzjsddShenQing("已拒绝"));

        adapter=new TabFragmentPagerAdapter(getSupportFragmentManager(),list);
        myViewPager.setAdapter(adapter);
        myViewPager.setCurrentItem(0);
    }

    /**
     * These static getters need no activity instance and return null until the matching setter
     * runs.
     */
    public static String getQstartTime() {
        return QstartTime;
    }

    public static String getQendTime() {
        return QendTime;
    }

    public static String getPstartTime() {
        return PstartTime;
    }

    public static String getPendTime() {
        return PendTime;
    }

    public static String getOrder() {
        return Order;
    }

    public static String getStoreName() {
        return StoreName;
    }

    public static void setQstartTime(String QstartTime) {
        QiangZhiJieShuActivity.QstartTime = QstartTime;
    }

    public static void setQendTime(String QendTime) {
        QiangZhiJieShuActivity.QendTime = QendTime;
    }

    public static void setPstartTime(String pstartTime) {
        PstartTime = pstartTime;
    }

    /**
     * The parameter is named endTime, but the value is stored in PendTime; QendTime is not
     * touched.
     */
    public static void setPendTime(String endTime) {
        PendTime = endTime;
    }

    public static void setOrder(String order) {
        Order = order;
    }

    public static void setStoreName(String storeName) {
        StoreName = storeName;
    }

    /**
     * The adapter is refreshed for request 2422 regardless of resultCode or data, so cancelling
     * the filter screen still triggers it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==2422){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Non-static inner class, so it can reach the title fields, getResources and getTheme of the
     * enclosing activity.
     */
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Mirrors the coloring from onClick for pages reached by swiping; an index outside 0
            // to 2 leaves the colors unchanged.
            switch (arg0) {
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
                default:break;
            }
        }
    }

}

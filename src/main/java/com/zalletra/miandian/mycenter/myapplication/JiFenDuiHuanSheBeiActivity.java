/*
 * Hosts a four-tab pager of Fragment_jfdhsbShenQing lists, each built with a status label, headed
 * by four title TextViews that act as tab headers. onCreate binds the views in MyFindByID before
 * initView builds the pages, because initView uses the myViewPager found there. Tapping a title
 * moves the pager and recolors the titles; swipes reach MyPagerChangeListener, which applies the
 * same coloring, so the blue title tracks the shown page either way. Five filter values sit in
 * static fields behind static accessors, shared across the process rather than per instance.
 * Returning from the filter screen calls notifyDataSetChanged on the adapter.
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
 * Implements View.OnClickListener itself, so a single onClick serves the back button, the filter
 * button and all four titles.
 */
public class JiFenDuiHuanSheBeiActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton;  //返回按钮

    private TextView SaiXuan; //筛选

    /**
     * title0 to title3 pair by index with pager pages 0 to 3; the title of the shown page is blue
     * and the other three are black.
     */
    private TextView title0;//title
    private TextView title1;
    private TextView title2;
    private TextView title3;
    private TextView Title;

    private ViewPager myViewPager;
    private TabFragmentPagerAdapter adapter;
    private List<Fragment> list;

    /**
     * Static, so these keep their last values across instances of this activity until set again;
     * each starts as null.
     */
    private static String startTime;
    private static String endTime;
    private static String SQFS;

    private static String sName;
    private static String sPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_jfdhshenqing);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,getTheme()));

        // Must run before initView, which registers the page listener and sets the adapter on the
        // myViewPager assigned here; swapping the two calls would throw a NullPointerException.
        MyFindByID();//初始化控件

        initView();
    }

    public void MyFindByID(){
        backButton=(ImageView)findViewById(R.id.jfdhsq_fanhui);
        backButton.setOnClickListener(this);
        SaiXuan=(TextView)findViewById(R.id.jfdhsq_saixuan);
        SaiXuan.setOnClickListener(this);

        title0=(TextView)findViewById(R.id.jfdhsq_title0);
        title0.setOnClickListener(this);
        title1=(TextView)findViewById(R.id.jfdhsq_title1);
        title1.setOnClickListener(this);
        title2=(TextView)findViewById(R.id.jfdhsq_title2);
        title2.setOnClickListener(this);
        title3=(TextView)findViewById(R.id.jfdhsq_title3);
        title3.setOnClickListener(this);

        myViewPager=(ViewPager)findViewById(R.id.jfdhsq_viewpager);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any id not listed falls to default and does
        // nothing.
        switch (v.getId()){
            case R.id.jfdhsq_fanhui:
                finish();
                break;
            case R.id.jfdhsq_saixuan:
                Intent intent=new Intent(JiFenDuiHuanSheBeiActivity.this,jfdhsqSXActivity.class);
                // onActivityResult checks this same code 2422 to decide whether to refresh the
                // pages, so the two values must stay equal.
                startActivityForResult(intent,2422);
                break;
            case R.id.jfdhsq_title0:
                // Each title case moves the pager to its own index, then colors its title blue and
                // the other three black; for example, tapping title2 shows page 2, the "已发货" list.
                myViewPager.setCurrentItem(0);
                title0.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title3.setTextColor(getResources().getColor(R.color.black,getTheme()));
                break;
            case R.id.jfdhsq_title1:
                myViewPager.setCurrentItem(1);
                title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title3.setTextColor(getResources().getColor(R.color.black,getTheme()));
                break;
            case R.id.jfdhsq_title2:
                myViewPager.setCurrentItem(2);
                title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                title3.setTextColor(getResources().getColor(R.color.black,getTheme()));
                break;
            case R.id.jfdhsq_title3:
                myViewPager.setCurrentItem(3);
                title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title3.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                break;
            default:break;
        }
    }

    /**
     * The page listener is what recolors the titles on swipes. The order of the list.add calls
     * fixes each page's index, so it must match the order title0 to title3 in onClick and
     * onPageSelected.
     */
    public void initView(){

        myViewPager.addOnPageChangeListener(new MyPagerChangeListener());

        list=new ArrayList<>();
        list.add(new Fragment_jfdhsbShenQing("未审批"));
        list.add(new Fragment_jfdhsbShenQing("待发货"));
        list.add(new Fragment_jfdhsbShenQing("已发货"));
        list.add(new Fragment_jfdhsbShenQing("已拒绝"));
        adapter=new TabFragmentPagerAdapter(getSupportFragmentManager(),list);
        myViewPager.setAdapter(adapter);
        myViewPager.setCurrentItem(0);

    }

    /**
     * These accessors are static and need no activity instance; a getter returns null until its
     * setter has been called.
     */
    public static String getStartTime() {
        return startTime;
    }

    public static void setStartTime(String startTime) {
        JiFenDuiHuanSheBeiActivity.startTime = startTime;
    }

    public static String getEndTime() {
        return endTime;
    }

    public static void setEndTime(String endTime) {
        JiFenDuiHuanSheBeiActivity.endTime = endTime;
    }

    public static String getSQFS() {
        return SQFS;
    }

    public static void setSQFS(String SQFS) {
        JiFenDuiHuanSheBeiActivity.SQFS = SQFS;
    }

    public static String getsName() {
        return sName;
    }

    public static void setsName(String sName) {
        JiFenDuiHuanSheBeiActivity.sName = sName;
    }

    public static String getsPhone() {
        return sPhone;
    }

    public static void setsPhone(String sPhone) {
        JiFenDuiHuanSheBeiActivity.sPhone = sPhone;
    }

    /**
     * The adapter is refreshed for request 2422 whatever the resultCode is and even when data is
     * null, so backing out of the filter screen also triggers it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==2422){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A non-static inner class, so it can reach the title fields, getResources and getTheme of the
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
            // Repeats the coloring from onClick for pages reached by swiping; an index outside 0
            // to 3 changes nothing.
            switch (arg0) {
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
                default:break;
            }
        }
    }
}

/*
 * Shows four fragments of one type in a ViewPager, each built with a different status label, under
 * a header row of four titles, a back button and a filter button. Tapping a title moves the pager,
 * and swiping fires the page listener; both paths paint the matching title blue and the other
 * three black. The filter button opens jfdhspSXActivity for a result, and a return with request
 * code 156 asks the adapter to refresh. Four public static strings with static accessors hold
 * values that outlive any one instance of the screen.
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

public class JiFenDuiHuanSPActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Tabs are matched by index: titleN, pager page N and list entry N all describe the same tab.
     */
    private TextView title0,title1,title2,title3;
    private ViewPager myViewPager;
    private List<Fragment> list;
    /**
     * Static, so these values are shared by every instance and by any code that calls the setters
     * below, and they survive this activity being finished and recreated; nothing in this class
     * assigns them, so they stay null until a setter runs.
     */
    public static String Time0,Time1,Phone,Name;
    private ImageView backButton;
    private TextView SaiXuan;
    private TabFragmentPagerAdapter adapter;

    /**
     * MyFindByID must run before initView, because initView uses myViewPager, which stays null
     * until the lookup has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_jifenduihuansp);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue));
        MyFindByID();
        initView();
    }

    /**
     * Registers this activity as the click handler for the back button, the filter button and all
     * four titles; the pager itself gets no click handler.
     */
    public void MyFindByID(){
        backButton = findViewById(R.id.jfdhsp_fanhui);
        backButton.setOnClickListener(this);
        SaiXuan = findViewById(R.id.jfdhsp_saixuan);
        SaiXuan.setOnClickListener(this);
        title0 = findViewById(R.id.jfdhsp_title0);
        title0.setOnClickListener(this);
        title1 = findViewById(R.id.jfdhsp_title1);
        title1.setOnClickListener(this);
        title2 = findViewById(R.id.jfdhsp_title2);
        title2.setOnClickListener(this);
        title3 = findViewById(R.id.jfdhsp_title3);
        title3.setOnClickListener(this);
        myViewPager = findViewById(R.id.jfdhsp_viewpager);
    }

    /**
     * Each title case moves the pager and recolours the titles at once; when the index differs
     * from the current page, setCurrentItem also fires onPageSelected, which applies the same
     * colours, so both paths agree. Views without a matching case are ignored.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.jfdhsp_fanhui:
                this.finish();
                break;
            case R.id.jfdhsp_saixuan:
                Intent intent = new Intent(this,jfdhspSXActivity.class);
                // 156 is the request code onActivityResult checks; changing one without the other
                // stops the refresh after filtering.
                startActivityForResult(intent,156);
                break;
            case R.id.jfdhsp_title0:
                myViewPager.setCurrentItem(0);
                title0.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title3.setTextColor(getResources().getColor(R.color.black,getTheme()));
                break;
            case R.id.jfdhsp_title1:
                myViewPager.setCurrentItem(1);
                title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title3.setTextColor(getResources().getColor(R.color.black,getTheme()));
                break;
            case R.id.jfdhsp_title2:
                myViewPager.setCurrentItem(2);
                title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                title3.setTextColor(getResources().getColor(R.color.black,getTheme()));
                break;
            case R.id.jfdhsp_title3:
                myViewPager.setCurrentItem(3);
                title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title3.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                break;
        }
    }

    /**
     * List order fixes the tab index: entry 0 pairs with title0 through entry 3 with title3,
     * matching both switch statements. The listener is attached before the adapter is set, and
     * this method sets no title colour itself.
     */
    public void initView(){
        myViewPager.addOnPageChangeListener(new MyPagerChangeListener());
        list = new ArrayList<>();
        list.add(new Fragment_jfdhShenPi("未审批"));
        list.add(new Fragment_jfdhShenPi("待发货"));
        list.add(new Fragment_jfdhShenPi("已发货"));
        list.add(new Fragment_jfdhShenPi("已拒绝"));
        adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(),list);
        myViewPager.setAdapter(adapter);
        myViewPager.setCurrentItem(0);
    }

    /**
     * Inner class so it can reach the activity's title fields and resources; only onPageSelected
     * does work, and the two scroll callbacks are empty.
     */
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrollStateChanged(int arg0){

        }

        @Override
        public void onPageScrolled(int arg0,float arg1,int arg2){

        }

        @Override
        public void onPageSelected(int arg0){
            // arg0 is the newly selected page index; with four fragments it is 0 to 3, and any
            // other value leaves the colours as they were. For example, swiping from page 0 to
            // page 2 makes title2 blue and title0, title1 and title3 black.
            switch (arg0){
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
    }

    /**
     * Plain static accessors with no checks, so a null passed to a setter comes back as null.
     */
    public static String getTime0(){
        return Time0;
    }
    public static void setTime0(String time0){
        JiFenDuiHuanSPActivity.Time0 = time0;
    }
    public static String getTime1(){
        return Time1;
    }
    public static void setTime1(String time1){
        JiFenDuiHuanSPActivity.Time1 = time1;
    }
    public static String getName(){
        return Name;
    }
    public static void setName(String name){
        JiFenDuiHuanSPActivity.Name = name;
    }
    public static String getPhone(){
        return Phone;
    }
    public static void setPhone(String phone){
        JiFenDuiHuanSPActivity.Phone = phone;
    }

    /**
     * Refreshes on request code 156 whatever the resultCode, so leaving the filter screen without
     * confirming also triggers notifyDataSetChanged; how the pages react depends on
     * TabFragmentPagerAdapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 156) {
            adapter.notifyDataSetChanged();
        }
    }

}

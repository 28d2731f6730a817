/*
 * Shows one list fragment inside a ViewPager, with a back icon and a filter button. onCreate hides
 * the action bar, sets the status bar colour, finds the views in MyFindByID and only then builds
 * the pager in initView, which needs myViewPager to exist. The filter screen is opened for a
 * result, and on its return the adapter is told its data changed. The public static fields can be
 * read and written by any class through the static accessors, and nothing else in this class
 * writes them.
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

public class ChaoJiVIPShenqingActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView FanHui;
    private TextView SaiXuan;

    private ViewPager myViewPager;//页卡内容

    private TabFragmentPagerAdapter adapter;
    private List<Fragment> list;

    /**
     * Static, so one copy lives per process rather than per screen: values outlive this activity
     * finishing and reopening, and stay null until a caller uses a setter.
     */
    public static String StartTime;
    public static String EndTime;
    public static String Phone;
    public static String StoreName;
    public static String StoreId;

    public static String getStartTime() {
        return StartTime;
    }

    public static void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public static String getEndTime() {
        return EndTime;
    }

    public static void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public static String getPhone() {
        return Phone;
    }

    public static void setPhone(String phone) {
        Phone = phone;
    }

    public static String getStoreName() {
        return StoreName;
    }

    public static void setStoreName(String storeName) {
        StoreName = storeName;
    }

    public static String getStoreId() {
        return StoreId;
    }

    public static void setStoreId(String storeId) {
        StoreId = storeId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_cjvipshenqing);

        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
        // 状态栏颜色


        MyFindByID();
        // Must follow MyFindByID, because initView calls setAdapter on myViewPager, which is still
        // null before that lookup.
        initView();
    }

    public void MyFindByID()
    {
        FanHui = (ImageView)findViewById(R.id.cjvipsq_fanhui);
        FanHui.setOnClickListener(this);

        SaiXuan = (TextView) findViewById(R.id.cjvipsq_saixuan);
        SaiXuan.setOnClickListener(this);


        myViewPager = (ViewPager) findViewById(R.id.cjvipsq_viewpager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.cjvipsq_fanhui:
                finish();
                break;
            case R.id.cjvipsq_saixuan:
                // Request code 2422 lets onActivityResult recognise the filter screen's return.
                startActivityForResult(new Intent(ChaoJiVIPShenqingActivity.this,cjvipspSXActivity.class),2422);
                break;
        }
    }

    public void initView()
    {
        list = new ArrayList<>();
        list.add(new Fragment_cjvipShenQing());
        adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(),list);
        myViewPager.setAdapter(adapter);
        myViewPager.setCurrentItem(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so any return from the filter screen triggers the
        // refresh, including leaving through its back button.
        if(requestCode == 2422)
        {
            adapter.notifyDataSetChanged();
        }
    }
}

/*
 * Shows a three-page ViewPager of lists split by status, with tab labels that stay in step with
 * the current page in both directions. Tapping a label moves the pager in onClick, and swiping
 * reports the new page to MyPagerChangeListener; each path colours the chosen label blue and the
 * others black. The private static fields hold filter criteria that DingDanTuiKuanSXActivity reads
 * and writes through the static accessors. Returning from that screen with request code 2422 makes
 * the adapter report a data change. MyFindByID must run before initView, which uses myViewPager.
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

public class DingDanTuiKuanSQActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mTitle;
    private ImageView FanHui;
    private TextView SaiXuan;

    /**
     * Tab labels for pages 0, 1 and 2; the selected one is blue and the others black.
     */
    private TextView title0;
    private TextView title1;
    private TextView title2;


    private ViewPager myViewPager;//页卡内容

    private TabFragmentPagerAdapter adapter;
    private List<Fragment> list;

    /**
     * Shared per process and kept after this activity closes, so filter choices persist between
     * visits. Null marks a criterion as unset: the filter screen clears criteria this way and uses
     * it to decide whether to prefill its fields.
     */
    private static String QstartTime;
    private static String QendTime;
    private static String PstartTime;
    private static String PendTime;
    private static String Order;
    private static String StoreName;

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

    public static void setQstartTime(String qstartTime) {
        QstartTime = qstartTime;
    }

    public static void setQendTime(String qendTime) {
        QendTime = qendTime;
    }

    public static void setPstartTime(String pstartTime) {
        PstartTime = pstartTime;
    }

    public static void setPendTime(String pendTime) {
        PendTime = pendTime;
    }

    public static void setOrder(String order) {
        Order = order;
    }

    public static void setStoreName(String storeName) {
        StoreName = storeName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_ddtkshenqing);

        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
        // 状态栏颜色

        MyFindByID();
        initView();
    }

    public void MyFindByID()
    {
        mTitle = (TextView)findViewById(R.id.ddtksq_Title);
        mTitle.setText("订单退款申请");

        FanHui = (ImageView)findViewById(R.id.ddtksq_fanhui);
        FanHui.setOnClickListener(this);

        SaiXuan = (TextView) findViewById(R.id.ddtksq_saixuan);
        SaiXuan.setOnClickListener(this);

        title0 = (TextView) findViewById(R.id.ddtksq_title0);
        title0.setOnClickListener(this);
        title1 = (TextView) findViewById(R.id.ddtksq_title1);
        title1.setOnClickListener(this);
        title2 = (TextView) findViewById(R.id.ddtksq_title2);
        title2.setOnClickListener(this);

        myViewPager = (ViewPager) findViewById(R.id.ddtksq_viewpager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.ddtksq_fanhui:
                finish();
                break;
            case R.id.ddtksq_saixuan:
                startActivityForResult(new Intent(DingDanTuiKuanSQActivity.this,DingDanTuiKuanSXActivity.class),2422);
                break;
            // Each title case sets the page by index and recolours all three labels itself. When
            // the page actually changes, onPageSelected applies the same colours again, so both
            // places must keep the same index-to-label mapping.
            case R.id.ddtksq_title0:
                myViewPager.setCurrentItem(0);
                title0.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                break;
            case R.id.ddtksq_title1:
                myViewPager.setCurrentItem(1);
                title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                break;
            case R.id.ddtksq_title2:
                myViewPager.setCurrentItem(2);
                title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                title2.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                break;
        }
    }
    /**
     * Keeps the labels in step when the user swipes; only onPageSelected does work, and positions
     * outside 0 to 2 change nothing.
     */
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int positon) {
            switch (positon)
            {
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

    }

    public void initView()
    {
        // Added before setAdapter and setCurrentItem, so it is in place for every later page
        // change.
        myViewPager.addOnPageChangeListener(new MyPagerChangeListener());
        list = new ArrayList<>();
        // List order sets the page indices: 0 holds the not-yet-approved list, 1 the approved list
        // and 2 the rejected list, matching the indices used by the title handlers.
        list.add(new Fragment_ddtkShenQing("未审批"));
        list.add(new Fragment_ddtkShenQing("已通过"));
        list.add(new Fragment_ddtkShenQing("已拒绝"));
        adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(),list);
        myViewPager.setAdapter(adapter);
        myViewPager.setCurrentItem(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The change notice follows any return from the filter screen, whether it reset, confirmed
        // or simply went back, because resultCode is not checked.
        if(requestCode == 2422)
        {
            adapter.notifyDataSetChanged();
        }
    }
}

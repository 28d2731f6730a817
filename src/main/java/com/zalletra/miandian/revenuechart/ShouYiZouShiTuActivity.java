/*
 * Hosts three chart pages in a ViewPager under three tab labels and lets the user switch all pages
 * between two chart modes. onCreate binds the views before building the pager, because initView
 * needs the ViewPager reference. Tapping a label or swiping to a page colors that page's label
 * blue and the other two black. The mode lives in a static flag exposed through getMyView and
 * setMyView. The toggle button flips it, relabels the title and the button, and starts a refresh
 * on each of the three pages.
 */
package com.zalletra.miandian.revenuechart;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.StatusBarUtil;
import com.zalletra.miandian.uitls.TabFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One click listener serves the back button, the mode toggle and the three tab labels; onClick
 * tells them apart by view id.
 */
public class ShouYiZouShiTuActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Tab labels for pages 0, 1 and 2, colored blue for the current page and black otherwise.
     */
    private TextView Title0, Title1, Title2;
    /**
     * Toggle button, whose text names the mode the next click switches to.
     */
    private TextView Cut;
    private TextView title;
    private ImageView FanHui;

    // 刷新组件
    private RefreshLayout refreshLayout0;
    /**
     * These are assigned only inside the toggle branch of onClick, looked up again from the
     * fragments' views on every toggle.
     */
    private RefreshLayout refreshLayout1;
    private RefreshLayout refreshLayout2;

    // 默认展示收益走势图
    private static boolean MyView = true;

    private List<Fragment> list;
    private ViewPager myViewPager;
    private TabFragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_shouyizoushitu);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
        // Views must be bound first, since initView dereferences myViewPager.
        MyFindByID();
        initView();
    }

    // 关联控件
    public void MyFindByID(){
        title = findViewById(R.id.shouyizoushitu_Title);
        Cut = findViewById(R.id.shouyizoushitu_shitu);
        Cut.setOnClickListener(this);
        FanHui = findViewById(R.id.shouyizoushitu_fanhui);
        FanHui.setOnClickListener(this);
        Title0 = findViewById(R.id.shouyizoushitu_title0);
        Title0.setOnClickListener(this);
        Title1 = findViewById(R.id.shouyizoushitu_title1);
        Title1.setOnClickListener(this);
        Title2 = findViewById(R.id.shouyizoushitu_title2);
        Title2.setOnClickListener(this);
        myViewPager = findViewById(R.id.syzst_viewpager); // 关联ViewPager
    }

    // 初始化 ViewPager
    public void initView(){
        // The listener keeps the label colors in step when the user swipes instead of tapping a
        // label.
        myViewPager.addOnPageChangeListener(new MyPagerChangeListener());
        list = new ArrayList<>();
        // List order is page order: index 0, 1 and 2 match Title0, Title1 and Title2 and the ids
        // syzst_0 to syzst_2 looked up in onClick.
        list.add(new Fragment_syzst_0());
        list.add(new Fragment_syzst_1());
        list.add(new Fragment_syzst_2());
        adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(),list);
        myViewPager.setAdapter(adapter);
        // With three pages and a limit of two, every page is within two of any other, so the
        // ViewPager keeps all three pages alive while the user moves between them.
        myViewPager.setOffscreenPageLimit(2);//缓存两页
        myViewPager.setCurrentItem(0);//设置当前面板为第一页
        Log.i("TAG", "initView: "+myViewPager.getCurrentItem());

    }

    // 为控件添加点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shouyizoushitu_fanhui :
                finish();
                break;//返回

            case R.id.shouyizoushitu_shitu:

                // Asking the adapter for each position lets the toggle reach all three pages, not
                // just the visible one; the offscreen limit set in initView is what keeps their
                // views alive for getView below.
                Fragment fragment0 = (Fragment) myViewPager.getAdapter().instantiateItem(myViewPager, 0);
                Fragment fragment1 = (Fragment) myViewPager.getAdapter().instantiateItem(myViewPager, 1);
                Fragment fragment2 = (Fragment) myViewPager.getAdapter().instantiateItem(myViewPager, 2);
                refreshLayout0 = fragment0.getView().findViewById(R.id.syzst_0);
                refreshLayout1 = fragment1.getView().findViewById(R.id.syzst_1);
                refreshLayout2 = fragment2.getView().findViewById(R.id.syzst_2);

                // Flip the mode, then show the new mode in the title and the other mode on the
                // button. Example: starting from true, one click sets false, the title reads 订单量视图
                // and the button 收益走视图; a second click restores both.
                if (getMyView()){
                    setMyView(false);
                    title.setText("订单量视图");
                    Cut.setText("收益走视图");
                }else {
                    setMyView(true);
                    title.setText("收益走视图");
                    Cut.setText("订单量视图");
                }
                // The refreshes start only after the flag is set, so any refresh handler that
                // reads getMyView sees the new value.
                refreshLayout0.autoRefresh();
                refreshLayout1.autoRefresh();
                refreshLayout2.autoRefresh();
                break;//切换视图

            case R.id.shouyizoushitu_title0:
                // Colors are applied here at once; when the page actually changes, setCurrentItem
                // also fires onPageSelected, which applies the same colors.
                Title0.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                Title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                Title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                myViewPager.setCurrentItem(0);
                break;//切换到第一页

            case R.id.shouyizoushitu_title1:
                Title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                Title1.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                Title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                myViewPager.setCurrentItem(1);
                break;//切换到第二页

            case R.id.shouyizoushitu_title2:
                Title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                Title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                Title2.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                myViewPager.setCurrentItem(2);
                break;//切换到第三页

        }
    }

    /**
     * 上面标签随ViewPager滑动切换颜色
     * */
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Scroll progress and scroll state are not needed; only the settled page index drives the
         * label colors.
         */
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        /**
         * Receives the newly selected index whether reached by swipe or by setCurrentItem; an
         * index outside 0 to 2 leaves the labels unchanged.
         */
        @Override
        public void onPageSelected(int i) {
            switch (i){
                case 0:
                    Title0.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    Title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    Title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    break;

                case 1:
                    Title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    Title1.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    Title2.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    break;

                case 2:
                    Title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    Title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    Title2.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * 获取 MyView
     * */
    public static boolean getMyView(){
        // Static, so the mode outlives this activity instance and is shared by every instance; it
        // starts as true.
        return MyView;
    }

    /**
     * 设置 MyView
     * */
    public static void setMyView(boolean b){
        // Writing the flag alone changes no view; onClick pairs it with the label updates and the
        // page refreshes.
        MyView = b;
    }

}

/*
 * Shows three order lists as swipeable pages under three tab titles, with a back button. onCreate
 * hides the action bar, colours the status bar, looks up the views and then builds the pager, in
 * that order, because initView uses the pager that MyFindByID finds. Tapping a title and swiping a
 * page both keep the titles in step: the selected title turns blue and the other two black. Page
 * indices 0, 1 and 2 tie each title to the fragment added at the same place in the list.
 */
package com.zalletra.miandian.onlineprocurement;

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
 * 采购  我的定单
 */

public class CGWoDeDingDanActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView FanHui;
    private TextView Title0,Title1,Title2;
//    定义ViewPager对象
    private ViewPager myViewPager;
//    定义一个ArrayList来存放Fragment
    private List<Fragment> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_cgwodedingdan);

        StatusBarUtil.setColorNoTranslucent(CGWoDeDingDanActivity.this, getResources().getColor(R.color.blue));
        // MyFindByID must run before initView, which reads myViewPager.
        MyFindByID();
        initView();
    }

    public void MyFindByID()
    {
        FanHui=findViewById(R.id.cg_wodedingdan_fanhui);
        // The activity is the one click handler for all four views; onClick tells them apart by
        // id.
        FanHui.setOnClickListener(this);
        Title0=findViewById(R.id.cg_wodedingdan_dfh);
        Title0.setOnClickListener(this);
        Title1=findViewById(R.id.cg_wodedingdan_yfh);
        Title1.setOnClickListener(this);
        Title2=findViewById(R.id.cg_wodedingdan_yqx);
        Title2.setOnClickListener(this);

        //初始化ViewPager
        myViewPager=findViewById(R.id.cg_wodedingdan_viewpager);
    }
    private TabFragmentPagerAdapter adapter;
    public  void initView()
    {
//        设置ViewPager的滑动监听
        myViewPager.addOnPageChangeListener(new MyPagerChangeListener());
//        实例化ArrayList对象
        list=new ArrayList<>();
        // Order matters: Fragment_dfh is page 0, Fragment_yfh page 1 and Fragment_yqx page 2,
        // matching Title0, Title1 and Title2 in onClick and onPageSelected.
        list.add(new Fragment_dfh());
        list.add(new Fragment_yfh());
        list.add(new Fragment_yqx());
        // The adapter gets the fragment manager and the list of three fragments, so the pager has
        // exactly three pages.
        adapter=new TabFragmentPagerAdapter(getSupportFragmentManager(),list);
        //设置适配器
        myViewPager.setAdapter(adapter);
        //显示那个界面
        myViewPager.setCurrentItem(0);
    }


    @Override
    public void onClick(View view) {
        // Each tab case sets the colours and then switches page; when the page really changes,
        // onPageSelected sets the same colours again, so both paths agree. Example: tapping Title1
        // while on page 0 turns Title1 blue, the others black, and moves to page 1.
        switch (view.getId()) {
            case R.id.cg_wodedingdan_fanhui:
               // The back button closes this screen and returns to the one below it.
               finish();
                break;
            case R.id.cg_wodedingdan_dfh:
                Title0.setTextColor(getResources().getColor(R.color.blue, getTheme()));
                Title1.setTextColor(getResources().getColor(R.color.black, getTheme()));
                Title2.setTextColor(getResources().getColor(R.color.black, getTheme()));
                myViewPager.setCurrentItem(0);
                break;
            case R.id.cg_wodedingdan_yfh:
                Title0.setTextColor(getResources().getColor(R.color.black, getTheme()));
                Title1.setTextColor(getResources().getColor(R.color.blue, getTheme()));
                Title2.setTextColor(getResources().getColor(R.color.black, getTheme()));
                myViewPager.setCurrentItem(1);
                break;
            case R.id.cg_wodedingdan_yqx:
                Title0.setTextColor(getResources().getColor(R.color.black, getTheme()));
                Title1.setTextColor(getResources().getColor(R.color.black, getTheme()));
                Title2.setTextColor(getResources().getColor(R.color.blue, getTheme()));
                myViewPager.setCurrentItem(2);
                break;

            default:
                break;
        }
    }


    /**
     * Only onPageSelected does any work; scroll progress and scroll state are ignored.
     */
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // position is the newly selected page index, numbered as in list; values outside 0 to
            // 2 change nothing.
            switch (position) {
                case 0:
                    Title0.setTextColor(CGWoDeDingDanActivity.this.getResources().getColor(R.color.blue, getTheme()));
                    Title1.setTextColor(CGWoDeDingDanActivity.this.getResources().getColor(R.color.black, getTheme()));
                    Title2.setTextColor(CGWoDeDingDanActivity.this.getResources().getColor(R.color.black, getTheme()));
                    break;

                case 1:
                    Title0.setTextColor(CGWoDeDingDanActivity.this.getResources().getColor(R.color.black, getTheme()));
                    Title1.setTextColor(CGWoDeDingDanActivity.this.getResources().getColor(R.color.blue, getTheme()));
                    Title2.setTextColor(CGWoDeDingDanActivity.this.getResources().getColor(R.color.black, getTheme()));
                    break;
                case 2:
                    Title0.setTextColor(CGWoDeDingDanActivity.this.getResources().getColor(R.color.black, getTheme()));
                    Title1.setTextColor(CGWoDeDingDanActivity.this.getResources().getColor(R.color.black, getTheme()));
                    Title2.setTextColor(CGWoDeDingDanActivity.this.getResources().getColor(R.color.blue, getTheme()));
                    break;
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}

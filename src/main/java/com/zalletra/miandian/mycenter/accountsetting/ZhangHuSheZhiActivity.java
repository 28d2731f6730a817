/*
 * Account settings screen with a back button, two title tabs and a ViewPager with two pages.
 * Tapping a title switches the page and recolours the titles. Swiping reaches the same colours
 * through MyPagerChangeListener.onPageSelected, with blue marking the current tab and black the
 * other.
 */
package com.zalletra.miandian.mycenter.accountsetting;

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

public class ZhangHuSheZhiActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView FanHui;
    private TextView Title0, Title1;
    private ViewPager myViewPager;
    private TabFragmentPagerAdapter adapter;
    private List<Fragment> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//隐藏标题栏
        setContentView(R.layout.activity_zhanghushezhi);
        // Colours the status bar with the same blue used for the selected title.
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.blue,getTheme()));
        MyFindByID();
        initView();
    }

    public void MyFindByID(){
        FanHui = findViewById(R.id.zhanghushezhi_fanhui);
        FanHui.setOnClickListener(this);
        Title0 = findViewById(R.id.zhanghushezhi_title0);
        Title0.setOnClickListener(this);
        Title1 = findViewById(R.id.zhanghushezhi_title1);
        Title1.setOnClickListener(this);
        myViewPager = findViewById(R.id.zhanghushezhi_viewpager);
    }

    public void initView() {
        // Added before the adapter is set, so every later page change reaches the listener.
        myViewPager.addOnPageChangeListener(new MyPagerChangeListener());//内部类
        list = new ArrayList<>();
        // List order fixes the page indices: 0 is Fragment_pwdxg and 1 is Fragment_phonexg. The
        // indices in onClick and onPageSelected rely on this order.
        list.add(new Fragment_pwdxg());
        list.add(new Fragment_phonexg());
        adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(),list);
        myViewPager.setAdapter(adapter);//给ViewPager设置适配器
        myViewPager.setCurrentItem(0);//设置当前显示标签页为第一页
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.zhanghushezhi_fanhui:
                finish();
                break;
            case R.id.zhanghushezhi_title0:
                // Colours are set here as well because setCurrentItem on the page already shown
                // does not call onPageSelected.
                Title0.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                Title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                myViewPager.setCurrentItem(0);
                break;
            case R.id.zhanghushezhi_title1:
                Title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                Title1.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                myViewPager.setCurrentItem(1);
                break;
        }
    }


    //内部类
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
            // 第二个参数arg1：表示页面偏移的百分比
            // 第三个参数arg2：表示页面偏移的像素位置

        }

        @Override
        public void onPageSelected(int position) {
            // 当新的页面被选中时调用
            switch (position) {
                // Positions other than 0 and 1 leave the title colours unchanged.
                case 0:// 修改密码页
                    Title0.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    Title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    break;
                case 1:// 修改手机号页
                    Title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    Title1.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    break;
            }
        }

    }
}

/*
 * Shows two fragments in a swipeable ViewPager, with two tappable title labels acting as tabs and
 * a back image that closes the screen. onCreate inflates the layout, then MyFindByID binds the
 * views and click listeners, then initView builds the fragment list and adapter. That order
 * matters because initView uses myViewPager, which MyFindByID finds. Tapping a title and swiping
 * both recolor the titles, so the blue title follows the page being shown however the page
 * changes.
 */
package com.zalletra.miandian.activitycenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.StatusBarUtil;
import com.zalletra.miandian.uitls.TabFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HuoDongZhongXinActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView FanHui;
    private TextView Title0,Title1;
    private ViewPager myViewPager;
    /**
     * The order of this list sets the page index used by setCurrentItem and onPageSelected: 0 is
     * Fragment_hdzx_jxz and 1 is Fragment_hdzx_ywc.
     */
    private List<Fragment> list;
    private TabFragmentPagerAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏titlebar和actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        // The layout must be set before MyFindByID runs, since findViewById searches this content
        // view.
        setContentView(R.layout.activity_huodongzhongxin);

        //修改状态栏颜色
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue,this.getTheme()));

        MyFindByID();
        initView();
    }

    public void MyFindByID() {

        FanHui=findViewById(R.id.huodongzhongxin_fanhui);
        FanHui.setOnClickListener(this);

        Title0=findViewById(R.id.huodongzhongxin_title0);
        Title0.setOnClickListener(this);

        Title1=findViewById(R.id.huodongzhongxin_title1);
        Title1.setOnClickListener(this);

        myViewPager=findViewById(R.id.huodongzhongxin_viewpager);
    }
    public void initView(){

        // 设置ViewPager滑动监听
        myViewPager.addOnPageChangeListener(new MyPagerChangeListener());

        list = new ArrayList<Fragment>();
        Fragment_hdzx_jxz fHuoDongZhongXin = new Fragment_hdzx_jxz();
        Fragment_hdzx_ywc fYiWanCheng = new Fragment_hdzx_ywc();
        list.add(fHuoDongZhongXin);
        list.add(fYiWanCheng);
        adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(),list);
        myViewPager.setAdapter(adapter);
        // Index 0 is the first fragment added above.
        myViewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.huodongzhongxin_fanhui:finish();break;

            case R.id.huodongzhongxin_title0:
                // The colors change at once on the tap, with the same blue/black pairing as
                // onPageSelected case 0, and then the pager moves to page 0.
                Title0.setTextColor(getResources().getColor(R.color.blue,this.getTheme()));
                Title1.setTextColor(getResources().getColor(R.color.black,this.getTheme()));
                myViewPager.setCurrentItem(0);break;

            case R.id.huodongzhongxin_title1:
                Title0.setTextColor(getResources().getColor(R.color.black,this.getTheme()));
                Title1.setTextColor(getResources().getColor(R.color.blue,this.getTheme()));
                myViewPager.setCurrentItem(1);break;

            default:break;
        }
    }
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {

            // Only indices 0 and 1 occur because the adapter holds two fragments; any other index
            // would leave the colors unchanged.
            switch (arg0) {

                case 0:
                    Title0.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    Title1.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    break;

                case 1:
                    Title0.setTextColor(getResources().getColor(R.color.black,getTheme()));
                    Title1.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    break;

            }
        }
    }
}

/*
 * Store detail screen opened with a "result" Bundle carrying "SHOPID" and "merchantID"; without
 * that bundle it shows a toast and closes. It builds a two-page ViewPager of
 * Fragment_chongdianshebei and Fragment_chongdianxian, both given the shop ID. Two title tabs are
 * kept in step with the current page both when tapped and when the pager is swiped. Other buttons
 * forward the IDs to SheBeiBuShuActivity or MenDianXinXiActivity in the same "result" bundle
 * format. A static field exposes the running instance until it is destroyed.
 */
package com.zalletra.miandian.mystore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalletra.miandian.R;
import com.zalletra.miandian.newstore.SheBeiBuShuActivity;
import com.zalletra.miandian.uitls.StatusBarUtil;
import com.zalletra.miandian.uitls.TabFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MenDianXiangQingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static handle to the live instance so code elsewhere can reach it; set in onCreate and
     * cleared in onDestroy only while it still points to this instance.
     */
    public static Activity MenDianXiangQing;
    private LinearLayout MDXX,SBBS;
    private ImageView FanHui;
    private TextView Title0,Title1;
    private ViewPager myViewPager;
    private String ID,merchantID;
    private TabFragmentPagerAdapter adapter;
    private List < Fragment > list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//隐藏标题栏
        setContentView(R.layout.activity_mendianxiangqing);
        // Assigned before the bundle check, so even an instance that finishes at once stays
        // registered until its own onDestroy.
        MenDianXiangQing =this;
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue));
        Bundle data = getIntent().getBundleExtra("result");
        if (data==null){
            Toast.makeText(this, "加载门店信息失败", Toast.LENGTH_SHORT).show();
            // After finish, the views and pager are never set up, because the else branch holding
            // MyFindByID and initView is skipped.
            finish();
        }else {
            ID =data.getString("SHOPID");
            merchantID=data.getString("merchantID");
            MyFindByID();
            initView();
        }

    }

    @Override
    protected void onDestroy() {
        // If a newer instance has already replaced the field, destroying an older one must not
        // null out the newer reference.
        if (MenDianXiangQing == this) {
            MenDianXiangQing = null;
        }
        super.onDestroy();
    }

    /**
     * Must run before initView, which uses myViewPager found here.
     */
    private void MyFindByID() {
        MDXX=findViewById(R.id.mendianxiangqing_xingxi);MDXX.setOnClickListener(this);
        SBBS=findViewById(R.id.mendianxiangqing_sbbs);SBBS.setOnClickListener(this);
        FanHui=findViewById(R.id.mengdianxiangqing0_fanhui);FanHui.setOnClickListener(this);
        Title0=findViewById(R.id.mengdianxiangqing0_title1);Title0.setOnClickListener(this);
        Title1=findViewById(R.id.mengdianxiangqing0_title2);Title1.setOnClickListener(this);
        myViewPager=findViewById(R.id.mendianxiangqing0_viewpager);
    }
    public void initView() {
        myViewPager.addOnPageChangeListener(new MyPagerChangeListener());
        list = new ArrayList<>();
        // List order fixes the page indexes: index 0 pairs with the title1 tab and case 0, index 1
        // with title2 and case 1.
        list.add(new Fragment_chongdianshebei(ID));
        list.add(new Fragment_chongdianxian(ID));
        adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), list);
        myViewPager.setAdapter(adapter);
        myViewPager.setCurrentItem(0);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Device deployment gets both SHOPID and merchantID, while the info screen below
            // receives only SHOPID.
            case R.id.mendianxiangqing_sbbs:
                Intent intent0=new Intent(this, SheBeiBuShuActivity.class);
                Bundle bundle0=new Bundle();
                bundle0.putString("SHOPID",ID);
                bundle0.putString("merchantID",merchantID);
                intent0.putExtra("result",bundle0);
                startActivity(intent0);
                break;
            case R.id.mendianxiangqing_xingxi:
                Intent intent=new Intent(this,MenDianXinXiActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("SHOPID",ID);
                intent.putExtra("result",bundle);
                startActivity(intent);
                break;
            case R.id.mengdianxiangqing0_fanhui:
                finish();
                break;
            case R.id.mengdianxiangqing0_title1:
                // Tab taps restyle directly, then move the pager; a resulting page change runs the
                // same styling again in onPageSelected.
                Title0.setBackground(getDrawable(R.drawable.shezhuo_0));
                Title1.setBackground(getDrawable(R.drawable.sheyou_1));
                Title0.setTextColor(getResources().getColor(R.color.white,getTheme()));
                Title1.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                myViewPager.setCurrentItem(0);
                break;
            case R.id.mengdianxiangqing0_title2:
                Title0.setBackground(getDrawable(R.drawable.shezhuo_1));
                Title1.setBackground(getDrawable(R.drawable.sheyou_0));
                Title1.setTextColor(getResources().getColor(R.color.white,getTheme()));
                Title0.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                myViewPager.setCurrentItem(1);
                break;
        }
    }
    /**
     * Only onPageSelected acts, mirroring the tab-tap styling so a swipe and a tap give the same
     * look. For example, swiping from page 0 to 1 calls onPageSelected(1), which puts Title1 in
     * white on sheyou_0 and Title0 in blue on shezhuo_1.
     */
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Indexes other than 0 and 1 change nothing; the adapter holds exactly two pages.
            switch (arg0) {
                case 0:
                    Title0.setBackground(getDrawable(R.drawable.shezhuo_0));
                    Title1.setBackground(getDrawable(R.drawable.sheyou_1));
                    Title0.setTextColor(getResources().getColor(R.color.white,getTheme()));
                    Title1.setTextColor(getResources().getColor(R.color.blue,getTheme()));
                    break;
                case 1:
                    Title0.setBackground(getDrawable(R.drawable.shezhuo_1));
                    Title1.setBackground(getDrawable(R.drawable.sheyou_0));
                    Title1.setTextColor(getResources().getColor(R.color.white));
                    Title0.setTextColor(getResources().getColor(R.color.blue));
                    break;
            }
        }
    }
}

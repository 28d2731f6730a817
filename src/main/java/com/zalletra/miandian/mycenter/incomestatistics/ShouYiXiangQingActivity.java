/*
 * Shows an income-detail screen with two swipeable pages, an order-detail fragment and a
 * contribution fragment, and colours the title of the current page blue and the other grey.
 * onCreate reads the "result" bundle from the intent, copies storeId, partnerId and day into
 * static fields that the static getters expose, then looks up the views and builds the pager, in
 * that order. Swiping the pager and tapping a title both end in the same colour change, so the
 * titles and the current page stay in step.
 */
package com.zalletra.miandian.mycenter.incomestatistics;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.StatusBarUtil;
import com.zalletra.miandian.uitls.TabFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShouYiXiangQingActivity extends AppCompatActivity implements View.OnClickListener {
	private ImageView FanHui;
	private TextView DingDanMX,GongXianSZ;//订单明细、贡献收益
	private ViewPager myViewPager;
	private TabFragmentPagerAdapter adapter;
	private Bundle bundle;
	/**
	 * These are static, so they hold the values from the most recent screen that had a bundle;
	 * before that the strings are null and day is 0.
	 */
	public static String storeId,partnerId;
	public static int day;
	private List<Fragment> list;//设置Page界面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_shouyixiangqing);
		final int color = getResources().getColor(R.color.blue,getTheme());
		StatusBarUtil.setColorNoTranslucent(this,color);
		bundle = getIntent().getBundleExtra("result");
		// Without the bundle the views are never looked up or wired, so the screen shows a bare
		// layout with no pages.
		if (bundle==null){
			Toast.makeText(this,"数据缺失！",Toast.LENGTH_SHORT).show();
		}else {
			storeId = bundle.getString("storeId");
			partnerId = bundle.getString("partnerId");
			day = bundle.getInt("day");
			// MyFindBID must run before initView, because initView uses myViewPager, which
			// MyFindBID assigns.
			MyFindBID();
			initView();
		}
	}
	private void MyFindBID(){
		FanHui = (ImageView)this.findViewById(R.id.syxq_fanhui);
		FanHui.setOnClickListener(this);
		DingDanMX =(TextView)this.findViewById(R.id.syxq_title0);
		DingDanMX.setOnClickListener(this);
		GongXianSZ = (TextView)this.findViewById(R.id.syxq_title1);
		GongXianSZ.setOnClickListener(this);
		myViewPager=(ViewPager)this.findViewById(R.id.syxq_viewpager);
	}
	
	public void initView(){
		// The listener is attached before the adapter, so swipes recolour the titles from the
		// first page change.
		myViewPager.addOnPageChangeListener(new MyPagerChangeListener());
		list=new ArrayList<Fragment>();
		// The order of this list fixes the page index: 0 is the order-detail page and 1 is the
		// contribution page, matching title0 and title1 in onClick and onPageSelected.
		list.add(new Fragment_mingxi());
		list.add(new Fragment_gxszjl());
		adapter=new TabFragmentPagerAdapter(getSupportFragmentManager(),list);
		myViewPager.setAdapter(adapter);//设置Adapter
		myViewPager.setCurrentItem(0);//默认第一页
	}
	//监听页面切换
	public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		
		}
		
		@Override
		public void onPageSelected(int position) {
			// Any position other than 0 or 1 leaves the title colours as they are.
			switch (position){
				case 0:
					DingDanMX.setTextColor(getResources().getColor(R.color.blue,getTheme()));
					GongXianSZ.setTextColor(getResources().getColor(R.color.gray,getTheme()));
			
					break ;
				case 1:
					DingDanMX.setTextColor(getResources().getColor(R.color.gray,getTheme()));
					GongXianSZ.setTextColor(getResources().getColor(R.color.blue,getTheme()));
				
					break;
			}
		}
	}
	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.syxq_fanhui://返回
				ShouYiXiangQingActivity.this.finish();
				break;
			case R.id.syxq_title0://切换第一界面
				// The colours are set here directly as well, because setCurrentItem on the page
				// already showing does not report a page selection.
				myViewPager.setCurrentItem(0);
				DingDanMX.setTextColor(getResources().getColor(R.color.blue,getTheme()));
				GongXianSZ.setTextColor(getResources().getColor(R.color.gray,getTheme()));
				break;
			case R.id.syxq_title1://切换第二界面
				myViewPager.setCurrentItem(1);
				DingDanMX.setTextColor(getResources().getColor(R.color.gray,getTheme()));
				GongXianSZ.setTextColor(getResources().getColor(R.color.blue,getTheme()));
				break;
			default:
				break;
		}
	}
	
	/**
	 * These static getters hand the values from the intent bundle to other code without a
	 * reference to this activity.
	 */
	public static String getStoreId() {
		return storeId;
	}
	
	public static String getPartnerId() {
		return partnerId;
	}
	
	public static int getDay() {
		return day;
	}
	
}

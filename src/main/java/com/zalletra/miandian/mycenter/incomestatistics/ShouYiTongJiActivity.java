/*
 * Shows an income summary screen with a "today" section and a "history" section, each holding a
 * two-page ViewPager of fragments. Clicks on the title bar switch the visible section and set the
 * field day, and each switch calls getIncomeCount for that day. getIncomeCount posts to
 * common/incomeCount and hands the response to PostString, which fills that section's four text
 * views, or to PostNoString on failure. The filter screens are started for result with request
 * code 110, and onActivityResult then refreshes the fragment on the page they were opened from.
 * Static fields with getters and setters hold the history range and filter values at class level,
 * so every instance and any caller share them.
 */
package com.zalletra.miandian.mycenter.incomestatistics;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.CustomDialog;
import com.zalletra.miandian.uitls.MySharedPreferences;
import com.zalletra.miandian.uitls.OkhttpUtils;
import com.zalletra.miandian.uitls.StatusBarUtil;
import com.zalletra.miandian.uitls.TabFragmentPagerAdapter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName ShouYiTongJiActivity
 * Description :收益统计界面
 **/
public class ShouYiTongJiActivity extends AppCompatActivity implements View.OnClickListener {
	//返回按钮
	private ImageView FanHui;
	//筛选按钮
	private TextView SaiXuan;
	//今日、历史切换按钮
	private TextView JinRiSJ;
	/**
	 * Top-level section switches; onClick restyles both on every section change so only the
	 * selected one shows white text.
	 */
	private TextView LiShiSJ;
	//商家今日收益二级标题-----我的，下级
	private TextView JinRiWD;
	/**
	 * Page titles for the today pager; their colours are kept in step with the pager by both
	 * onClick and MyPagerChangeListener0.
	 */
	private TextView JinRiXJ;
	//商家历史收益二级标题-----我的，下级
	private TextView LiShiWD;
	/**
	 * Page titles for the history pager, kept in step by onClick and MyPagerChangeListener1.
	 */
	private TextView LiShiXj;

	//商家今日收益界面
	private TextView JRSY;
	/**
	 * Filled by PostString when a day 0 response arrives.
	 */
	private TextView JRDDL;
	private TextView JRZYSY;
	/**
	 * Shows income minus directIncome, computed in PostString rather than read from the response.
	 */
	private TextView JRXJGX;
	//商家历史收益界面
	private TextView LSSY;
	private TextView LSDDL;
	private TextView LSZYSY;
	/**
	 * Shows income minus directIncome for the history range.
	 */
	private TextView LSXJGX;
	//历史时间组件
	private TextView LSTimeO;
	/**
	 * Hold the history range as yyyy-MM-dd text; getIncomeCount reads the range from these views,
	 * not from the static Start and End.
	 */
	private TextView LSTimeT;
	//历史查询按钮
	private Button LSBtn;
	//今日收益、历史收益两个卡片
	private CardView cardView0;
	/**
	 * Clicking either card opens the detail screen, passing day 0 or 1.
	 */
	private CardView cardView1;
	//集合，商家今日收益viewpager的数据源
	private List<Fragment> listJR;
	//集合，商家历史收益viewpager的数据源
	private List<Fragment> listLS;
	//viewPager
	private ViewPager ViewPager_jrsy;
	/**
	 * The two pagers each get their own fragment list, but both are given the single adapter
	 * field, so it ends up holding the history pager's adapter.
	 */
	private ViewPager ViewPager_lssy;
	//适配器
	private TabFragmentPagerAdapter adapter;
	//传递参数时所需
	private static String start;
	/**
	 * Lower-case start and end are only written inside getStart and getEnd, which copy Start and
	 * End into them.
	 */
	private static String end;
	/**
	 * Static, so the range outlives the activity instance; MyFindByID and each date-set callback
	 * update it.
	 */
	private static String Start;
	private static String End;
	private static String Cooper;
	private static String CooperId;
	private static String StoreName;
	private static String StoreId;
	/**
	 * These filter values are only stored and returned through the static setters and getters
	 * below.
	 */
	private static String whether;
	private static String refund;
	private static String sort;
	private static String sortied;
	/**
	 * The t-suffixed copies keep a second set of filter values separate from the unsuffixed ones.
	 */
	private static String whethert;
	private static String refundt;
	private static String sortt;
	private static String sortiedt;
	//接收当前页面，默认为0，今日收益，1历史收益
	private int day=0;
	//几个控件
	private FrameLayout Fjr;
	/**
	 * Containers for the two sections; only one is VISIBLE at a time after a title click.
	 */
	private FrameLayout Fls;
	private MySharedPreferences mySharedPreferences;
	/**
	 * Replaced with a new dialog on every getIncomeCount call; PostString and PostNoString dismiss
	 * whichever instance the field holds when the response arrives.
	 */
	private CustomDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar is hidden before the layout is set, so the custom title bar in the layout
		// serves as the header.
		getSupportActionBar().hide();
		setContentView(R.layout.activity_shouyitongji);

		//更改状态栏颜色
		StatusBarUtil.setColorNoTranslucent(this, getResources()
				.getColor(R.color.blue,getTheme()));
		//根据ID找到相应的控件
		MyFindByID();
		// Must run after MyFindByID, because the response handler writes into the views found
		// there; it loads the today figures shown first.
		getIncomeCount(0);
	}



	/************************************************************
	 * 根据ID找到相应的控件，
	 *   有很多个
	 ***********************************************************/

	private void MyFindByID() {
		//找到几个控件
		cardView0=findViewById(R.id.jrsy_r1);
		cardView0.setOnClickListener(this);
		cardView1=findViewById(R.id.lssy_r1);
		cardView1.setOnClickListener(this);
		//商家今日收益界面
		JRSY=findViewById(R.id.jrsy);
		JRDDL=findViewById(R.id.jrddl);
		JRZYSY=findViewById(R.id.jrzysy);
		JRXJGX=findViewById(R.id.jrxjgx);
		//商家历史收益界面
		LSSY=findViewById(R.id.lssy);
		LSDDL=findViewById(R.id.lsddl);
		LSZYSY=findViewById(R.id.lszysy);
		LSXJGX=findViewById(R.id.lsxjgx);
		//时间组件设置
		LSTimeO=findViewById(R.id.lstimeo);
		// The start date is written to the view before Start is read, so Start always matches the
		// displayed text.
		LSTimeO.setText(OkhttpUtils.getOldDate(-31));
		LSTimeO.setOnClickListener(this);
		Start=LSTimeO.getText().toString();
		LSTimeT=findViewById(R.id.lstimet);
		// The end date is seeded the same way, and End copies the view's text.
		LSTimeT.setText(OkhttpUtils.getOldDate(-1));
		LSTimeT.setOnClickListener(this);
		End=LSTimeT.getText().toString();
		//查询按钮
		LSBtn=findViewById(R.id.lssy_button);
		LSBtn.setOnClickListener(this);
		//返回按钮
		FanHui=findViewById(R.id.shouyitongji_fanhui);
		FanHui.setOnClickListener(this);
		//筛选按钮
		SaiXuan=findViewById(R.id.shouyitongji_shaixuan);
		SaiXuan.setOnClickListener(this);
		//今日、历史收益切换按钮设置
		JinRiSJ=findViewById(R.id.shouyitongji_title0);
		JinRiSJ.setOnClickListener(this);
		LiShiSJ=findViewById(R.id.shouyitongji_title1);
		LiShiSJ.setOnClickListener(this);
		//商家今日收益二级标题设置
		JinRiWD=findViewById(R.id.jrsy_title0);
		JinRiWD.setOnClickListener(this);
		JinRiXJ=findViewById(R.id.jrsy_title1);
		JinRiXJ.setOnClickListener(this);
		//商家历史收益二级标题设置
		LiShiWD=findViewById(R.id.lssy_title0);
		LiShiWD.setOnClickListener(this);
		LiShiXj=findViewById(R.id.lssy_title1);
		LiShiXj.setOnClickListener(this);
		//viewPager组件
		ViewPager_jrsy=findViewById(R.id.viewpager_jrsy);
		//初始化viewPager的显示
		initView0();//我的=》下级

		// Both pagers are set up before the frame layouts are looked up; the today section is the
		// default visible one.
		ViewPager_lssy=findViewById(R.id.viewpager_lssy);
		initView1();

		//找到其它
		//frameLayout界面
		Fjr=findViewById(R.id.frameLayout_jrsy);
		Fls=findViewById(R.id.frameLayout_lssy);
	}
	/************************************************************
	 * 处理今日收益viewpager的显示
	 * 设置适配器
	 ***********************************************************/
	public void initView0() {
		//设置滑动监听
		ViewPager_jrsy.addOnPageChangeListener(new MyPagerChangeListener0());
		//创建fragment，并添加到集合中
		listJR=new ArrayList<>();
		// Index 0 is the own-income page and index 1 the subordinate page; the title click
		// handlers and onActivityResult depend on this order.
		listJR.add(new Fragment_JinRiWoDe());
		listJR.add(new Fragment_JinRiXiaJi());
		//设置适配器
		adapter=new TabFragmentPagerAdapter(getSupportFragmentManager(), listJR);
		// The adapter field is overwritten by initView1, so this adapter stays reachable only
		// through the pager.
		ViewPager_jrsy.setAdapter(adapter);
		//设置默认显示第一个
		ViewPager_jrsy.setCurrentItem(0);
	}
	/************************************************************
	 * 处理历史收益viewpager的显示
	 * 设置适配器
	 ***********************************************************/
	public void initView1() {
		//设置滑动监听
		ViewPager_lssy.addOnPageChangeListener(new MyPagerChangeListener1());
		//创建fragment，并添加到集合中
		listLS=new ArrayList<>();
		listLS.add(new Fragment_LiShiWode());
		listLS.add(new Fragment_LiShiXiaJi());
		//设置适配器
		adapter=new TabFragmentPagerAdapter(getSupportFragmentManager(), listLS);
		// After onCreate the shared adapter field refers to this history adapter.
		ViewPager_lssy.setAdapter(adapter);
		//设置默认显示第一个
		ViewPager_lssy.setCurrentItem(0);
	}

	/************************************************************
	 * 各个控件的点击处理事件
	 * @param v
	 ***********************************************************/
	@Override
	public void onClick(View v) {
		// Dispatches on view id; an id not listed here falls through the switch and does nothing.
		switch (v.getId()) {
			//返回
			case R.id.shouyitongji_fanhui:
				finish();
				break;
			//筛选
			case R.id.shouyitongji_shaixuan:
				// The filter screen depends on the visible section and page: page 0 of either
				// pager opens ShouYiSaiXuanActivity and page 1 opens ShouYiSaiXuanTowActivity, all
				// with request code 110, which onActivityResult checks.
				if (day==0){
					if (ViewPager_jrsy.getCurrentItem()==0){
						startActivityForResult(new Intent(this,ShouYiSaiXuanActivity.class),110);
					}
					if (ViewPager_jrsy.getCurrentItem()==1){
						startActivityForResult(new Intent(this,ShouYiSaiXuanTowActivity.class),110);
					}
				}
				if (day==1){
					if (ViewPager_lssy.getCurrentItem()==0){
						startActivityForResult(new Intent(this,ShouYiSaiXuanActivity.class),110);
					}
					if (ViewPager_lssy.getCurrentItem()==1){
						startActivityForResult(new Intent(this,ShouYiSaiXuanTowActivity.class),110);
					}
				}

				break;
			//显示今日收益部分
			case R.id.shouyitongji_title0:
				// day is set before the request, so the filter button and onActivityResult act on
				// the section now shown.
				day=0;
				// Each tab switch refetches, so the summary reflects the server at the time of the
				// click, not a cached value.
				getIncomeCount(day);
				Fjr.setVisibility(View.VISIBLE);
				Fls.setVisibility(View.GONE);
				JinRiSJ.setBackground(getDrawable(R.drawable.shezhuo_0));
				LiShiSJ.setBackground(getDrawable(R.drawable.sheyou_1));
				JinRiSJ.setTextColor(getResources().getColor(R.color.white,getTheme()));
				LiShiSJ.setTextColor(getResources().getColor(R.color.blue,getTheme()));
				break;
			//显示历史收益部分
			case R.id.shouyitongji_title1:
				// The history request sends the start and end dates currently in LSTimeO and
				// LSTimeT.
				day=1;
				getIncomeCount(day);
				Fjr.setVisibility(View.GONE);
				Fls.setVisibility(View.VISIBLE);
				JinRiSJ.setBackground(getDrawable(R.drawable.shezhuo_1));
				LiShiSJ.setBackground(getDrawable(R.drawable.sheyou_0));
				LiShiSJ.setTextColor(getResources().getColor(R.color.white,getTheme()));
				JinRiSJ.setTextColor(getResources().getColor(R.color.blue,getTheme()));
				break;
			//显示商家的今日收益
			case R.id.jrsy_title0:
				// Changing the page programmatically also fires MyPagerChangeListener0, which
				// applies the same colours.
				ViewPager_jrsy.setCurrentItem(0);
				JinRiWD.setTextColor(getResources().getColor(R.color.blue,getTheme()));
				JinRiXJ.setTextColor(getResources().getColor(R.color.gray,getTheme()));
				break;
			//显示商家的下级部分
			case R.id.jrsy_title1:
				ViewPager_jrsy.setCurrentItem(1);
				JinRiWD.setTextColor(getResources().getColor(R.color.gray,getTheme()));
				JinRiXJ.setTextColor(getResources().getColor(R.color.blue,getTheme()));
				break;
			//显示商家的历史收益
			case R.id.lssy_title0:
				ViewPager_lssy.setCurrentItem(0);
				LiShiWD.setTextColor(getResources().getColor(R.color.blue,getTheme()));
				LiShiXj.setTextColor(getResources().getColor(R.color.gray,getTheme()));
				break;
			//显示商家的历史下级
			case R.id.lssy_title1:
				ViewPager_lssy.setCurrentItem(1);
				LiShiWD.setTextColor(getResources().getColor(R.color.gray,getTheme()));
				LiShiXj.setTextColor(getResources().getColor(R.color.blue,getTheme()));
				break;
			//历史时间筛选
			case R.id.lstimeo:
				// The picker opens on today's date rather than on the date already shown.
				Calendar c = Calendar.getInstance();
				//注意月份需要+1
				int mYear = c.get(Calendar.YEAR); // 获取当前年份
				int mMonth = c.get(Calendar.MONTH);// 获取当前月份
				int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
				DatePickerDialog dpd=new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						// DatePicker months are zero-based, so month 8 becomes "9", and the month
						// < 9 test pads it to "09"; month 9 becomes "10" and is left unpadded.
						String months = String.valueOf(month + 1);
						String days = String.valueOf(dayOfMonth);
						if (month<9){
							months="0"+months;
						}
						// Days below 10 get a leading zero, so day 5 becomes "05" and the text
						// stays in the yyyy-MM-dd form that the query button parses.
						if (dayOfMonth<10){
							days="0"+days;
						}
						LSTimeO.setText(year+"-"+months+"-"+days);
						// The static Start is updated in the callback only after the user confirms
						// a date; cancelling leaves both the view and Start unchanged.
						Start=LSTimeO.getText().toString();
					}
				}, mYear, mMonth, mDay);
				dpd.show();// 显示DatePickerDialog组件
				break;
			case R.id.lstimet:
				Calendar c1 = Calendar.getInstance();
				//注意月份需要+1
				int mYear1 = c1.get(Calendar.YEAR); // 获取当前年份
				int mMonth1 = c1.get(Calendar.MONTH);// 获取当前月份
				int mDay1 = c1.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
				DatePickerDialog dpd1=new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						String months = String.valueOf(month + 1);
						String days = String.valueOf(dayOfMonth);
						if (month<9){
							months="0"+months;
						}
						if (dayOfMonth<10){
							days="0"+days;
						}
						LSTimeT.setText(year+"-"+months+"-"+days);
						// End is updated together with the view, as for the start date.
						End=LSTimeT.getText().toString();
					}
				}, mYear1, mMonth1, mDay1);
				dpd1.show();// 显示DatePickerDialog组件
				break;
			//历史时间查询按钮
			case R.id.lssy_button:
				//对比时间是否超过1个月
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				// Both dates are parsed with yyyy-MM-dd and passed to OkhttpUtils.getDelta; a
				// result above 31 shows a toast and no request is sent.
				try {
					long delta=OkhttpUtils.getDelta((Date)sdf.parseObject(LSTimeO.getText().toString())
							,(Date)sdf.parseObject(LSTimeT.getText().toString()));
					if (delta>31){
						Toast.makeText(this, "时间区间不能大于31天", Toast.LENGTH_SHORT).show();
						// This break leaves the whole switch, so the fetch below is skipped.
						break;
					}
				} catch (ParseException e) {
					e.printStackTrace();
					// An unparsable date also leaves the switch without a request.
					break;
				}

				// Always requests history data (day 1) with the range now displayed, whichever
				// section is visible.
				getIncomeCount(1);
				// Notifies the adapter held in the field, which is the history pager's adapter set
				// by initView1.
				adapter.notifyDataSetChanged();
				break;
			//商家我的今日收益
			case R.id.jrsy_r1:
				// The day flag is put into a nested Bundle under the extra key "result", so the
				// receiver must read that bundle before reading "day".
				Intent intent=new Intent(this,ShouYiShujuXQActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("day",0);
				intent.putExtra("result",bundle);
				startActivity(intent);
				break;
			//商家历史收益
			case R.id.lssy_r1:
				Intent intent1=new Intent(this,ShouYiShujuXQActivity.class);
				Bundle bundle1=new Bundle();
				bundle1.putInt("day",1);
				intent1.putExtra("result",bundle1);
				startActivity(intent1);
				break;
		}
	}
	/**
	 * Recolours the today page titles when the user swipes, matching the colours set by the title
	 * click handlers.
	 */
	public class MyPagerChangeListener0 implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Only positions 0 and 1 exist, since listJR holds two fragments.
			switch (position) {
				//第一个界面
				case 0:
					JinRiWD.setTextColor(getResources().getColor(R.color.blue,getTheme()));
					JinRiXJ.setTextColor(getResources().getColor(R.color.gray,getTheme()));
					break;
				//第二个界面
				case 1:
					JinRiWD.setTextColor(getResources().getColor(R.color.gray,getTheme()));
					JinRiXJ.setTextColor(getResources().getColor(R.color.blue,getTheme()));
					break;
			}
		}
	}
	//viewPager的滑动监听事件
	public class MyPagerChangeListener1 implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Same colour rule as MyPagerChangeListener0, applied to the history titles.
			switch (position) {
				//第一个界面
				case 0:
					LiShiWD.setTextColor(getResources().getColor(R.color.blue,getTheme()));
					LiShiXj.setTextColor(getResources().getColor(R.color.gray,getTheme()));
					break;
				//第二个界面
				case 1:
					LiShiWD.setTextColor(getResources().getColor(R.color.gray,getTheme()));
					LiShiXj.setTextColor(getResources().getColor(R.color.blue,getTheme()));
					break;
			}
		}
	}

	/************************************************************
	 * 发送自己获取参数的请求
	 ***********************************************************/
	public void getIncomeCount(int day){
		//创建请求
		OkhttpUtils okhttpUtils=new OkhttpUtils();
		//创建加载dialog
		dialog=new CustomDialog(this);
		// The loading dialog is shown before the request and dismissed in every branch of
		// PostString and in PostNoString.
		dialog.show();
		//sp获取账号id
		mySharedPreferences=new MySharedPreferences();
		//拼接请求需要的数据id
		JSONObject params =new JSONObject();
		//拼接数据
		try {
			// The account id and type are read from shared preferences on each call, so the
			// request always uses the stored account.
			params.put("id",mySharedPreferences.getAccountId(this));
			params.put("type", mySharedPreferences.getAccountType(this));
			params.put("day", day);
			// Only the history request carries a date range; for day 0 the server receives only
			// id, type and day.
			if (day==1){
				params.put("start",LSTimeO.getText().toString());
				params.put("end",LSTimeT.getText().toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//发送请求
		OkhttpUtils.httpAppPost("common/incomeCount", params, new OkhttpUtils.OkhttpListener() {
			@Override
			public void Ok(String string) {
				// The parameter day, not the field, is passed on, so the response fills the
				// section it was requested for even if the user has switched sections since.
				PostString(string,day);
			}
			@Override
			public void No(Exception e) {
				PostNoString(e);
			}
		});
	}
	/**
	 * Parses the response envelope; only code "200" fills views, and every other code shows the
	 * server's msg.
	 */
	public void PostString(String result,int day){
		//解析数据1
		try {
			JSONObject js=new JSONObject(result);
			// A response missing "code" or "msg" throws JSONException and ends in the generic
			// failure toast below.
			String code=js.get("code").toString();
			String message=js.get("msg").toString();
			//设置数据
			if (code.equals("200")){
				// The cast assumes data is a JSON object; any other type throws
				// ClassCastException, which the catch below does not handle.
				JSONObject jsone=(JSONObject)js.get("data");
				if (day==0){
					JRSY.setText(jsone.getString("income"));
					JRDDL.setText(jsone.getString("count"));
					JRZYSY.setText(jsone.getString("directIncome"));
					// BigDecimal keeps the decimal text exact: income "12.50" minus directIncome
					// "10.00" gives "2.50", whereas floating-point subtraction could show rounding
					// digits.
					BigDecimal decimalX=new BigDecimal(jsone.getString("income"));
					BigDecimal decimalY=new BigDecimal(jsone.getString("directIncome"));
					// The difference is shown as the subordinate contribution; a non-numeric
					// string throws NumberFormatException, which the catch below handles.
					BigDecimal decimalroot=decimalX.subtract(decimalY);
					JRXJGX.setText(decimalroot.toString());
				}
				// Any day other than 0 or 1 fills neither section, but the dialog is still
				// dismissed.
				if (day==1){
					LSSY.setText(jsone.getString("income"));
					LSDDL.setText(jsone.getString("count"));
					LSZYSY.setText(jsone.getString("directIncome"));
					BigDecimal decimalX=new BigDecimal(jsone.getString("income"));
					BigDecimal decimalY=new BigDecimal(jsone.getString("directIncome"));
					BigDecimal decimalroot=decimalX.subtract(decimalY);
					LSXJGX.setText(decimalroot.toString());
				}

				dialog.dismiss();
			}
			else if (code.equals("301")){
				dialog.dismiss();
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			else if (code.equals("500")){
				dialog.dismiss();
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			else {
				dialog.dismiss();
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException | NumberFormatException e) {
			// Covers malformed JSON, missing keys and non-numeric amounts; the dialog is dismissed
			// so it does not stay on screen.
			dialog.dismiss();
			Toast.makeText(this, "请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	/**
	 * Called on network failure; the exception is logged and the user sees a generic message.
	 */
	public void PostNoString(Exception e){
		dialog.dismiss();
		Log.i("错误：", e.toString());
		Toast.makeText(this, "联网请求数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The page the filter was opened from (the visible tab's current page) is refreshed. The
		// casts rely on the list order built in initView0 and initView1.
		if (requestCode==110&&resultCode==RESULT_OK){
			// Any exception thrown by a cast or a refresh is caught and printed, so a failed
			// refresh does not end the activity.
			try {
				// When day is not 0, the history branches are chosen by the history pager's
				// current page.
				if (day==0&&ViewPager_jrsy.getCurrentItem()==0){
					((Fragment_JinRiWoDe)listJR.get(0)).getIncomeData();
				}else if (day==0){
					((Fragment_JinRiXiaJi)listJR.get(1)).getIncomeData();
				}else if (ViewPager_lssy.getCurrentItem()==0){
					((Fragment_LiShiWode)listLS.get(0)).getIncomeData();
				}else {
					((Fragment_LiShiXiaJi)listLS.get(1)).getIncomeData();
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	}

	/************************************************************
	 * 各个get/set方法
	 ***********************************************************/
	public static String getStart() {
		// Copies Start into start before returning, so both fields hold the same value after each
		// call.
		start = Start;
		return start;
	}

	public static String getEnd() {
		// Same copy rule for End; these getters return whatever the last date selection or
		// MyFindByID stored.
		end = End;
		return end;
	}

	/**
	 * Static accessors: values set through one instance are seen by every other instance and by
	 * any class that calls them.
	 */
	public static String getCooper() {
		return Cooper;
	}

	public static void setCooper(String cooper) {
		Cooper = cooper;
	}

	public static String getCooperId() {
		return CooperId;
	}

	public static void setCooperId(String cooperId) {
		CooperId = cooperId;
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

	/**
	 * The filter values are stored exactly as given; no check is made on null or format.
	 */
	public static String getWhether() {
		return whether;
	}

	public static void setWhether(String whether) {
		ShouYiTongJiActivity.whether = whether;
	}

	public static String getRefund() {
		return refund;
	}

	public static void setRefund(String refund) {
		ShouYiTongJiActivity.refund = refund;
	}

	public static String getSort() {
		return sort;
	}

	public static void setSort(String sort) {
		ShouYiTongJiActivity.sort = sort;
	}

	public static String getSortied() {
		return sortied;
	}

	public static void setSortied(String sortied) {
		ShouYiTongJiActivity.sortied = sortied;
	}

	/**
	 * Setters for the t-suffixed set write to separate fields, so the two filter sets never
	 * overwrite each other.
	 */
	public static String getWhethert() {
		return whethert;
	}

	public static void setWhethert(String whethert) {
		ShouYiTongJiActivity.whethert = whethert;
	}

	public static String getRefundt() {
		return refundt;
	}

	public static void setRefundt(String refundt) {
		ShouYiTongJiActivity.refundt = refundt;
	}

	public static String getSortt() {
		return sortt;
	}

	public static void setSortt(String sortt) {
		ShouYiTongJiActivity.sortt = sortt;
	}

	public static String getSortiedt() {
		return sortiedt;
	}

	public static void setSortiedt(String sortiedt) {
		ShouYiTongJiActivity.sortiedt = sortiedt;
	}
}

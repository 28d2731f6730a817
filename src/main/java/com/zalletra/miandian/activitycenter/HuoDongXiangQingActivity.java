/*
 * Shows one activity's details from the bundle stored under "result": the name and the start and
 * end times go into text views, and webUrl is loaded in a WebView. onCreate reads the bundle
 * before MyFindByID because MyFindByID uses those fields. The back icon finishes the screen, and
 * the other text view opens WoDeHuoDongZhongXingActivity with only the id.
 */
package com.zalletra.miandian.activitycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.StatusBarUtil;

public class HuoDongXiangQingActivity extends AppCompatActivity {

    private String ID,Title,startTime,endTime,webUrl;
    private TextView title,time0,time1,wdhdzx;
    private ImageView FanHui;
    private WebView activityWed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_huodongxiangqing);
        StatusBarUtil.setColorNoTranslucent(this ,getResources().getColor(R.color.blue,getTheme()));
        Intent intent = getIntent();
        // Both activity list fragments build this bundle in their click handlers; getBundleExtra
        // returns null when no bundle was passed, and the reads below would then fail.
        Bundle bundle = intent.getBundleExtra("result");
        ID = bundle.getString("id");
        Title = bundle.getString("eventName");
        startTime = bundle.getString("startTime");
        endTime = bundle.getString("endTime");
        webUrl = bundle.getString("webUrl");
        MyFindByID();
    }

    private void MyFindByID(){
        title = (TextView) findViewById(R.id.huodongxiangqing_title);
        title.setText(Title);
        // These ids are the same ones the list row layout uses for the start and end times.
        time0 = (TextView) findViewById(R.id.zxcg_item_qxk);
        time0.setText(startTime);
        time1 = (TextView) findViewById(R.id.zxcg_item_qxj);
        time1.setText(endTime);
        //展示活动详情
        activityWed = (WebView) findViewById(R.id.activity_web);
        WebSettings webSettings = activityWed.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true); //设置支持Javascript
        webSettings.setSavePassword(false); //设置不保存登录密码
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //设置javascript自动打开窗口
        // Raises the minimum font size to 8 above the WebView's current setting.
        int i = webSettings.getMinimumFontSize();
        webSettings.setMinimumFontSize(i + 8);
        webSettings.setAllowFileAccess(false);// 禁止访问文件数据
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);//设置默认字体为中等
        activityWed.setVerticalScrollbarOverlay(true); //指定滚动条是否重叠
        activityWed.loadUrl(webUrl);

        FanHui = (ImageView) findViewById(R.id.huodongxiangqing_fanhui);
        FanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        wdhdzx = (TextView) findViewById(R.id.huodongxiangqing_wode);
        wdhdzx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id is passed on, wrapped in a bundle under the same "result" key used
                // here.
                Intent intent = new Intent(HuoDongXiangQingActivity.this,WoDeHuoDongZhongXingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id",ID);
                intent.putExtra("result", bundle);
                startActivity(intent);
            }
        });
    }
}

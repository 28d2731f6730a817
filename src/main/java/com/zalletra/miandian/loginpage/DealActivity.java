/*
 * Shows one legal agreement in a web view, picked by the "player" value in the "result" bundle
 * from the starting intent, and sets the title, status bar and background colour from the bundle's
 * "color" value. Only one of the two URL fields is ever filled, so at most one page loads.
 */
package com.zalletra.miandian.loginpage;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.zalletra.miandian.uitls.StatusBarUtil;

public class DealActivity extends AppCompatActivity {

    private TextView Title;
    private ImageView Return;
    private WebView mWebView;
    private String userAgmtUrl = "";
    private String userPayAgmtUrl = "";
    private RelativeLayout rootLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the theme supplies an action bar; the layout brings its own title bar and back
        // button.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_deal);
        Title = (TextView) findViewById(R.id.deal_Title);
        Return = (ImageView) findViewById(R.id.deal_fanhui);
        rootLayout = (RelativeLayout) findViewById(R.id.deal_rl);

        Return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //获取传递过来的参数
        Bundle bundleResult = getIntent().getBundleExtra("result");
        // Bundle.getInt returns 0 for a missing key, so a bundle without "player" shows the user
        // agreement.
        int Player = bundleResult.getInt("player");
        // 0 用户协议
        // 1 用户隐私协议
        if (Player == 0) {
            Title.setText(R.string.TitleuserAgmt);
            userAgmtUrl = "https://www.agreements.example/min/images/UserAgreement.html";
        } else if (Player == 1) {
            Title.setText(R.string.TitleuserPayAgmt);
            userPayAgmtUrl = "https://www.agreements.example/min/images/UserPrivacyAgreement.html";
        }
        // Callers send 0 for blue and 1 for orange; a missing key also reads as 0, so it gives
        // blue.
        int color = bundleResult.getInt("color");
        if (color == 0) {
            StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.blue, getTheme()));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.blue, getTheme()));
        }
        if (color == 1) {
            StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.orange, getTheme()));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.orange, getTheme()));
        }


        mWebView = (WebView) findViewById(R.id.deal_webview);
        //加载http地址
        if (!userAgmtUrl.equals("")) {
            mWebView.loadUrl(userAgmtUrl);
        }
        if (!userPayAgmtUrl.equals("")) {
            mWebView.loadUrl(userPayAgmtUrl);
        }
    }
}

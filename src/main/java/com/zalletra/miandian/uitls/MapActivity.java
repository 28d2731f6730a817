package com.zalletra.miandian.uitls;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletra.miandian.R;
import com.xuexiang.xutil.tip.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MapActivity extends AppCompatActivity {

    /**
     * Passed as the result code, not a request code, so a successful pick reaches the caller with
     * resultCode 2 rather than RESULT_OK.
     */
    private final int DIZHI = 2;//地址

    private ImageView Fanhui;
    private TextView WanCheng;
    /**
     * The district part and the remaining street detail plus place name, cut from the picked
     * address; both stay null until a callback URL arrives.
     */
    private String DQ, DZ;

    private WebView mWebView;
    private LocationWebChromeClient mLocationWebChromeClient;
    /**
     * Kept as the strings from the callback's latng parameter and returned unchanged, never parsed
     * as numbers.
     */
    private String longitude, latitude; //传递经纬度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();  //隐藏自带标题
        setContentView(R.layout.activity_map);
        StatusBarUtil.setColorNoTranslucent(MapActivity.this, getResources().getColor(R.color.blue));

        mWebView = (WebView) findViewById(R.id.web_view);
        Fanhui = findViewById(R.id.mapview_fanhui);
        WanCheng = findViewById(R.id.mapview_wc);

        WebSettings mWebSettings = mWebView.getSettings();
        // 设置渲染优先级
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置能够执行Javascript脚本
        mWebSettings.setJavaScriptEnabled(true);
        // 设置不保存密码
        mWebSettings.setSavePassword(false);
        // 设置可以自动打开新窗口
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置最小字体大小
        mWebSettings.setMinimumFontSize(mWebSettings.getMinimumFontSize() + 8);
        // 设置禁止访问文件
        mWebSettings.setAllowFileAccess(false);
        // 设置默认字体大小
        mWebSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // 设置开启数据库
        mWebSettings.setDatabaseEnabled(true);
        //设置webview推荐使用的窗口，使页面自适应屏幕
        mWebSettings.setUseWideViewPort(true);

        mWebSettings.setAllowContentAccess(true);
        //设置Webview是否支持多窗口
        mWebSettings.setSupportMultipleWindows(false);
        // 设置是否支持执行定位请求 (重要)
        mWebSettings.setGeolocationEnabled(true);

        // 设置WebView可滚动条的显示的位置
        mWebView.setVerticalScrollbarOverlay(true);
        // 设置处理定位权限的WebChromeClient
        mLocationWebChromeClient = new LocationWebChromeClient(MapActivity.this);
        mWebView.setWebChromeClient(mLocationWebChromeClient);//须放在 mWebView.loadUrl 之前
        // 拦截选点回调地址，解析所选位置
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL other than the callback is loaded in this same WebView. The return of
                // true below stops the WebView's own navigation in both cases, so the callback
                // address itself is never loaded.
                if (!url.startsWith("http://callback")) {
                    view.loadUrl(url);
                } else {
                    Uri data = null;
                    try {
                        // The whole URL is decoded as UTF-8 before parsing. latng holds latitude
                        // first: latng=39.9,116.4 gives latitude 39.9 and longitude 116.4.
                        data = Uri.parse(URLDecoder.decode(url, "UTF-8"));
                        String latlng = data.getQueryParameter("latng");
                        String[] strings = latlng.split(",");
                        longitude = strings[1];
                        latitude = strings[0];
                        Log.i("经度", longitude);
                        Log.i("纬度", latitude);
                        String address = data.getQueryParameter("addr");
                        String name = data.getQueryParameter("name");
                        // The district ends at the first 区, or else the first 县. With neither, i
                        // is the last index, so DQ is the whole address and DZ is only the place
                        // name. E.g. address 某市某区某路 with name 某店 gives DQ 某市某区 and DZ 某路某店.
                        int i = address.indexOf("区");
                        if (i == -1) {
                            i = address.indexOf("县");
                        }
                        if (i == -1) {
                            i = address.length() - 1;
                        }
                        DQ = address.substring(0, i + 1);
                        DZ = address.substring(i + 1) + name;


                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        // 在当前的webview中加载腾讯地图选点页面，key需自行申请
        mWebView.loadUrl("https://apis.map.qq.com/tools/locpicker?search=1&type=0&backurl=http://callback&key=YOUR_TENCENT_MAP_KEY&referer=myapp");

        //返回
        Fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //完成
        WanCheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Bundle", "DQ:--" + DQ + "   DZ:--" + DZ + "   longitude:--" + longitude + "  latitude:--" + latitude);
                // All four empty means nothing was picked yet. Only some empty, e.g. an empty addr
                // that leaves DQ as "", asks the user to pick again.
                if (TextUtils.isEmpty(DQ) && TextUtils.isEmpty(DZ) && TextUtils.isEmpty(longitude) && TextUtils.isEmpty(latitude)) {
                    ToastUtils.toast("请选择地址");

                } else if (TextUtils.isEmpty(DQ) || TextUtils.isEmpty(DZ) || TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
                    ToastUtils.toast("请重新选择地址");
                } else {
                    // 存入数据 传递回上一页
                    Intent selectLocation = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("DQ", DQ);
                    bundle.putString("DZ", DZ);
                    bundle.putString("longitude", longitude);
                    bundle.putString("latitude", latitude);
                    // The four values travel in one Bundle under the extra key "map", each under
                    // its own field name.
                    selectLocation.putExtra("map", bundle);
                    // 返回到主界面
                    MapActivity.this.setResult(DIZHI, selectLocation);
                    MapActivity.this.finish();
                }

            }
        });
    }


    /**
     * 响应权限申请
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission answers go on to the chrome client's listener; nothing is forwarded while the
        // client or its listener is null.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mLocationWebChromeClient != null) {
            if (mLocationWebChromeClient.getLocationWebChromeClientListener() != null) {
                mLocationWebChromeClient.getLocationWebChromeClientListener().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mLocationWebChromeClient != null) {
            if (mLocationWebChromeClient.getLocationWebChromeClientListener() != null) {
                // Only the listener's check for a return from location settings runs here; this
                // activity does nothing else with any result.
                if (mLocationWebChromeClient.getLocationWebChromeClientListener().onReturnFromLocationSetting(requestCode)) {
                    return;
                }
            }
        }
    }
}

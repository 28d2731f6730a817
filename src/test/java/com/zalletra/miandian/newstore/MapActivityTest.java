/*
 * Tests the map screen, a WebView page whose pick comes back as a redirect to a callback address,
 * both when launched from the new-store form and on its own. The first test follows the form's
 * start request into the map screen, feeds the page's callback URL to the WebViewClient, confirms,
 * and hands the result back to the form. The second covers confirming with nothing picked and the
 * page asking for the device location, first refused and then allowed.
 */
package com.zalletra.miandian.newstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.service.ServiceStandIn;
import com.zalletra.miandian.uitls.MapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Job D2: picking a place on the map page, and answering the page's location request. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Set in start and used to grant permissions and reach the LocationManager.
     */
    private Application app;

    @Before
    public void start() throws Exception {
        ServiceStandIn service = Screens.service();
        Screens.signIn(service, "1");
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Query values are UTF-8 encoded, so the screen has to decode them from the callback URL to
     * show the name and address as typed.
     */
    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    @Test
    public void D2_pickedPlaceGoesBackToTheNewStoreForm() throws Exception {
        // Every permission the form may ask for is granted first, so no permission prompt stands
        // between the click and the map screen starting.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        NewMendianActivity form = NewMendianActivityTest.open(app, null);
        form.findViewById(R.id.newmendian_cdw).performClick();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started.intent).setup().get();
        WebView page = map.findViewById(R.id.web_view);
        // The loaded page URL must carry the callback address as backurl, the address the picked
        // place is later sent to.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("backurl=http://callback"));

        // Calling shouldOverrideUrlLoading plays the page's redirect after a pick. The name, the
        // latitude and longitude joined by a comma, and the address arrive as query parameters.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://callback?name=" + enc("海淀医院")
                + "&latng=39.9817,116.3110&addr=" + enc("北京市海淀区中关村大街29号"));
        map.findViewById(R.id.mapview_wc).performClick();
        assertTrue(map.isFinishing());
        // The pick comes back with result code 2, and that code and the result intent are passed
        // on to the form unchanged, together with the request intent.
        assertEquals(2, shadowOf(map).getResultCode());

        shadowOf(form).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // The form splits the address after the district. "北京市海淀区" goes to the first field, and
        // the rest, "中关村大街29号" followed by the place name, goes to the second.
        assertEquals("北京市海淀区", ((TextView) form.findViewById(R.id.newmendian_dw0)).getText().toString());
        assertEquals("中关村大街29号海淀医院", ((TextView) form.findViewById(R.id.newmendian_dw1)).getText().toString());
    }

    @Test
    public void D2_nothingPickedAndThePagesLocationRequest() {
        // Started with no intent, so nothing has been picked, and confirming only shows a toast
        // and leaves the screen open.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        map.findViewById(R.id.mapview_wc).performClick();
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());

        WebChromeClient chrome = shadowOf((WebView) map.findViewById(R.id.web_view)).getWebChromeClient();
        // The one-slot array lets the callback lambda record whether the page was allowed. It
        // stays null until the screen answers.
        Boolean[] answer = new Boolean[1];
        chrome.onGeolocationPermissionsShowPrompt("https://apis.map.qq.com", (origin, allow, retain) -> answer[0] = allow);
        // The prompt makes the screen ask for location with request code 1101. The denial is then
        // delivered by hand, and the screen must answer the page with false.
        assertEquals(1101, shadowOf(map).getLastRequestedPermission().requestCode);
        map.onRequestPermissionsResult(1101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(false, answer[0]);
        assertEquals("未获得定位权限，无法获取当前位置", ShadowToast.getTextOfLatestToast());

        // With the permission granted and GPS switched on, the screen answers true without a new
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        chrome.onGeolocationPermissionsShowPrompt("https://apis.map.qq.com", (origin, allow, retain) -> answer[0] = allow);
        assertEquals(true, answer[0]);
    }
}

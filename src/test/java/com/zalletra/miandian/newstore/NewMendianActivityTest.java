/*
 * Tests the new-store form. On opening, it reads the device's last known location and fills the
 * address fields. It then takes a name, a phone number, a category chosen from a list loaded from
 * the service, and an uploaded door picture. A confirmed next creates the store and opens the
 * price screen with the new id. open is shared with MapActivityTest, which starts from the same
 * form. Each test starts with only fine and coarse location and the camera granted.
 */
package com.zalletra.miandian.newstore;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wildma.pictureselector.PictureBean;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Job D1: a partner creates a store: location, store type, door picture, submit. */
@RunWith(RobolectricTestRunner.class)
public class NewMendianActivityTest {

    /**
     * Built fresh in start, signed in as partner "1", and read for the created store and its base
     * URL.
     */
    private ServiceStandIn service;
    /**
     * The application whose permissions and LocationManager the tests set up.
     */
    private Application app;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
        app = RuntimeEnvironment.getApplication();
        // What Android 15 grants: neither background location asked for with the others nor storage.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
    }

    /** Opens the form as HomeActivity does, the device knowing the given place (or none). */
    static NewMendianActivity open(Application app, Location here) {
        // The GPS provider is switched on and given the location, or null for no fix, before the
        // activity is built. The form asks for the location while starting.
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Intent intent = new Intent(app, NewMendianActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", "新建门店");
        intent.putExtra("result", bundle);
        return Robolectric.buildActivity(NewMendianActivity.class, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void D1_createsAStoreAtTheCurrentLocation() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9834);
        here.setLongitude(116.3162);
        here.setTime(System.currentTimeMillis());
        NewMendianActivity screen = open(app, here);
        // The address fields are filled after an asynchronous lookup, so the test waits for text
        // rather than reading it at once. A failed lookup would fill them with the failure text.
        waitFor(() -> !text(screen, R.id.newmendian_dw0).isEmpty());
        assertFalse(text(screen, R.id.newmendian_dw0).contains("定位失败"));

        ((TextView) screen.findViewById(R.id.newmendian_name)).setText("五道口奶茶店");
        ((TextView) screen.findViewById(R.id.newmendian_phone)).setText("01062000000");
        ((TextView) screen.findViewById(R.id.newmendian_dw1)).setText("成府路28号");
        screen.findViewById(R.id.newmendian_mdpl).performClick();
        // The category dialog appears only once the list has loaded. Confirming keeps the
        // preselected first entry, shown as parent and child joined by a dash. The store later
        // keeps just the child, "中餐".
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        Taps.confirm();
        assertEquals("餐饮-中餐", text(screen, R.id.newmendian_mdpl));

        screen.findViewById(R.id.newmendian_xuantu).performClick();
        // The picker is started for a result. Its answer is delivered by hand: a PictureBean under
        // "picture_result" pointing at a small cached file, which the form then uploads.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        File door = new File(app.getCacheDir(), "door.jpg");
        Files.write(door.toPath(), new byte[]{1, 2, 3});
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("picture_result", new PictureBean(door.getPath(), Uri.fromFile(door), false)));
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The picker's start is still queued among started activities. Clearing it lets the wait
        // below see only the price screen.
        shadowOf(screen).clearNextStartedActivities();

        screen.findViewById(R.id.newmendian_xiayibu).performClick();
        Taps.confirm();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(JiaGeXinXiActivity.class.getName(), next.getComponent().getClassName());
        // The new store's id reaches the test only through the intent to the price screen, so the
        // record is looked up by that id.
        JSONObject store = service.records().find("stores", "id", next.getBundleExtra("result").getString("storeId"));
        assertNotNull(store);
        assertEquals("五道口奶茶店", store.getString("storeName"));
        assertEquals("1", store.getString("partnerId"));
        assertEquals("中餐", store.getString("siteName"));
        assertEquals("成府路28号", store.getString("address"));
        // The latitude is stored as text exactly as the location gave it, "39.9834". The picture's
        // address starts with the service's base URL.
        assertEquals("39.9834", store.getString("latitude"));
        assertTrue(store.getString("img").startsWith(service.url()));
    }

    @Test
    public void D1_noLocationEmptyFieldsAndAFailedRequest() throws Exception {
        // With no last known location, both address fields show the failure text. That text counts
        // as filled, so the empty-name check is the first refusal.
        NewMendianActivity screen = open(app, null);
        waitFor(() -> !text(screen, R.id.newmendian_dw0).isEmpty());
        assertEquals("定位失败", text(screen, R.id.newmendian_dw0));
        assertEquals("定位失败", text(screen, R.id.newmendian_dw1));

        screen.findViewById(R.id.newmendian_xiayibu).performClick();
        Taps.confirm();
        assertEquals("请输入门店名称", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.newmendian_name)).setText("五道口奶茶店");
        ((TextView) screen.findViewById(R.id.newmendian_phone)).setText("01062000000");
        // With name and phone given, the next refusal is the missing category.
        screen.findViewById(R.id.newmendian_xiayibu).performClick();
        Taps.confirm();
        assertEquals("请选择门店品类", ShadowToast.getTextOfLatestToast());

        // Offline, opening the category picker fails with a toast, and the dialog shown while
        // loading is no longer showing.
        service.offline(true);
        screen.findViewById(R.id.newmendian_mdpl).performClick();
        waitFor(() -> "获取品类列表失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

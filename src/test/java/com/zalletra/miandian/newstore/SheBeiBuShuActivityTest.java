/*
 * Tests the device-deployment screen for store "3" and merchant "2". A device is deployed either
 * by a serial typed or scanned into one field, or by ticking rows of the idle-device list loaded
 * on request. Each path sends a request and shows a toast. The tests then check the device records
 * the service holds, or on failure the refusal or error toast.
 */
package com.zalletra.miandian.newstore;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yzq.zxinglibrary.android.CaptureActivity;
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
import org.robolectric.shadows.ShadowToast;

/** Job D6: deploying devices to a store by serial (typed or scanned) or from the idle list. */
@RunWith(RobolectricTestRunner.class)
public class SheBeiBuShuActivityTest {

    /**
     * Built fresh in start, signed in as partner "1", and read for the device records after
     * deploying.
     */
    private ServiceStandIn service;
    /**
     * Rebuilt for each test, and the helpers read it.
     */
    private SheBeiBuShuActivity screen;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SheBeiBuShuActivity.class);
        Bundle bundle = new Bundle();   // as QianYueShangHuActivity passes it
        // Bundle keys match what the signing screen passes, SHOPID and merchantID.
        bundle.putString("SHOPID", "3");
        bundle.putString("merchantID", "2");
        intent.putExtra("result", bundle);
        screen = Robolectric.buildActivity(SheBeiBuShuActivity.class, intent).setup().get();
    }

    private TextView serial() {
        return screen.findViewById(R.id.shebeibushu_bianhao);
    }

    private ListView idleList() {
        return screen.findViewById(R.id.flbs_list);
    }

    @Test
    public void D6_deploysAScannedSerial() throws Exception {
        screen.findViewById(R.id.shebeibushu_saomaluru).performClick();
        assertEquals(123, shadowOf(screen).getNextStartedActivityForResult().requestCode);   // the camera is asked for
        // The denial is delivered by hand with the same code, 123.
        screen.onRequestPermissionsResult(123, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(screen).getNextStartedActivityForResult());   // no scanner without the camera
        // Once the camera is granted, the next tap starts the scanner directly for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.shebeibushu_saomaluru).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner's answer is a URL under "codedContent". The field keeps only its last path
        // segment, "PB0004".
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "https://www.service.example/dev/PB0004"));
        assertEquals("PB0004", serial().getText().toString());

        // A successful deploy shows a toast and empties the field for the next device. The record
        // then holds both ids from the bundle.
        screen.findViewById(R.id.shebeibushu_xiayibu0).performClick();
        waitFor(() -> "部署成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", serial().getText().toString());
        JSONObject device = service.records().find("devices", "sn", "PB0004");
        assertEquals("3", device.getString("storeId"));
        assertEquals("2", device.getString("merchantId"));
    }

    @Test
    public void D6_deploysDevicesPickedFromTheIdleList() throws Exception {
        // The idle list loads asynchronously after the button is pressed, with two idle devices at
        // the start.
        screen.findViewById(R.id.shebei_bstl).performClick();
        waitFor(() -> idleList().getAdapter() != null);
        assertEquals(2, idleList().getAdapter().getCount());
        // getView builds a detached row for position 1. Its checkbox is found through the serial
        // text's parent and clicked, which ticks that device.
        TextView row = (TextView) idleList().getAdapter().getView(1, null, idleList()).findViewById(R.id.list_sbbh);
        assertEquals("PB0005", row.getText().toString());
        ((android.view.View) row.getParent()).findViewById(R.id.list_checbox).performClick();

        screen.findViewById(R.id.shebeibushu_xiayibu1).performClick();
        waitFor(() -> "部署成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", service.records().find("devices", "sn", "PB0005").getString("storeId"));
        // After deploying, the list reloads without the deployed device.
        waitFor(() -> idleList().getAdapter().getCount() == 1);
    }

    @Test
    public void D6_emptySerialUnknownDeviceNoChoiceAndAFailedRequest() throws Exception {
        // An empty field is refused before any request.
        screen.findViewById(R.id.shebeibushu_xiayibu0).performClick();
        assertEquals("输入或扫码录入设备编号", ShadowToast.getTextOfLatestToast());
        serial().setText("PB9999");
        // The service refuses an unknown serial, and the field is emptied just as after a success.
        screen.findViewById(R.id.shebeibushu_xiayibu0).performClick();
        waitFor(() -> "设备不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", serial().getText().toString());
        screen.findViewById(R.id.shebei_bstl).performClick();
        waitFor(() -> idleList().getAdapter() != null);
        TextView row = (TextView) idleList().getAdapter().getView(1, null, idleList()).findViewById(R.id.list_sbbh);
        ((android.view.View) row.getParent()).findViewById(R.id.list_checbox).performClick();
        screen.findViewById(R.id.shebei_bstl).performClick();   // the list comes again unticked, and the choice goes
        // With nothing ticked after the reload, deploying from the list is refused at once.
        screen.findViewById(R.id.shebeibushu_xiayibu1).performClick();
        assertEquals("请至少选中一台设备", ShadowToast.getTextOfLatestToast());

        // Offline, loading the idle list fails with the request-failure toast.
        service.offline(true);
        screen.findViewById(R.id.shebei_bstl).performClick();
        waitFor(() -> "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}

/*
 * Drives the scan flow end to end. The home's scan tile starts the scanner, a code is typed into
 * it and confirmed, the scanner's result is handed back to the home, and whatever activity the
 * home starts next is built as CheckDevActivity. start() signs in account 1 and grants the camera
 * permission before it builds the home, once per test. The tests cover a device shown on the page,
 * one that hands over to its detail screen, and an unknown code.
 */
package com.zalletra.miandian.richscan;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.yzq.zxinglibrary.android.CaptureActivity;
import com.zalletra.miandian.HomeActivity;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.assetsadministration.SheBeiXinXiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job B3: the home's scan tile, the scanner's code, and the device it names. */
@RunWith(RobolectricTestRunner.class)
public class CheckDevActivityTest {

    private HomeActivity home;

    @Before
    public void start() throws Exception {
        Screens.signIn(Screens.service(), "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps the scan tile, enters the code in the scanner and opens the page the home starts with it. */
    private CheckDevActivity scan(String code) {
        home.findViewById(R.id.home_sao).performClick();
        // The same Intent is reused below, both to build the CaptureActivity and to route its
        // result back to the home.
        Intent scanner = shadowOf(home).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanner).setup().get();
        // The scanner's layout is walked by position. The content frame's first child is a column
        // whose child 1 is the code input and whose child 2 is the confirm button, so a change to
        // that layout changes what this helper touches.
        ViewGroup column = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) column.getChildAt(1)).setText(code);
        column.getChildAt(2).performClick();
        // Robolectric does not return the result on its own, so the scanner's result code and
        // Intent are passed to the home by hand. The home then starts the page that the next line
        // builds.
        shadowOf(home).receiveResult(scanner, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return Robolectric.buildActivity(CheckDevActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void B3_anotherPartnersDeviceIsShownHere() throws Exception {
        // The code is a whole URL, and the page is expected to show PB0007, the URL's last path
        // segment.
        CheckDevActivity page = scan("https://www.service.example/dev/PB0007");
        // devsn is empty until the answer arrives; the other fields are read only after it has
        // text.
        waitFor(() -> text(page, R.id.devsn).length() > 0);
        assertEquals("PB0007", text(page, R.id.devsn));
        assertEquals("南门网吧", text(page, R.id.wodedingan_list_0));
        assertEquals("赵合作", text(page, R.id.hnmme));
        assertEquals("周店长", text(page, R.id.sname));
        assertEquals("在线", text(page, R.id.devzt));
        assertEquals("2026-11-29 10:00:00", text(page, R.id.devtime));
    }

    @Test
    public void B3_ownDeviceOpensItsDetailWithItsActions() throws Exception {
        CheckDevActivity page = scan("https://www.service.example/dev/PB0002");
        // For this device the page is expected to finish itself and start SheBeiXinXiActivity,
        // with DEVID and SN in its result Bundle.
        waitFor(page::isFinishing);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(SheBeiXinXiActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getBundleExtra("result").getString("DEVID"));
        assertEquals("PB0002", detail.getBundleExtra("result").getString("SN"));
    }

    @Test
    public void B3_unknownDeviceCodeShowsTheMessageAndCloses() throws Exception {
        // A bare code still reaches the lookup. An unknown one gives a toast quoting the code, and
        // the page finishes.
        CheckDevActivity page = scan("PB9999");
        waitFor(page::isFinishing);
        assertEquals("记录不存在: PB9999", ShadowToast.getTextOfLatestToast());
    }
}

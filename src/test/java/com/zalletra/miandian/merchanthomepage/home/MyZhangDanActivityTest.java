/*
 * Tests the merchant bills screen and the per-day details screen that a row opens. bills() builds
 * MyZhangDanActivity, waits for its first load, writes the start and end into the date views, taps
 * the filter and waits until row 0 shows the start day. Every test therefore begins from a
 * filtered list. A row click starts the details screen with the day under "time" in the "result"
 * bundle. Editing the merchant record in the service before the screen is built changes whether
 * that click opens anything.
 */
package com.zalletra.miandian.merchanthomepage.home;

import static com.zalletra.miandian.Screens.rowText;
import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job C3: bills by day, then one day's bill details and their filter. */
@RunWith(RobolectricTestRunner.class)
public class MyZhangDanActivityTest {

    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "3");
    }

    /** The bills screen after its first load (the last days), filtered to start..end. */
    private MyZhangDanActivity bills(String start, String end) throws Exception {
        MyZhangDanActivity bills = Robolectric.buildActivity(MyZhangDanActivity.class).setup().get();
        ListView days = bills.findViewById(R.id.wodezhangdan_list);
        // The filter is applied only after the first load has set an adapter, so the later wait on
        // row 0 sees the filtered answer rather than the first one.
        waitFor(() -> days.getAdapter() != null);
        ((TextView) bills.findViewById(R.id.starttime)).setText(start);
        ((TextView) bills.findViewById(R.id.endttime)).setText(end);
        bills.findViewById(R.id.wodezhangdan_sai).performClick();
        // Days are listed from the start date onward, so row 0 holding the start day shows the
        // filtered answer has arrived.
        waitFor(() -> start.equals(rowText(days, 0, R.id.wodezhangdan_list_rq0)));
        return bills;
    }

    @Test
    public void C3_billsByDayThenOneDaysDetailsWithTheFilter() throws Exception {
        MyZhangDanActivity bills = bills("2026-12-10", "2026-12-12");
        // The totals for the range add up: 177.10 of income plus -7.20 of refunds gives 169.90 of
        // earnings.
        assertEquals("177.10", ((TextView) bills.findViewById(R.id.ddrz)).getText().toString());
        assertEquals("-7.20", ((TextView) bills.findViewById(R.id.ljtk)).getText().toString());
        assertEquals("169.90", ((TextView) bills.findViewById(R.id.ljsy)).getText().toString());
        ListView days = bills.findViewById(R.id.wodezhangdan_list);
        // A three-day inclusive range gives three rows, and the last row is the end day.
        assertEquals(3, days.getAdapter().getCount());
        assertEquals("2026-12-12", rowText(days, 2, R.id.wodezhangdan_list_rq0));
        assertEquals("88.00", rowText(days, 2, R.id.list_ddrz));
        assertEquals("-7.20", rowText(days, 2, R.id.list_ddtk));
        // The day's earnings are 88.00 - 7.20 = 80.8, shown with one decimal place.
        assertEquals("80.8", rowText(days, 2, R.id.list_sy));

        shadowOf(days).performItemClick(0);
        Intent next = shadowOf(bills).getNextStartedActivity();
        assertEquals("2026-12-10", next.getBundleExtra("result").getString("time"));
        ZhangDanXiangQingActivity details = Robolectric.buildActivity(ZhangDanXiangQingActivity.class, next).setup().get();
        ListView rows = details.findViewById(R.id.zdmx_list);
        // Waits for both of the day's entries, an income row and a platform-cut row, before
        // reading them.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        assertEquals("MD202612100001", rowText(rows, 0, R.id.ddh));
        assertEquals("99.00", rowText(rows, 0, R.id.je));
        assertEquals("收入", rowText(rows, 0, R.id.lx));
        assertEquals("平台抽成", rowText(rows, 1, R.id.lx));

        // Passes a filter result with type "3" straight into the details screen, which then
        // reloads to the single -9.90 entry.
        details.onActivityResult(123, Activity.RESULT_OK, new Intent().putExtra("type", "3"));
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("-9.90", rowText(rows, 0, R.id.je));
    }

    @Test
    public void C3_detailsClosedByThePartnerOpenNoDay() throws Exception {
        // Sets deatilAbility to "1" on merchant 1 in the service's records before the screen is
        // built. A row click then starts nothing.
        service.records().find("merchants", "id", "1").put("deatilAbility", "1");   // as signing (D5) or the merchant edit (F6) sets it
        MyZhangDanActivity bills = bills("2026-12-10", "2026-12-12");
        shadowOf((ListView) bills.findViewById(R.id.wodezhangdan_list)).performItemClick(0);
        assertNull(shadowOf(bills).getNextStartedActivity());
    }

    @Test
    public void C3_rangeOverAMonthAndUnreachableServiceAreRefused() throws Exception {
        MyZhangDanActivity bills = bills("2026-12-10", "2026-12-12");
        ((TextView) bills.findViewById(R.id.starttime)).setText("2026-10-01");
        bills.findViewById(R.id.wodezhangdan_sai).performClick();
        assertEquals("时间区间不能大于31天", ShadowToast.getTextOfLatestToast());

        service.offline(true);
        // The day intent is built by hand, carrying "time" in a "result" bundle, because the
        // service is now offline.
        Intent day = new Intent().putExtra("result", new android.os.Bundle());
        day.getBundleExtra("result").putString("time", "2026-12-10");
        ZhangDanXiangQingActivity details = Robolectric.buildActivity(ZhangDanXiangQingActivity.class, day).setup().get();
        waitFor(() -> "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed details request leaves the list without an adapter.
        assertEquals(null, ((ListView) details.findViewById(R.id.zdmx_list)).getAdapter());

        // With no "result" bundle at all, the details screen shows the load-failure toast and
        // finishes itself.
        ZhangDanXiangQingActivity none = Robolectric.buildActivity(ZhangDanXiangQingActivity.class).setup().get();
        assertEquals("加载申领信息失败", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }
}

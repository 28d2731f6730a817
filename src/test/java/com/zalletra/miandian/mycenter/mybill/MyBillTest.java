/*
 * Drives the partner's bill screens under Robolectric against the service from Screens.service(),
 * signed in as user "1" before each test. The main path runs the range bill, taps a day to open
 * that day's bills, applies a type filter through the filter screen, then taps a bill to open its
 * order, handing each started intent to the next screen built. Other tests check the range limit,
 * an unknown order id and an offline service. ZhangDanMingXiActivity's filter values are set
 * through static setters, so they are cleared before each test to keep one test's filter out of
 * the next.
 */
package com.zalletra.miandian.mycenter.mybill;

import static com.zalletra.miandian.Screens.rowText;
import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowDialog;

/** Job L3: the partner's bill over a date range, one day's bills with a filter, one order. */
@RunWith(RobolectricTestRunner.class)
public class MyBillTest {

    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
        ZhangDanMingXiActivity.setOrder(null);
        ZhangDanMingXiActivity.setType(null);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns -1 when the list view is absent or has no adapter yet, so a screen whose load never
     * finished is told apart from one that loaded an empty list (0).
     */
    private static int count(Activity screen, int list) {
        ListView view = screen.findViewById(list);
        return view == null || view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    /** The bill screen after its first load, queried again over start..end. */
    private static WoDeZhangDanActivity bill(String start, String end) throws Exception {
        WoDeZhangDanActivity bill = Robolectric.buildActivity(WoDeZhangDanActivity.class).setup().get();
        // Waits for the screen's own first load to finish, so the query started by the click below
        // is the one the caller then observes.
        waitFor(() -> count(bill, R.id.wodezhangdan_list) > 0);
        ((TextView) bill.findViewById(R.id.starttime)).setText(start);
        ((TextView) bill.findViewById(R.id.endttime)).setText(end);
        // The click on the query button is what reads the two date fields; the caller waits for
        // the answer itself.
        bill.findViewById(R.id.wodezhangdan_sai).performClick();
        return bill;
    }

    @Test
    public void L3_billByDayThenOneDaysBillsFilteredThenOneOrder() throws Exception {
        WoDeZhangDanActivity bill = bill("2026-12-10", "2026-12-12");
        // The range counts both end days, so three day rows are expected; the total and the row
        // count are waited for together.
        waitFor(() -> "70.84".equals(text(bill, R.id.ddrz)) && count(bill, R.id.wodezhangdan_list) == 3);
        assertEquals("0.00", text(bill, R.id.ljtk));
        assertEquals("70.84", text(bill, R.id.ljsy));
        ListView days = bill.findViewById(R.id.wodezhangdan_list);
        assertEquals("2026-12-10", rowText(days, 0, R.id.wodezhangdan_list_rq0));
        assertEquals("35.64", rowText(days, 0, R.id.list_ddrz));

        // A null view at position 0 is enough to reach the list's item click listener; the intent
        // it starts is then fed to the details screen.
        days.performItemClick(null, 0, 0);
        ZhangDanMingXiActivity details = Robolectric.buildActivity(ZhangDanMingXiActivity.class,
                shadowOf(bill).getNextStartedActivity()).setup().get();
        waitFor(() -> count(details, R.id.zdmx_list) == 2);
        details.findViewById(R.id.zdmx_shaixuan).performClick();
        Intent filter = shadowOf(details).getNextStartedActivity();
        ZhangDanMingXiSaiXuanActivity screen = Robolectric.buildActivity(ZhangDanMingXiSaiXuanActivity.class, filter).setup().get();
        screen.findViewById(R.id.rl).performClick();
        // Picks the fourth entry of the type dialog's list, and the main looper is idled so the
        // choice is applied before confirming.
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(3);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.ddmxsx_qd).performClick();
        // The filter screen's result is delivered as cancelled with no data, yet the details
        // reload to one row, so the reload does not depend on the result's code or data.
        shadowOf(details).receiveResult(filter, Activity.RESULT_CANCELED, null);
        waitFor(() -> count(details, R.id.zdmx_list) == 1);
        ListView bills = details.findViewById(R.id.zdmx_list);
        assertEquals("平台抽成", rowText(bills, 0, R.id.lx));
        assertEquals("-3.96", rowText(bills, 0, R.id.je));

        bills.performItemClick(null, 0, 0);
        DingDanXQActivity order = Robolectric.buildActivity(DingDanXQActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        waitFor(() -> "MD202612100001".equals(text(order, R.id.dingdanxiangqingy_ddh)));
        assertEquals("99.00", text(order, R.id.mengdianxingxiy_sfje));
        assertEquals("35.64", text(order, R.id.dingdanxiangqingy_wdsy));
        assertEquals("望京火锅店", text(order, R.id.dingdanxiangqingy_mdmc));
    }

    @Test
    public void L3_aRangeOverThirtyOneDaysIsNotQueried() throws Exception {
        WoDeZhangDanActivity bill = bill("2026-10-01", "2026-12-12");
        assertEquals("时间区间不能大于31天", Screens.toast());
        // The over-long range is refused before any request, so the list keeps the eight rows of
        // its first load.
        assertEquals(8, count(bill, R.id.wodezhangdan_list));
    }

    @Test
    public void L3_anUnknownOrderIsRefused() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("orderId", "99");
        // The order screen reads its id from a Bundle stored under the extra "result".
        DingDanXQActivity order = Robolectric.buildActivity(DingDanXQActivity.class, new Intent().putExtra("result", bundle)).setup().get();
        assertEquals("记录不存在: 99", Screens.toast());
        assertEquals("", text(order, R.id.dingdanxiangqingy_ddh));
    }

    @Test
    public void L3_failedRequestShowsTheRetryToast() throws Exception {
        service.offline(true);
        Bundle bundle = new Bundle();
        bundle.putString("time", "2026-12-10");
        ZhangDanMingXiActivity details = Robolectric.buildActivity(ZhangDanMingXiActivity.class, new Intent().putExtra("result", bundle)).setup().get();
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());
        // With the service offline no adapter is ever set, so count reports -1 rather than 0.
        assertEquals(-1, count(details, R.id.zdmx_list));
    }
}

/*
 * Drives the income statistics screen, its two filter screens and its detail screens through
 * Robolectric, against records seeded in the service. ShouYiTongJiActivity keeps its filter
 * choices in static fields, so start clears all twelve before each test, and the filters return
 * only a result code. today() adds an order and a matching bill dated today. history() switches to
 * the history tab and queries a fixed December range, and filter() runs a filter screen and feeds
 * its result back. The detail screens are opened either from a row or from a hand-built intent.
 */
package com.zalletra.miandian.mycenter.incomestatistics;

import static com.zalletra.miandian.Screens.rowText;
import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.mycenter.mybill.DingDanXQActivity;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

/** Jobs L1–L2: income statistics today and over a range, for own stores and subordinates; their details. */
@RunWith(RobolectricTestRunner.class)
public class IncomeStatisticsTest {

    /**
     * Taken from the system clock once, when the class loads; today() stamps orders with it so
     * they count in today's figures.
     */
    private static final String TODAY = LocalDate.now().toString();

    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
        // Static fields live for the whole JVM, so a filter set by one test would otherwise shape
        // the next test's lists.
        ShouYiTongJiActivity.setStoreId(null);
        ShouYiTongJiActivity.setStoreName(null);
        ShouYiTongJiActivity.setWhether(null);
        ShouYiTongJiActivity.setRefund(null);
        ShouYiTongJiActivity.setSort(null);
        ShouYiTongJiActivity.setSortied(null);
        ShouYiTongJiActivity.setCooper(null);
        ShouYiTongJiActivity.setCooperId(null);
        ShouYiTongJiActivity.setWhethert(null);
        ShouYiTongJiActivity.setRefundt(null);
        ShouYiTongJiActivity.setSortt(null);
        ShouYiTongJiActivity.setSortiedt(null);
    }

    /** A copy of order 1 placed today in the store of the partner, with the signed-in partner's share of it. */
    private JSONObject today(String id, String storeId, String partnerId, String money, String share) {
        // The copy keeps every field of order 1; the following puts override only id, order
        // number, store, partner, money and creation time.
        JSONObject order = (JSONObject) service.records().find("orders", "id", "1").clone();
        order.put("id", id);
        order.put("orderNum", "DD" + id);
        order.put("storeId", storeId);
        order.put("partnerId", partnerId);
        order.put("money", money);
        order.put("createTime", TODAY + " 08:00:00");
        service.records().table("orders").add(order);
        // Each order gets one bill for partner "1", whose id is "1" followed by the order id; for
        // example, order 101 gives bill 1101. The paging test clones that bill.
        JSONObject bill = new JSONObject();
        bill.put("id", "1" + id);
        bill.put("partnerId", "1");
        bill.put("orderId", id);
        bill.put("incomeType", "1");
        bill.put("shareMoney", share);
        bill.put("shareTime", TODAY + " 08:00:00");
        service.records().table("bills").add(bill);
        // Returned so callers can put refundAmount on the order after it is already in the table,
        // as both today-based tests do for order 102.
        return order;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int count(Activity screen, int list) {
        ListView view = screen.findViewById(list);
        // Returns -1 while the list or its adapter is missing, so waits can compare counts without
        // null checks.
        return view == null || view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    /** Picks a date in the date field's picker. */
    private static void date(Activity screen, int field, int year, int month, int day) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Callers pass a 1-based month; the picker takes a 0-based one, so 12 becomes 11.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the date listener update the field before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses an option of the filter's picker row. */
    private static void option(Activity filter, int row, int index) {
        filter.findViewById(row).performClick();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view holds a layout whose first child holds the NumberPicker
        // columns. Setting column 0 to index chooses that option before confirming.
        ViewGroup columns = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((NumberPicker) columns.getChildAt(0)).setValue(index);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the filter the "filter" button opens, as its result comes back. */
    private static void filter(ShouYiTongJiActivity screen, Class<? extends Activity> kind, int row, int index) {
        screen.findViewById(R.id.shouyitongji_shaixuan).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Fails when the filter button opens a different filter screen than the test expects.
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        Activity filter = Robolectric.buildActivity(kind, intent).setup().get();
        option(filter, row, index);
        filter.findViewById(R.id.sytj_qd).performClick();
        // Only the result code is passed back, with no data. The choice reaches the statistics
        // screen through its static fields, which the L1 tests read with getRefundt and getSort.
        shadowOf(screen).receiveResult(intent, shadowOf(filter).getResultCode(), null);
    }

    private static ListAdapter adapter(Activity screen, int list) {
        return ((ListView) screen.findViewById(list)).getAdapter();
    }

    /** The screen on its history tab, queried over 2026-12-01 to 2026-12-12. */
    private ShouYiTongJiActivity history() throws Exception {
        ShouYiTongJiActivity screen = Robolectric.buildActivity(ShouYiTongJiActivity.class).setup().get();
        screen.findViewById(R.id.shouyitongji_title1).performClick();
        // The default history load must show three rows in both lists first; those adapters are
        // then kept for comparison.
        waitFor(() -> count(screen, R.id.list_lswd) == 3 && count(screen, R.id.list_lsxj) == 3);
        ListAdapter stores = adapter(screen, R.id.list_lswd);
        ListAdapter partners = adapter(screen, R.id.list_lsxj);
        date(screen, R.id.lstimeo, 2026, 12, 1);
        date(screen, R.id.lstimet, 2026, 12, 12);
        // The query counts as answered only when the total reads 71.74 and both lists have new
        // adapters. The total is own income 70.84 plus the subordinates' 0.90, as L1 asserts.
        screen.findViewById(R.id.lssy_button).performClick();
        waitFor(() -> "71.74".equals(text(screen, R.id.lssy))
                && adapter(screen, R.id.list_lswd) != stores && adapter(screen, R.id.list_lsxj) != partners);
        return screen;
    }

    /** The list of the detail screen's page of this kind. */
    private static ListView page(ShouYiXiangQingActivity detail, Class<?> kind) {
        // The fragments of the two pages are created asynchronously, so this returns null until a
        // fragment of the kind exists and has a view.
        for (androidx.fragment.app.Fragment page : detail.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(page) && page.getView() != null) {
                return page.getView().findViewById(R.id.list);
            }
        }
        return null;
    }

    private static int rows(ListView list) {
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void L1_todaysFiguresForOwnStoresAndSubordinatesWithTheirFilter() throws Exception {
        // Order 101 is in own store 1, with a 4.00 share of 10.00. Order 102 is in store 5 of
        // partner 3, with a 0.50 share and a 1.00 refund. Today's total of 4.50 is 4.00 own plus
        // 0.50 from subordinates, over 2 orders.
        today("101", "1", "1", "10.00", "4.00");
        today("102", "5", "3", "5.00", "0.50").put("refundAmount", "1.00");
        ShouYiTongJiActivity screen = Robolectric.buildActivity(ShouYiTongJiActivity.class).setup().get();
        waitFor(() -> "4.50".equals(text(screen, R.id.jrsy)) && count(screen, R.id.list_jrwd) == 3 && count(screen, R.id.list_jrxj) == 3);
        assertEquals("2", text(screen, R.id.jrddl));
        assertEquals("4.00", text(screen, R.id.jrzysy));
        assertEquals("0.50", text(screen, R.id.jrxjgx));
        ListView stores = screen.findViewById(R.id.list_jrwd);
        assertEquals("望京火锅店", rowText(stores, 0, R.id.title));
        assertEquals("4.00", rowText(stores, 0, R.id.t8));
        assertEquals("10.00", rowText(stores, 0, R.id.t5));
        ListView partners = screen.findViewById(R.id.list_jrxj);
        assertEquals("孙立新", rowText(partners, 0, R.id.title));
        assertEquals("0.50", rowText(partners, 0, R.id.t8));
        // The refund put on order 102 marks that subordinate's row.
        assertEquals("有退款", rowText(partners, 0, R.id.t16));

        // Switch to the subordinate tab, so the filter button opens the subordinate filter.
        screen.findViewById(R.id.jrsy_title1).performClick();
        filter(screen, ShouYiSaiXuanTowActivity.class, R.id.r2, 1);
        // Option 1 of row r2 sets the static refundt to "1". That leaves one subordinate row,
        // while the store list keeps its three rows.
        waitFor(() -> count(screen, R.id.list_jrxj) == 1);
        assertEquals("1", ShouYiTongJiActivity.getRefundt());
        assertEquals(3, count(screen, R.id.list_jrwd));
    }

    @Test
    public void L1_historyOverTheChosenDatesWithTheStoreFilter() throws Exception {
        ShouYiTongJiActivity screen = history();
        // Figures over 1 to 12 December: four orders, 70.84 own income and 0.90 from subordinates.
        assertEquals("4", text(screen, R.id.lsddl));
        assertEquals("70.84", text(screen, R.id.lszysy));
        assertEquals("0.90", text(screen, R.id.lsxjgx));
        ListView stores = screen.findViewById(R.id.list_lswd);
        assertEquals("70.84", rowText(stores, 0, R.id.t8));
        assertEquals("187.00", rowText(stores, 0, R.id.t5));
        assertEquals("99订单", rowText(stores, 0, R.id.t17));
        assertEquals("0.90", rowText(screen.findViewById(R.id.list_lsxj), 0, R.id.t8));

        // Option 2 of row r4 sets the sort to turnover ascending, which reorders the three store
        // rows.
        filter(screen, ShouYiSaiXuanActivity.class, R.id.r4, 2);
        waitFor(() -> "西单咖啡馆".equals(rowText(screen.findViewById(R.id.list_lswd), 0, R.id.title)));
        assertEquals("营业额升序", ShouYiTongJiActivity.getSort());
        assertEquals("中关村网吧", rowText(screen.findViewById(R.id.list_lswd), 1, R.id.title));
        assertEquals("望京火锅店", rowText(screen.findViewById(R.id.list_lswd), 2, R.id.title));
    }

    @Test
    public void L1_aRangeOverThirtyOneDaysIsNotQueried() throws Exception {
        ShouYiTongJiActivity screen = history();
        // Moving the start to 1 October makes the range 1 October to 12 December, well over 31
        // days.
        date(screen, R.id.lstimeo, 2026, 10, 1);
        screen.findViewById(R.id.lssy_button).performClick();
        assertEquals("时间区间不能大于31天", Screens.toast());
        // 300 ms of posted work runs, and the total still shows the earlier 71.74, so the refused
        // range changed nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("71.74", text(screen, R.id.lssy));
    }

    @Test
    public void L1_failedRequestShowsTheRetryToast() throws Exception {
        service.offline(true);
        ShouYiTongJiActivity screen = Robolectric.buildActivity(ShouYiTongJiActivity.class).setup().get();
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());
        // Offline, today's total stays empty.
        assertEquals("", text(screen, R.id.jrsy));
    }

    @Test
    public void L2_aStoresOrdersAndRecordsThenOneOrder() throws Exception {
        ShouYiTongJiActivity screen = history();
        ((ListView) screen.findViewById(R.id.list_lswd)).performItemClick(null, 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        ShouYiXiangQingActivity detail = Robolectric.buildActivity(ShouYiXiangQingActivity.class, next).setup().get();
        // The order page has two rows and the records page has three; both load asynchronously in
        // their own fragments.
        waitFor(() -> rows(page(detail, Fragment_mingxi.class)) == 2 && rows(page(detail, Fragment_gxszjl.class)) == 3);
        ListView orders = page(detail, Fragment_mingxi.class);
        assertEquals("MD202612120001", rowText(orders, 0, R.id.title));
        assertEquals("88.00", rowText(orders, 0, R.id.t2));
        assertEquals("微信", rowText(orders, 0, R.id.zhifu));
        ListView bills = page(detail, Fragment_gxszjl.class);
        assertEquals("收益", rowText(bills, 0, R.id.gx));
        assertEquals("35.20", rowText(bills, 0, R.id.je));

        // Order row 1 opens the order detail screen, with orderId 4 in its "result" bundle.
        orders.performItemClick(null, 1, 1);
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(DingDanXQActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("4", order.getBundleExtra("result").getString("orderId"));
    }

    @Test
    public void L2_todaysDataDetailsOfOwnStoresAndSubordinates() throws Exception {
        today("101", "1", "1", "10.00", "4.00");
        today("102", "5", "3", "5.00", "0.50").put("refundAmount", "1.00");
        ShouYiTongJiActivity screen = Robolectric.buildActivity(ShouYiTongJiActivity.class).setup().get();
        screen.findViewById(R.id.jrsy_r1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        ShouYiShujuXQActivity details = Robolectric.buildActivity(ShouYiShujuXQActivity.class, next).setup().get();
        waitFor(() -> "1(笔)".equals(text(details, R.id.t1)));
        assertEquals("10.00(元)", text(details, R.id.t2));
        assertEquals("4.00(元)", text(details, R.id.t3));
        assertEquals("0(笔)", text(details, R.id.t4));
        assertEquals("5.00(元)", text(details, R.id.t12));
        assertEquals("0.50(元)", text(details, R.id.t13));
        assertEquals("1(笔)", text(details, R.id.t14));
        assertEquals("1.00(元)", text(details, R.id.t15));
    }

    @Test
    public void L2_recordsLoadPageByPageUpToTheTotal() throws Exception {
        today("101", "1", "1", "10.00", "4.00");
        // Fifteen copies of bill 1101, with ids 2000 to 2014, join the bill made for order 101.
        // Each copy carries the same 4.00 share.
        for (int i = 0; i < 15; i++) {
            JSONObject bill = (JSONObject) service.records().find("bills", "id", "1101").clone();
            bill.put("id", String.valueOf(2000 + i));
            service.records().table("bills").add(bill);
        }
        // Opened directly with store 1 and partner 1, as a row of today's list would open it.
        ShouYiXiangQingActivity detail = Robolectric.buildActivity(ShouYiXiangQingActivity.class, intent("1", "1")).setup().get();
        // The first page shows 15 records.
        waitFor(() -> rows(page(detail, Fragment_gxszjl.class)) == 15);
        // The record list sits directly inside the SmartRefreshLayout that pages it.
        SmartRefreshLayout refresh = (SmartRefreshLayout) page(detail, Fragment_gxszjl.class).getParent();
        refresh.autoLoadMore();
        waitFor(() -> {
            // The layout's loading runs on the main looper's clock, so each poll advances it 100
            // ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows(page(detail, Fragment_gxszjl.class)) == 16;
        });
        // The 16th row also shows +4.00, because every one of these bills has a 4.00 share.
        assertEquals("+4.00", rowText(page(detail, Fragment_gxszjl.class), 15, R.id.je));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The layout must be back in RefreshState.None before it is asked to load again.
            return refresh.getState() == RefreshState.None;
        });
        refresh.autoLoadMore();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A further load past the total brings the no-more-data toast.
            return "没有更多数据".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void L1_L2_answersAfterTheScreensAreLeft() throws Exception {
        // Both screens go through Screens' leave-before-answers check; the detail screen gets the
        // same store 1 and partner 1 intent as the paging test.
        Screens.leaveBeforeTheAnswers(service, ShouYiTongJiActivity.class, null);
        Screens.leaveBeforeTheAnswers(service, ShouYiXiangQingActivity.class, intent("1", "1"));
    }

    /** What a row of today's list hands the detail screen. */
    private static Intent intent(String storeId, String partnerId) {
        // The detail screens read these values from a bundle under "result"; day is set to 0
        // alongside the store and partner ids.
        Bundle bundle = new Bundle();
        bundle.putString("storeId", storeId);
        bundle.putString("partnerId", partnerId);
        bundle.putInt("day", 0);
        return new Intent().putExtra("result", bundle);
    }

    @Test
    public void L2_anUnknownStoreIsRefused() throws Exception {
        Robolectric.buildActivity(ShouYiXiangQingActivity.class, intent("99", "1")).setup();
        // An unknown store id gets the service's not-found message as a toast.
        assertEquals("记录不存在: 99", Screens.toast());
    }
}

package com.zalletra.miandian.mystore;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.assetsadministration.SheBeiXinXiActivity;
import com.zalletra.miandian.myorder.XianDingDanActivity;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

/** Job E3: a store's devices and lines with their income, 15 a page; a line opens its orders. */
@RunWith(RobolectricTestRunner.class)
public class MenDianXiangQingActivityTest {

    /**
     * Shared by start() and order(), so seeded orders land in the same service that the screen
     * under test queries.
     */
    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        // The screen loads data for the signed-in account, so every test begins signed in as
        // account "1".
        Screens.signIn(service, "1");
    }

    /**
     * Packs the extras the way the store list does, as a Bundle under the "result" key. setup()
     * drives the activity through create, start and resume before it is returned.
     */
    private MenDianXiangQingActivity open(String storeId) {
        Bundle bundle = new Bundle();
        bundle.putString("SHOPID", storeId);
        bundle.putString("merchantID", "2");
        return Robolectric.buildActivity(MenDianXiangQingActivity.class, new Intent().putExtra("result", bundle)).setup().get();
    }

    /** An order of a device (key deviceId) or a charging line (lineId) of store 2. */
    private void order(String key, String unitId, LocalDate day, String money) {
        // Each call adds one row to the "orders" table. For example, order("deviceId", "3", today,
        // "4.50") becomes an order of device 3 in store 2, worth 4.50.
        JSONObject order = new JSONObject();
        order.put(key, unitId);
        order.put("storeId", "2");
        order.put("partnerId", "1");
        order.put("money", money);
        // LocalDate prints as year-month-day, so the value reads as that day followed by a
        // 09:30:00 time.
        order.put("createTime", day + " 09:30:00");
        service.records().table("orders").add(order);
    }

    /**
     * Relies on the fragment manager listing the pages in tab order. Call it only after both
     * fragments are attached, or get(index) throws.
     */
    private static View page(MenDianXiangQingActivity detail, int index) {
        List<Fragment> pages = detail.getSupportFragmentManager().getFragments();
        return pages.get(index).getView();
    }

    private static String text(View page, int id) {
        // The cast throws ClassCastException if the id is not a TextView.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void E3_devicesAndLinesWithTheirIncome() throws Exception {
        // The device order is dated today and the line order the day before. The test expects 4.50
        // on the devices page's figure and 2.00 on the lines page's figure.
        order("deviceId", "3", LocalDate.now(), "4.50");
        order("lineId", "102", LocalDate.now().minusDays(1), "2.00");
        MenDianXiangQingActivity detail = open("2");
        // page() indexes the fragment list, so this waits until both pages are attached.
        waitFor(() -> detail.getSupportFragmentManager().getFragments().size() == 2);
        View devices = page(detail, 0);
        View lines = page(detail, 1);
        ListView deviceList = devices.findViewById(R.id.chongdianshebei_list);
        ListView lineList = lines.findViewById(R.id.chongdianxian_list);
        // The two pages load independently. Waiting on the lines page's text as well keeps the
        // income assertions from reading it while still empty.
        waitFor(() -> deviceList.getAdapter() != null && lineList.getAdapter() != null && text(lines, R.id.zrsy).length() > 0);
        assertEquals("4.50", text(devices, R.id.jrsy));
        assertEquals(List.of("PB0003"), MyMenDianActivityTest.column(deviceList, R.id.cdsb_bh));
        assertEquals(List.of("在线"), MyMenDianActivityTest.column(deviceList, R.id.cdsb_zt));
        assertEquals(List.of("4.50"), MyMenDianActivityTest.column(deviceList, R.id.cdsb_jrsy));
        assertEquals("2.00", text(lines, R.id.zrsy));
        assertEquals(List.of("LX0102", "LX0103"), MyMenDianActivityTest.column(lineList, R.id.sn));

        lineList.performItemClick(null, 0, 0);
        // getNextStartedActivity removes the intent it returns. The later call therefore sees only
        // the device screen's intent.
        Intent orders = shadowOf(detail).getNextStartedActivity();
        assertEquals(XianDingDanActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("102", orders.getBundleExtra("result").getString("DEVID"));
        deviceList.performItemClick(null, 0, 0);
        Intent device = shadowOf(detail).getNextStartedActivity();
        assertEquals(SheBeiXinXiActivity.class.getName(), device.getComponent().getClassName());
        assertEquals("3", device.getBundleExtra("result").getString("DEVID"));
    }

    @Test
    public void E3_theTabsAreRestoredWhenTheSystemRecreatesTheScreen() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("SHOPID", "2");
        bundle.putString("merchantID", "2");
        MenDianXiangQingActivity detail = Robolectric.buildActivity(MenDianXiangQingActivity.class,
                new Intent().putExtra("result", bundle)).setup().recreate().get();
        ListView deviceList = page(detail, 0).findViewById(R.id.chongdianshebei_list);
        ListView lineList = page(detail, 1).findViewById(R.id.chongdianxian_list);
        waitFor(() -> deviceList.getAdapter() != null && lineList.getAdapter() != null);
        assertEquals(List.of("LX0102", "LX0103"), MyMenDianActivityTest.column(lineList, R.id.sn));
    }

    @Test
    public void E3_answersAfterTheScreenIsLeft() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("SHOPID", "2");
        bundle.putString("merchantID", "2");
        // Uses the same bundle shape as open(), so the leave-early check runs against a normally
        // started screen.
        Screens.leaveBeforeTheAnswers(service, MenDianXiangQingActivity.class, new Intent().putExtra("result", bundle));
    }

    @Test
    public void E3_fifteenLinesAPageThenMore() throws Exception {
        // 31 lines in store 3 give pages of 15, 15 and 1. The adapter count should go 15 after
        // opening, 30 after the first load-more and 31 after the second.
        for (int i = 0; i < 31; i++) {
            JSONObject line = new JSONObject();
            line.put("id", String.valueOf(200 + i));
            line.put("sn", "LX9" + i);
            line.put("storeId", "3");
            line.put("devType", "三合一充电线");
            line.put("createTime", "2026-12-01 10:00:00");
            service.records().table("lines").add(line);
        }
        MenDianXiangQingActivity detail = open("3");
        waitFor(() -> detail.getSupportFragmentManager().getFragments().size() == 2);
        View lines = page(detail, 1);
        ListView lineList = lines.findViewById(R.id.chongdianxian_list);
        waitFor(() -> lineList.getAdapter() != null);
        assertEquals(15, lineList.getAdapter().getCount());
        ((RefreshLayout) lines.findViewById(R.id.chongdianxian_smartRefreshLayout)).autoLoadMore();
        // Advancing the main looper by two seconds lets the delayed steps of the load-more run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> lineList.getAdapter().getCount() == 30);
        RefreshLayout refresh = lines.findViewById(R.id.chongdianxian_smartRefreshLayout);
        // Each poll advances the clock 100 ms until the layout is back in RefreshState.None, so
        // the second autoLoadMore starts from an idle layout.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return refresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None;
        });
        refresh.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> lineList.getAdapter().getCount() == 31);
    }

    @Test
    public void E3_aFailedListShowsTheMessage() throws Exception {
        // With the service offline every request fails. The test then waits for the screen's
        // network-failure toast.
        service.offline(true);
        open("2");
        waitFor(() -> "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}

/*
 * Exercises the order screens: the lists of orders in use and finished, with a filter and
 * load-more, the two order detail screens with their force-end and refund applications, and one
 * charging line's orders reached from a store. Before each test the service is signed in as user
 * "1" and the order list's eight static filter values are cleared, since they are held on the
 * class rather than on one screen. Records are added with copies() or read back with application()
 * to check what the service stored after an action. Paging tests advance the main looper in small
 * steps inside waitFor so the refresh layout's timed work can run.
 */
package com.zalletra.miandian.myorder;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.mystore.MenDianXiangQingActivity;
import com.zalletra.miandian.mystore.MyMenDianActivity;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Jobs H1–H4: my orders with a filter, the two order details with force-end and refund, a device's orders. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderTest {

    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
        WoDeDingDanActivity.setType(null);
        WoDeDingDanActivity.setStoreId(null);
        WoDeDingDanActivity.setStoreName(null);
        WoDeDingDanActivity.setIsActive(null);
        WoDeDingDanActivity.setStart(null);
        WoDeDingDanActivity.setEnd(null);
        WoDeDingDanActivity.setOrderNum(null);
        WoDeDingDanActivity.setDevSN(null);
    }

    /**
     * -1 marks a list that is missing or has no adapter, so a load that never finished is told
     * apart from one that loaded nothing (0).
     */
    private static int count(Activity screen, int list) {
        ListView view = screen.findViewById(list);
        return view == null || view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    /**
     * Adapter rows are maps keyed by short field names such as "bh" and "zt"; the cast is
     * unchecked because the adapter hands items back as Object.
     */
    @SuppressWarnings("unchecked")
    private static Object cell(Activity screen, int list, int row, String key) {
        return ((Map<String, Object>) ((ListView) screen.findViewById(list)).getAdapter().getItem(row)).get(key);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Detail screens read the order id from a Bundle under the extra "result", the same shape the
     * order list puts into the intents it starts.
     */
    private static <T extends Activity> T detail(Class<T> screen, String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        return Robolectric.buildActivity(screen, new Intent().putExtra("result", bundle)).setup().get();
    }

    /**
     * Returns the last application of the given kind, the one the action under test has just
     * added, or null when there is none.
     */
    private static JSONObject application(ServiceStandIn service, String kind) {
        List<JSONObject> found = service.records().where("applications", a -> kind.equals(a.getString("kind")));
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Adds copies of an order (ids from 101, numbered DD...11 on) rented one minute apart from the given hour. */
    private void copies(String orderId, int n, String hour) {
        // With n 15 and hour "...10:", i 1 gives id "101" and time "...10:11:00" and i 15 gives id
        // "115" and "...10:25:00"; minutes stay valid only while n is at most 49.
        for (int i = 1; i <= n; i++) {
            // Each copy keeps every field of the source order except id, order number and time, so
            // it lands in the same list as the source.
            JSONObject order = (JSONObject) service.records().find("orders", "id", orderId).clone();
            order.put("id", String.valueOf(100 + i));
            order.put("orderNum", "DD20261100" + (10 + i));
            order.put("createTime", hour + (10 + i) + ":00");
            service.records().table("orders").add(order);
        }
    }

    @Test
    public void H1_inUseAndFinishedOrdersUnderTheFilter() throws Exception {
        WoDeDingDanActivity orders = Robolectric.buildActivity(WoDeDingDanActivity.class).setup().get();
        // The stored orders give one in use and five finished.
        waitFor(() -> count(orders, R.id.dingdanj_list) == 1 && count(orders, R.id.dingdany_list) == 5);
        assertEquals("DD202612010002", cell(orders, R.id.dingdanj_list, 0, "bh"));
        assertEquals("支付宝", cell(orders, R.id.dingdanj_list, 0, "zt"));
        assertEquals("望京火锅店", cell(orders, R.id.dingdany_list, 0, "name"));
        assertEquals("已支付", cell(orders, R.id.dingdany_list, 0, "zt"));

        orders.findViewById(R.id.wodedingdan_saixuan).performClick();
        Intent filter = shadowOf(orders).getNextStartedActivity();
        DingDanSaiXuanActivity screen = Robolectric.buildActivity(DingDanSaiXuanActivity.class, filter).setup().get();
        screen.findViewById(R.id.ddtype).performClick();
        // Item 0 of the type dialog is chosen and an order number prefix is typed; confirming
        // closes the filter screen.
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        ((EditText) screen.findViewById(R.id.ddh)).setText("DD2026");
        screen.findViewById(R.id.dingdansaixuan_qd).performClick();
        assertTrue(screen.isFinishing());
        // The filter is answered as cancelled with no data, yet both lists change, so the reload
        // does not depend on the result's code or data.
        shadowOf(orders).receiveResult(filter, Activity.RESULT_CANCELED, null);
        waitFor(() -> count(orders, R.id.dingdanj_list) >= 0 && count(orders, R.id.dingdany_list) >= 0);
        // Under the filter nothing in use matches and one finished order does.
        assertEquals(0, count(orders, R.id.dingdanj_list));
        assertEquals(1, count(orders, R.id.dingdany_list));
        assertEquals("DD202611020001", cell(orders, R.id.dingdany_list, 0, "bh"));
    }

    @Test
    public void H1_loadMoreThenOpenARowOfTheFirstPage() throws Exception {
        // Order 2 plus 15 copies makes 16 orders in use; the first page holds 15, and load-more
        // brings the 16th.
        copies("2", 15, "2026-12-02 10:");
        WoDeDingDanActivity orders = Robolectric.buildActivity(WoDeDingDanActivity.class).setup().get();
        waitFor(() -> count(orders, R.id.dingdanj_list) == 15);
        ((RefreshLayout) orders.findViewById(R.id.ddj_smartRefreshLayout)).autoLoadMore();
        waitFor(() -> {
            // Each poll advances the main looper 100 ms so the refresh layout's delayed callbacks
            // and the loaded page are handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return count(orders, R.id.dingdanj_list) == 16;
        });
        ((ListView) orders.findViewById(R.id.dingdanj_list)).performItemClick(null, 3, 3);
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(DingDanXiangQingJActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("112", next.getBundleExtra("result").getString("orderId"));
    }

    @Test
    public void H1_failedRequestShowsTheRetryToast() throws Exception {
        service.offline(true);
        WoDeDingDanActivity orders = Robolectric.buildActivity(WoDeDingDanActivity.class).setup().get();
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());
        assertEquals(-1, count(orders, R.id.dingdanj_list));
    }

    @Test
    public void H1_answersAfterTheScreenIsLeft() throws Exception {
        Screens.leaveBeforeTheAnswers(service, WoDeDingDanActivity.class, null);
    }

    @Test
    public void H2_forceEndsAnOrderInUseWithAReason() throws Exception {
        DingDanXiangQingJActivity screen = detail(DingDanXiangQingJActivity.class, "2");
        // Order 2 is the unpaid order that the list shows as in use.
        waitFor(() -> "未支付".equals(text(screen, R.id.mengdianxingxiy_ddzt)));
        assertEquals("DD202612010002", text(screen, R.id.dingdanxiangqingy_ddh));
        assertEquals("中关村网吧", text(screen, R.id.dingdanxiangqingy_mdmc));
        assertEquals("PB0003", text(screen, R.id.dingdanxiangqingy_sbbh));

        screen.findViewById(R.id.dingdanxiangqing_qzjs).performClick();
        // The force-end dialog is the latest shown dialog; its reason field and confirm button are
        // looked up inside it.
        Dialog end = ShadowDialog.getLatestDialog();
        ((EditText) end.findViewById(R.id.yunyin)).setText("用户忘记归还");
        end.findViewById(R.id.queding).performClick();
        waitFor(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog closes only after a successful application.
        assertTrue(!end.isShowing());
        // Ending sets the order's state to "1" and records an "orderEnd" application whose
        // "usedId" is the order id.
        assertEquals("1", service.records().find("orders", "id", "2").getString("state"));
        JSONObject application = application(service, "orderEnd");
        assertEquals("用户忘记归还", application.getString("reason"));
        assertEquals("2", application.getString("usedId"));

        WoDeDingDanActivity orders = Robolectric.buildActivity(WoDeDingDanActivity.class).setup().get();
        // The ended order moves lists: one in use and five finished become none in use and six
        // finished.
        waitFor(() -> count(orders, R.id.dingdanj_list) == 0 && count(orders, R.id.dingdany_list) == 6);
    }

    @Test
    public void H2_aFinishedOrderCannotBeEndedAgain() throws Exception {
        // Counting applications first lets the test prove the refused request added none.
        int before = service.records().table("applications").size();
        DingDanXiangQingJActivity screen = detail(DingDanXiangQingJActivity.class, "1");
        waitFor(() -> "支付成功".equals(text(screen, R.id.mengdianxingxiy_ddzt)));
        screen.findViewById(R.id.dingdanxiangqing_qzjs).performClick();
        Dialog end = ShadowDialog.getLatestDialog();
        end.findViewById(R.id.queding).performClick();
        // Order 1 is already finished, so the end is refused with a toast, and the dialog stays
        // open.
        waitFor(() -> "订单已结束".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(end.isShowing());
        assertEquals(before, service.records().table("applications").size());
    }

    @Test
    public void H3_appliesForARefundOfAFinishedOrder() throws Exception {
        DingDanXiangQingYActivity screen = detail(DingDanXiangQingYActivity.class, "1");
        waitFor(() -> "支付成功".equals(text(screen, R.id.mengdianxingxiy_ddzt)));
        assertEquals("3.00", text(screen, R.id.mengdianxingxiy_sfje));
        assertEquals("2时30分30秒", text(screen, R.id.dingdanxiangqingy_zjsc));
        assertEquals("望京火锅店", text(screen, R.id.dingdanxiangqingy_gmdmc));

        screen.findViewById(R.id.dingdanxiangqing_tksq).performClick();
        Dialog refund = ShadowDialog.getLatestDialog();
        ((EditText) refund.findViewById(R.id.jine)).setText("2.00");
        ((EditText) refund.findViewById(R.id.yunyin)).setText("充电宝无法充电");
        // A refund of 2.00 against 3.00 paid is within bounds and is stored with the store's name
        // and audit status "1".
        refund.findViewById(R.id.queding).performClick();
        waitFor(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject application = application(service, "refund");
        assertEquals("2.00", application.getString("price"));
        assertEquals("充电宝无法充电", application.getString("reason"));
        assertEquals("望京火锅店", application.getString("storeName"));
        assertEquals("1", application.getString("auditStatus"));
    }

    @Test
    public void H3_emptyOrExcessiveAmountIsRefused() throws Exception {
        int before = service.records().table("applications").size();
        DingDanXiangQingYActivity screen = detail(DingDanXiangQingYActivity.class, "1");
        screen.findViewById(R.id.dingdanxiangqing_tksq).performClick();
        Dialog refund = ShadowDialog.getLatestDialog();
        // With the amount empty the dialog refuses at once, so the toast is checked without
        // waiting.
        refund.findViewById(R.id.queding).performClick();
        assertEquals("请输入退款金额", ShadowToast.getTextOfLatestToast());

        ((EditText) refund.findViewById(R.id.jine)).setText("30");
        // 30 exceeds the 3.00 paid, so this refusal is awaited; neither refusal closes the dialog
        // or adds an application.
        refund.findViewById(R.id.queding).performClick();
        waitFor(() -> "退款金额须大于0且不超过实付金额".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(refund.isShowing());
        assertEquals(before, service.records().table("applications").size());
    }

    /** A charging line's orders as the app opens them: my stores → 望京火锅店 → 充电线 → LX0101. */
    private static XianDingDanActivity lineOrders() throws Exception {
        // Starts at row 0 of my stores, opens that store's details and, from its charging lines,
        // row 0.
        MyMenDianActivity stores = Robolectric.buildActivity(MyMenDianActivity.class).setup().get();
        ListView list = stores.findViewById(R.id.mymendian_list);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        MenDianXiangQingActivity store = Robolectric.buildActivity(MenDianXiangQingActivity.class, shadowOf(stores).getNextStartedActivity()).setup().get();
        // The line list lives in the second of the store's two fragments, so its view is looked up
        // only once both are attached.
        waitFor(() -> store.getSupportFragmentManager().getFragments().size() == 2);
        ListView lines = store.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.chongdianxian_list);
        waitFor(() -> lines.getAdapter() != null);
        lines.performItemClick(null, 0, 0);
        return Robolectric.buildActivity(XianDingDanActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
    }

    @Test
    public void H4_aChargingLinesOrdersFromItsStoreRefreshAndLoadMore() throws Exception {
        // The line's two stored orders plus nine copies make eleven: a first page of ten, then one
        // more on load-more.
        copies("6", 9, "2026-11-03 10:");
        XianDingDanActivity screen = lineOrders();
        waitFor(() -> count(screen, R.id.xdd_list) == 10);
        // Row 0 is the ninth copy with the latest time and row 9 a stored order, so rows run
        // newest first.
        assertEquals("DD2026110019", cell(screen, R.id.xdd_list, 0, "bh"));
        assertEquals("已完成", cell(screen, R.id.xdd_list, 0, "zt"));
        assertEquals("XD202610200001", cell(screen, R.id.xdd_list, 9, "bh"));

        RefreshLayout refresh = screen.findViewById(R.id.xdd_smartRefreshLayout);
        refresh.autoLoadMore();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return count(screen, R.id.xdd_list) == 11;
        });
        assertEquals("XD202610120001", cell(screen, R.id.xdd_list, 10, "bh"));

        // Dropping ids above 100 removes the copies, leaving the line's two stored orders for the
        // refresh.
        service.records().table("orders").removeIf(o -> Integer.parseInt(o.getString("id")) > 100);
        // The refresh is asked for only after the layout has settled back to None following the
        // load-more.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return refresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None;
        });
        refresh.autoRefresh();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return count(screen, R.id.xdd_list) == 2;
        });
    }

    @Test
    public void H4_unknownDeviceShowsTheServiceMessage() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("DEVID", "99");
        // The line screen reads the device id from the Bundle key "DEVID"; an id with no record
        // brings the service's message as a toast.
        Robolectric.buildActivity(XianDingDanActivity.class, new Intent().putExtra("result", bundle)).setup();
        assertEquals("记录不存在: 99", Screens.toast());
    }
}

/*
 * Checks that the revenue trend screen plots seeded orders on its three fragment pages, first as
 * money and then, after the view switch, as order counts. start() takes the service from
 * Screens.service() and calls the static ShouYiZouShiTuActivity.setMyView(true), so every test
 * begins with the same view setting however an earlier test left it. order() adds rows to the
 * service's orders table before the activity is built. point() then reads one y value from a
 * fragment's chart, and assertions poll it through waitFor until the answers have been drawn.
 */
package com.zalletra.miandian.revenuechart;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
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

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/** Job J1: the revenue trend's day, week and month charts, of income and of order counts. */
@RunWith(RobolectricTestRunner.class)
public class RevenueChartTest {

    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        ShouYiZouShiTuActivity.setMyView(true);
    }

    /**
     * Appends one order for partner 1 and device 1 at 10:00 on the given day. Its id is 100 plus
     * the table's current size, so after a clear() the ids start at 100 and stay distinct while no
     * rows are removed between calls.
     */
    private void order(String money, String orderType, LocalDate day) {
        List<JSONObject> orders = service.records().table("orders");
        JSONObject order = new JSONObject();
        order.put("id", String.valueOf(100 + orders.size()));
        order.put("partnerId", "1");
        order.put("deviceId", "1");
        order.put("money", money);
        order.put("orderType", orderType);
        order.put("createTime", day + " 10:00:00");
        orders.add(order);
    }

    /**
     * Returns the root view of the first attached fragment that is an instance of kind. A missing
     * page fails the test with an AssertionError naming the class, rather than returning null.
     */
    private static View page(ShouYiZouShiTuActivity screen, Class<? extends Fragment> kind) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(kind.getSimpleName());
    }

    /** The chart's point at x, or -1 while it shows fewer points. */
    private static float point(ShouYiZouShiTuActivity screen, Class<? extends Fragment> kind, int chart, int x) {
        // Only the first line of the chart is read. The -1 result lets waitFor predicates poll
        // before the data arrives, where an out-of-range get would throw instead.
        List<PointValue> points = ((LineChartView) page(screen, kind).findViewById(chart)).getLineChartData().getLines().get(0).getValues();
        return x < points.size() ? points.get(x).getY() : -1;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void J1_chartsOfIncomeByKindThenOfOrderCounts() throws Exception {
        Screens.signIn(service, "1");
        // Clearing the table leaves exactly the three orders below, so every expected total is
        // derived from them alone.
        service.records().table("orders").clear();
        LocalDate today = LocalDate.now();
        // Two orders yesterday (12.50 + 4.00 = 16.50) and one fourteen days back (2.00), each with
        // a different orderType, give each page its own sum.
        order("12.50", "1", today.minusDays(1));
        order("4.00", "3", today.minusDays(1));
        order("2.00", "2", today.minusDays(14));
        ShouYiZouShiTuActivity screen = Robolectric.buildActivity(ShouYiZouShiTuActivity.class).setup().get();

        // Index 6 of the day chart is expected to carry the 16.5 of yesterday's two orders, while
        // index 0 stays 0 because no order falls there.
        waitFor(() -> point(screen, Fragment_syzst_0.class, R.id.tubiao0_line0, 6) == 16.5f);
        assertEquals(0f, point(screen, Fragment_syzst_0.class, R.id.tubiao0_line0, 0), 0);
        // On the second chart, index 5 is expected to hold only the single 2.00 order from
        // fourteen days back.
        assertEquals(2f, point(screen, Fragment_syzst_0.class, R.id.tubiao1_line1, 5), 0);
        // The month chart adds the 2.00 order only when both order days share a calendar month:
        // 12.50 + 4.00 + 2.00 = 18.5, otherwise 16.5.
        float month = today.minusDays(14).getMonth() == today.minusDays(1).getMonth() ? 18.5f : 16.5f;
        assertEquals(month, point(screen, Fragment_syzst_0.class, R.id.tubiao2_line2, 5), 0);
        assertEquals("单位(元)", text(page(screen, Fragment_syzst_0.class), R.id.unit0));
        // The other two pages split income by order kind: page 1 is expected to show only the
        // 12.50 order and page 2 only the 4.00 one.
        waitFor(() -> point(screen, Fragment_syzst_1.class, R.id.tubiao0_line0, 6) == 12.5f);
        waitFor(() -> point(screen, Fragment_syzst_2.class, R.id.tubiao0_line0, 6) == 4f);

        // The view switch retitles the screen and redraws the same charts as order counts.
        screen.findViewById(R.id.shouyizoushitu_shitu).performClick();
        assertEquals("订单量视图", ((TextView) screen.findViewById(R.id.shouyizoushitu_Title)).getText().toString());
        // Each poll advances the main looper by 100 ms so that tasks scheduled after the switch
        // can run. Page 0 should then show 2 orders for yesterday, and page 2 should show 1.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return point(screen, Fragment_syzst_0.class, R.id.tubiao0_line0, 6) == 2f
                    && point(screen, Fragment_syzst_2.class, R.id.tubiao0_line0, 6) == 1f;
        });
        // The count view labels its unit in unit2, not in unit0, which held the money unit.
        assertEquals("单位(笔)", text(page(screen, Fragment_syzst_0.class), R.id.unit2));
    }

    @Test
    public void J1_answersAfterTheScreenIsLeft() throws Exception {
        Screens.signIn(service, "1");
        Screens.leaveBeforeTheAnswers(service, ShouYiZouShiTuActivity.class, null);
    }

    @Test
    public void J1_refusedAndFailedRequestsShowTheirToasts() throws Exception {
        // Built before any sign-in, the screen has no account and shows the missing-account toast
        // at once, so it is read directly.
        Robolectric.buildActivity(ShouYiZouShiTuActivity.class).setup();
        assertEquals("缺少账号", Screens.toast());

        Screens.signIn(service, "1");
        // With the service offline the request fails, and the failure toast comes later, so it is
        // polled for.
        service.offline(true);
        Robolectric.buildActivity(ShouYiZouShiTuActivity.class).setup();
        waitFor(() -> "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}

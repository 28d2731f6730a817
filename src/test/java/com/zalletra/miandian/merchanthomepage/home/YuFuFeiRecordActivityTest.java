/*
 * Checks the prepaid fee list screen under Robolectric, signed in as user 3. One test adds fifteen
 * fee records, opens the screen and pulls up twice. The first page holds fifteen rows, the second
 * holds the two that remain, and the last pull finds nothing more. The other test starts with the
 * service offline and expects an error toast and no adapter. It then brings the service back and
 * pulls up.
 */
package com.zalletra.miandian.merchanthomepage.home;

import static com.zalletra.miandian.Screens.rowText;
import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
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

/** Job C7: the prepaid fee records, fifteen a page. */
@RunWith(RobolectricTestRunner.class)
public class YuFuFeiRecordActivityTest {

    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "3");
    }

    @Test
    public void C7_prepaidFeesNewestFirstPageByPage() throws Exception {
        // i runs from 10 to 24, giving fifteen records whose minutes are all two digits, so their
        // times sort as text in time order.
        for (int i = 10; i < 25; i++) {
            JSONObject fee = new JSONObject();
            fee.put("merchantId", "1");
            fee.put("orderId", "1");
            fee.put("preType", "订单预付费");
            fee.put("preMoney", "0.30");
            fee.put("createTime", "2026-11-02 10:" + i + ":00");
            service.records().table("preCosts").add(fee);
        }
        YuFuFeiRecordActivity screen = Robolectric.buildActivity(YuFuFeiRecordActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.zdmx_list);
        waitFor(() -> list.getAdapter() != null);
        // Seventeen records exist, the two already present plus these fifteen, and a page holds
        // fifteen.
        assertEquals(15, list.getAdapter().getCount());
        // Row 0 is one of the records already present, not one of the added 0.30 fees, which
        // places it newest.
        assertEquals("订单号:MD202612120001", rowText(list, 0, R.id.ddh));
        assertEquals("门店:望京火锅店", rowText(list, 0, R.id.md));
        assertEquals("订单金额:88.00", rowText(list, 0, R.id.ddje));
        assertEquals("预付费:4.40", rowText(list, 0, R.id.yff));

        RefreshLayout refresh = screen.findViewById(R.id.zdmx_smartRefreshLayout);
        refresh.autoLoadMore();
        // Idles long enough for the layout's load to run before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> list.getAdapter().getCount() == 17);
        // Row 16 is the last of seventeen and holds i = 10, the oldest added record, which
        // confirms newest-first order.
        assertEquals("创建时间:2026-11-02 10:10:00", rowText(list, 16, R.id.time));
        // Lets the layout settle after the last load, since a pull made before it settles is
        // ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        refresh.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Nothing is left after seventeen rows, so the next pull ends with the no-more-data toast.
        waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void C7_unreachableServiceShowsNoRecords() throws Exception {
        service.offline(true);
        YuFuFeiRecordActivity screen = Robolectric.buildActivity(YuFuFeiRecordActivity.class).setup().get();
        waitFor(() -> "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        ListView list = screen.findViewById(R.id.zdmx_list);
        // A failed first load sets no adapter on the list.
        assertEquals(null, list.getAdapter());
        // Pulling for more before any page has loaded asks for the first page again.
        service.offline(false);
        ((RefreshLayout) screen.findViewById(R.id.zdmx_smartRefreshLayout)).autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With no records added, the reload returns only the two records already present.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }
}

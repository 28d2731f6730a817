/*
 * Robolectric tests for the activity centre, one activity's page and the my-activity screen, run
 * against the service object with user 1 signed in. Each test builds a screen, then polls with
 * waitFor, which idles the main looper, until the service's answer has filled a list or text. The
 * tests then check rows through the adapters, the loaded page URL, paging and the filter round
 * trip. They also check the toasts shown when the service refuses or is offline.
 */
package com.zalletra.miandian.activitycenter;

import static com.zalletra.miandian.Screens.rowText;
import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs J2 and J3: the activity centre, one activity's page, my activity with its devices. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCenterTest {

    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        // Screens.service resets the records, so records a test adds, such as the four copies in
        // the paging test, don't carry over into the next test.
        service = Screens.service();
        // Stores user 1's account in shared preferences before any screen is built.
        Screens.signIn(service, "1");
        // These filter values are static on WoDeHuoDongZhongXingActivity, so they outlive a test's
        // screens; clearing them, with sort order back to "1", gives every test the same starting
        // filter.
        WoDeHuoDongZhongXingActivity.setWhether(null);
        WoDeHuoDongZhongXingActivity.setWhetActivty(null);
        WoDeHuoDongZhongXingActivity.setDevSn(null);
        WoDeHuoDongZhongXingActivity.setSortord("1");
    }

    /**
     * Answers -1 while the list is missing or has no adapter yet, so a wait can tell "not loaded"
     * apart from an empty list of 0 rows.
     */
    private static int count(Activity screen, int list) {
        ListView view = screen.findViewById(list);
        return view == null || view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** My activity as HuoDongXiangQingActivity opens it. */
    private static WoDeHuoDongZhongXingActivity myActivity(String id) {
        // The id goes in a Bundle under the extra "result".
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        return Robolectric.buildActivity(WoDeHuoDongZhongXingActivity.class, new Intent().putExtra("result", bundle)).setup().get();
    }

    @Test
    public void J2_ongoingAndFinishedListsOpenAnActivitysPage() throws Exception {
        HuoDongZhongXinActivity centre = Robolectric.buildActivity(HuoDongZhongXinActivity.class).setup().get();
        waitFor(() -> count(centre, R.id.fragment_hdzx_jxz_list) == 2 && count(centre, R.id.fragment_hdzx_ywc_list) == 1);
        ListView ongoing = centre.findViewById(R.id.fragment_hdzx_jxz_list);
        assertEquals("新春铺机奖励", rowText(ongoing, 0, R.id.zxcg_item_title));
        assertEquals("双十二充电节", rowText(ongoing, 1, R.id.zxcg_item_title));
        assertEquals("十一月冲单赛", rowText(centre.findViewById(R.id.fragment_hdzx_ywc_list), 0, R.id.zxcg_item_title));

        // Clicks position 1, the second row; the intent it starts is then used to build the page
        // screen.
        ongoing.performItemClick(null, 1, 1);
        Intent next = shadowOf(centre).getNextStartedActivity();
        HuoDongXiangQingActivity page = Robolectric.buildActivity(HuoDongXiangQingActivity.class, next).setup().get();
        assertEquals("双十二充电节", text(page, R.id.huodongxiangqing_title));
        assertEquals("2026-12-01 00:00:00", text(page, R.id.zxcg_item_qxk));
        assertEquals("2026-12-31 23:59:59", text(page, R.id.zxcg_item_qxj));
        // The clicked row is the record with id 1, so the web view loads the service's base URL
        // plus "activities/1".
        assertEquals(service.url() + "activities/1", shadowOf((WebView) page.findViewById(R.id.activity_web)).getLastLoadedUrl());
    }

    @Test
    public void J2_ongoingListLoadsFiveAPage() throws Exception {
        // Adds four copies of activity 1 with ids 10 to 13, which makes six ongoing rows; the
        // first load shows five and loading more must add the sixth.
        for (int i = 0; i < 4; i++) {
            JSONObject copy = (JSONObject) service.records().find("activities", "id", "1").clone();
            copy.put("id", String.valueOf(10 + i));
            // For i from 0 to 3 this gives 2026-10-01 up to 2026-10-04.
            copy.put("startTime", "2026-10-0" + (i + 1) + " 00:00:00");
            service.records().table("activities").add(copy);
        }
        HuoDongZhongXinActivity centre = Robolectric.buildActivity(HuoDongZhongXinActivity.class).setup().get();
        waitFor(() -> count(centre, R.id.fragment_hdzx_jxz_list) == 5);
        ((RefreshLayout) centre.findViewById(R.id.hdzx_sl)).autoLoadMore();
        waitFor(() -> {
            // The main looper's clock is moved 100 ms each round, so work the refresh layout posts
            // with a delay gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return count(centre, R.id.fragment_hdzx_jxz_list) == 6;
        });
    }

    @Test
    public void J2_failedRequestShowsTheRetryToast() throws Exception {
        // Going offline before the screen opens makes its first request fail.
        service.offline(true);
        HuoDongZhongXinActivity centre = Robolectric.buildActivity(HuoDongZhongXinActivity.class).setup().get();
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());
        assertEquals(-1, count(centre, R.id.fragment_hdzx_jxz_list));
    }

    @Test
    public void J2_answersAfterTheScreenIsLeft() throws Exception {
        Screens.leaveBeforeTheAnswers(service, HuoDongZhongXinActivity.class, null);
    }

    @Test
    public void J3_shareRateAndDevicesTakingPartUnderTheFilter() throws Exception {
        WoDeHuoDongZhongXingActivity mine = myActivity("1");
        // Waits for both the share rate and all three device rows, because they can arrive
        // separately.
        waitFor(() -> "5%".equals(text(mine, R.id.hdfr)) && count(mine, R.id.wodehuodongzhongxin_list) == 3);
        assertEquals("累计100元订单金额", text(mine, R.id.jhtj));
        assertEquals("3台", text(mine, R.id.devsum));
        ListView devices = mine.findViewById(R.id.wodehuodongzhongxin_list);
        assertEquals("PB0001", rowText(devices, 0, R.id.wodedingdan_bianhao));
        assertEquals("187.00元", rowText(devices, 2, R.id.wodeshanghu_list_n));
        assertEquals("2笔", rowText(devices, 2, R.id.wodeshanghu_list_phone));

        // In the filter screen, r2 picks dialog item 1 and r3 picks item 3, and the confirm button
        // finishes the screen.
        mine.findViewById(R.id.wodehuodongzhongxin_saixuan).performClick();
        Intent filter = shadowOf(mine).getNextStartedActivity();
        WoDeHuoDongSaiXuanActivity screen = Robolectric.buildActivity(WoDeHuoDongSaiXuanActivity.class, filter).setup().get();
        screen.findViewById(R.id.r2).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        screen.findViewById(R.id.r3).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(3);
        screen.findViewById(R.id.dingdansaixuan_qd).performClick();
        assertTrue(screen.isFinishing());
        // The result carries RESULT_CANCELED and no data, yet the screen reloads with two devices,
        // so the chosen filter reaches it without the result intent.
        shadowOf(mine).receiveResult(filter, Activity.RESULT_CANCELED, null);
        waitFor(() -> "2台".equals(text(mine, R.id.devsum)));
        assertEquals("PB0002", rowText(devices, 0, R.id.wodedingdan_bianhao));
        assertEquals("PB0003", rowText(devices, 1, R.id.wodedingdan_bianhao));
    }

    @Test
    public void J3_refusedAndFailedRequestsShowTheirToasts() throws Exception {
        // The service refuses the unknown id 99, and its message naming the id shows as a toast.
        myActivity("99");
        assertEquals("记录不存在: 99", Screens.toast());

        service.offline(true);
        myActivity("1");
        // Polls the latest toast rather than calling Screens.toast, because the earlier toast
        // still counts as latest and toast() would answer its old text at once.
        waitFor(() -> "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}

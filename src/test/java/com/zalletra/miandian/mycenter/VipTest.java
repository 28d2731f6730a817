package com.zalletra.miandian.mycenter;

import static com.zalletra.miandian.Screens.rowText;
import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.mycenter.vipadministration.VIPGuanLiActivity;
import com.zalletra.miandian.mycenter.vipadministration.VIPSheZhiActivity;
import com.zalletra.miandian.mycenter.vipadministration.VIPXinXiActivity;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job K5: VIP members with search and paging, the VIP rules, a member's details and unbinding. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    private ServiceStandIn service;
    private VIPGuanLiActivity members;
    private ListView list;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
    }

    private void open() throws Exception {
        MyCenterActivity centre = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        centre.findViewById(R.id.geren_wodevip).performClick();
        members = Robolectric.buildActivity(VIPGuanLiActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        list = members.findViewById(R.id.wodevipkehu_list);
        // open returns only once the adapter is set, so callers can assert on counts straight
        // away.
        waitFor(() -> list.getAdapter() != null);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void confirm(android.app.Activity screen, int button) {
        screen.findViewById(button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void K5_membersSearchDetailsAndUnbind() throws Exception {
        open();
        // Three seeded members come back; one field from each row is checked: the name in row 0,
        // the source in row 1 and the time in row 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("杨会员", rowText(list, 0, R.id.wodevipkehu_name));
        assertEquals("支付宝", rowText(list, 1, R.id.wodevipkehu_ly));
        assertEquals("2026-11-03 12:00:00", rowText(list, 2, R.id.wodevipkehu_sj));

        ListAdapter unfiltered = list.getAdapter();
        ((SearchView) members.findViewById(R.id.wodevipkehu_searchView)).setQuery("1390000001", true);
        // The phone search matches all three members, so the count alone cannot show that a search
        // ran; the wait also requires a new adapter instance.
        waitFor(() -> list.getAdapter() != unfiltered && list.getAdapter().getCount() == 3);
        ((SearchView) members.findViewById(R.id.wodevipkehu_searchView)).setQuery("陈", true);
        // A name search narrows the list to a single member, which the next step opens.
        waitFor(() -> list.getAdapter().getCount() == 1);

        list.performItemClick(null, 0, 0);
        Intent details = shadowOf(members).getNextStartedActivity();
        VIPXinXiActivity vip = Robolectric.buildActivity(VIPXinXiActivity.class, details).setup().get();
        // The details load by id, so waiting on the name marks the load before the shop, contact,
        // device and source fields are checked.
        waitFor(() -> text(vip, R.id.name).equals("陈会员"));
        assertEquals("中关村网吧", text(vip, R.id.wodedingan_list_n));
        assertEquals("周老板", text(vip, R.id.mdlxr));
        assertEquals("PB0002", text(vip, R.id.devid));
        assertEquals("支付宝", text(vip, R.id.ly));
        confirm(vip, R.id.vipxx_jiebang);
        waitFor(vip::isFinishing);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertNull(service.records().find("vips", "id", "2"));

        open();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void K5_loadMoreUntilTheLastPage() throws Exception {
        for (int i = 0; i < 9; i++) {
            // The JSON round trip gives an independent copy of vip 1, so setting id and createTime
            // does not alter the original record.
            JSONObject vip = JSONObject.parseObject(service.records().find("vips", "id", "1").toJSONString());
            vip.put("id", String.valueOf(10 + i));
            // The day digit i + 1 runs from 1 to 9, which keeps the date string well formed only
            // while the loop stays at nine copies or fewer.
            vip.put("createTime", "2026-10-0" + (i + 1) + " 08:00:00");
            service.records().table("vips").add(vip);
        }
        open();
        // With 12 members in all, the first page shows 10, leaving 2 for load-more.
        assertEquals(10, list.getAdapter().getCount());
        RefreshLayout refresh = members.findViewById(R.id.wodevipkehu_smartRefreshLayout);
        service.offline(true);
        refresh.autoLoadMore();
        waitFor(() -> {
            // Each check of the wait also idles the main looper, so the offline load-more can post
            // its failure toast.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        service.offline(false);
        refresh.autoLoadMore();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Back online, load-more brings the list to 12 rows.
            return list.getAdapter().getCount() == 12;
        });
        // The last row is the copy dated the first of the month, the earliest, which shows the
        // list is ordered newest first.
        assertEquals("2026-10-01 08:00:00", rowText(list, 11, R.id.wodevipkehu_sj));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        refresh.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A further load-more finds nothing left, and the no-more-data toast is expected.
        waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void K5_rulesShownEditedAndSaved() throws Exception {
        open();
        members.findViewById(R.id.wodevipkehu_Set).performClick();
        VIPSheZhiActivity rules = Robolectric.buildActivity(VIPSheZhiActivity.class, shadowOf(members).getNextStartedActivity()).setup().get();
        // The form is filled from the partner record, with vipFree 30 and vipCount 2.
        waitFor(() -> text(rules, R.id.vipsz_time).equals("30"));
        assertEquals("2", text(rules, R.id.vipsz_dan));
        rules.findViewById(R.id.shezhi).performClick();
        ((EditText) rules.findViewById(R.id.vipsz_time)).setText("45");
        ((EditText) rules.findViewById(R.id.vipsz_dan)).setText("3");
        // shezhi is tapped once before editing and once after; only the second tap is expected to
        // save, writing 45 and 3 to the partner record.
        rules.findViewById(R.id.shezhi).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("45", service.records().find("partners", "id", "1").getString("vipFree"));
        assertEquals("3", service.records().find("partners", "id", "1").getString("vipCount"));
    }

    @Test
    public void K5_emptyRefusedAndFailedRequests() throws Exception {
        open();
        members.findViewById(R.id.wodevipkehu_Set).performClick();
        VIPSheZhiActivity rules = Robolectric.buildActivity(VIPSheZhiActivity.class, shadowOf(members).getNextStartedActivity()).setup().get();
        waitFor(() -> text(rules, R.id.vipsz_time).equals("30"));
        rules.findViewById(R.id.shezhi).performClick();
        ((EditText) rules.findViewById(R.id.vipsz_time)).setText("");
        // An empty time is refused with a prompt toast before any save.
        rules.findViewById(R.id.shezhi).performClick();
        assertEquals("输入VIP前几分钟免费", ShadowToast.getTextOfLatestToast());
        ((EditText) rules.findViewById(R.id.vipsz_time)).setText("半小时");
        rules.findViewById(R.id.shezhi).performClick();
        waitFor(() -> "请输入整数".equals(ShadowToast.getTextOfLatestToast()));
        // Non-integer text is refused as well, and vipFree keeps its seeded 30.
        assertEquals("30", service.records().find("partners", "id", "1").getString("vipFree"));

        Intent gone = new Intent().putExtra("result", new android.os.Bundle());
        gone.getBundleExtra("result").putString("id", "99");
        Robolectric.buildActivity(VIPXinXiActivity.class, gone).setup();
        waitFor(() -> "记录不存在: 99".equals(ShadowToast.getTextOfLatestToast()));

        service.offline(true);
        ((SearchView) members.findViewById(R.id.wodevipkehu_searchView)).setQuery("陈", true);
        waitFor(() -> "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // Offline, a search shows the failure toast and the list keeps its 3 rows.
        assertEquals(3, list.getAdapter().getCount());
    }
}

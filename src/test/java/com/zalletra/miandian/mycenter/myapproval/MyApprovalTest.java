/*
 * Robolectric tests that sign in as user "1" and drive the approval screens: a menu, three tabbed
 * lists, and detail screens that approve, reject or ship. Lists load asynchronously, so tests poll
 * with waitFor on count(), where -1 means no answer yet. They read and edit the service's
 * "applications" and "devices" records directly, both to set up cases and to check outcomes. Shown
 * status codes: approving sets "1", shipping "2", rejecting a claim or exchange "3", rejecting a
 * VIP request "2". Shipping runs through AllocationDevActivity, where devices are added by batch
 * pick or by a scanned code before allocation is confirmed.
 */
package com.zalletra.miandian.mycenter.myapproval;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Jobs N1–N4: the approvals menu, device claims, points exchanges and VIP requests to approve. */
@RunWith(RobolectricTestRunner.class)
public class MyApprovalTest {

    /**
     * Replaced in start() before every test; tests switch it offline and reach its records to set
     * up and verify data.
     */
    private ServiceStandIn service;

    /**
     * The filter values below are static on the list screens; clearing them keeps a filter from
     * one test, such as N2's name, from emptying another test's lists.
     */
    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
        SheBeiShenLingSPActivity.setTime0(null);
        SheBeiShenLingSPActivity.setTime1(null);
        SheBeiShenLingSPActivity.setName(null);
        SheBeiShenLingSPActivity.setPhone(null);
        JiFenDuiHuanSPActivity.setName(null);
        JiFenDuiHuanSPActivity.setPhone(null);
        VIPShenPiActivity.setStoreId(null);
        VIPShenPiActivity.setPhone(null);
    }

    /** The list of a tab (shown first), or null until its fragment has a view. */
    private static ListView tab(AppCompatActivity screen, int pager, int tab, int list) {
        ViewPager viewPager = screen.findViewById(pager);
        viewPager.setCurrentItem(tab);
        View page = ((androidx.fragment.app.FragmentPagerAdapter) viewPager.getAdapter()).getItem(tab).getView();
        return page == null ? null : page.findViewById(list);
    }

    /**
     * -1 for a missing list or adapter keeps waits on == 0 from passing before the answer arrives.
     */
    private static int count(ListView list) {
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @SuppressWarnings("unchecked")
    private static Object cell(ListView list, int row, String key) {
        return ((Map<String, Object>) list.getAdapter().getItem(row)).get(key);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a row and answers the screen it starts, with the extras it hands on. */
    private static <T extends Activity> T open(Activity from, ListView list, int row, Class<T> screen) {
        // The item click passes no view and uses the row as both position and id; the asserted
        // class shows which screen the row leads to.
        list.performItemClick(null, row, row);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Opens a detail screen for a chosen record id, handed over as "id" in a "result" bundle,
     * without going through a list.
     */
    private static <T extends Activity> T detail(Class<T> screen, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        return Robolectric.buildActivity(screen, new Intent().putExtra("result", bundle)).setup().get();
    }

    private static void confirm() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject application(String id) {
        // Changes made with put on the returned object show up in later answers, as the receiver
        // set in N2 appears on the shipping screen.
        return service.records().find("applications", "id", id);
    }

    /** Opens the shipping screen from a detail screen's ship button, with its idle devices loaded. */
    private AllocationDevActivity allocation(Activity detail) throws Exception {
        // The ship button starts the allocation screen, which is rebuilt from the started intent.
        detail.findViewById(R.id.dingdansaixuan_fh).performClick();
        AllocationDevActivity screen = Robolectric.buildActivity(AllocationDevActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The wait ends once the latest dialog exists and is no longer showing, taken as the end
        // of loading the idle devices.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** Scans a device's code on the shipping screen. */
    private static void scan(AllocationDevActivity screen, String code) {
        // Camera permission is granted before the tap, so the tap starts the scanner activity that
        // getNextStartedActivity reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.alldev_saoma).performClick();
        // The scan comes back as RESULT_OK with the code under "codedContent"; N2 passes a full
        // link ending in the serial, N3 the bare serial, and both are accepted.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("codedContent", code));
    }

    @Test
    public void N1_theMenuOpensTheThreeApprovalLists() {
        ShenPiDeShenQingActivity menu = Robolectric.buildActivity(ShenPiDeShenQingActivity.class).setup().get();
        int[] rows = {R.id.spsq_sbsl, R.id.spsq_jfyhsb, R.id.spsq_vipsp};
        Class<?>[] screens = {SheBeiShenLingSPActivity.class, JiFenDuiHuanSPActivity.class, VIPShenPiActivity.class};
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void N2_N3_N4_theListsAreRestoredWhenTheSystemRecreatesTheirScreens() throws Exception {
        List<Class<? extends AppCompatActivity>> screens = List.of(SheBeiShenLingSPActivity.class, JiFenDuiHuanSPActivity.class, VIPShenPiActivity.class);
        int[] lists = {R.id.sbslsp_list, R.id.jfdhsp_list, R.id.vipsp_list};
        for (int i = 0; i < lists.length; i++) {
            // Each recreated screen's first restored fragment must again show one row.
            AppCompatActivity screen = Robolectric.buildActivity(screens.get(i)).setup().recreate().get();
            Fragment waiting = screen.getSupportFragmentManager().getFragments().get(0);
            int list = lists[i];
            waitFor(() -> count(waiting.getView().findViewById(list)) == 1);
        }
    }

    @Test
    public void N2_N3_N4_answersAfterTheScreensAreLeft() throws Exception {
        for (Class<? extends AppCompatActivity> screen : List.of(SheBeiShenLingSPActivity.class, JiFenDuiHuanSPActivity.class, VIPShenPiActivity.class)) {
            Screens.leaveBeforeTheAnswers(service, screen, null);
        }
    }

    @Test
    public void N2_approveThenShipAClaimByBatchAndScan() throws Exception {
        SheBeiShenLingSPActivity claims = Robolectric.buildActivity(SheBeiShenLingSPActivity.class).setup().get();
        waitFor(() -> count(tab(claims, R.id.sbsp_viewpager, 0, R.id.sbslsp_list)) == 1);
        ListView waiting = tab(claims, R.id.sbsp_viewpager, 0, R.id.sbslsp_list);
        // The first waiting claim is dated 2026-12-03 10:00:00.
        assertEquals("2026-12-03 10:00:00", cell(waiting, 0, "time"));
        sbslspActivity claim = open(claims, waiting, 0, sbslspActivity.class);
        waitFor(() -> text(claim, R.id.name1).equals("孙立新"));
        assertEquals("北京市-北京市-朝阳区朝阳路100号", text(claim, R.id.dz6));
        assertEquals("2", Screens.rowText(claim.findViewById(R.id.sbslxq_list), 0, R.id.sl));
        claim.findViewById(R.id.dingdansaixuan_tg).performClick();
        confirm();
        waitFor(claim::isFinishing);
        // Approving claim 101 sets its status to "1".
        assertEquals("1", application("101").getString("status"));

        waitFor(() -> count(tab(claims, R.id.sbsp_viewpager, 3, R.id.sbslsp_list)) == 1);
        assertEquals("打款凭证不清晰", cell(tab(claims, R.id.sbsp_viewpager, 3, R.id.sbslsp_list), 0, "yuany"));
        ListView toShip = tab(claims, R.id.sbsp_viewpager, 1, R.id.sbslsp_list);
        ((RefreshLayout) toShip.getParent()).autoRefresh();
        waitFor(() -> {
            // Idling the main looper 100 ms per poll lets the refresh's delayed steps run until
            // the tab holds two rows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return count(tab(claims, R.id.sbsp_viewpager, 1, R.id.sbslsp_list)) == 2;
        });
        // Set before the shipping screen opens, so it shows the receiver (name3) and mobile
        // (phone3) beside the applicant's name1 and phone1.
        application("101").put("receiver", "孙收货");
        application("101").put("mobile", "13800000009");
        sbslspxqfhActivity ship = open(claims, tab(claims, R.id.sbsp_viewpager, 1, R.id.sbslsp_list), 0, sbslspxqfhActivity.class);
        waitFor(() -> text(ship, R.id.name3).equals("孙收货"));
        assertEquals("孙立新 13800000005 13800000009 北京市-北京市-朝阳区朝阳路100号",
                text(ship, R.id.name1) + " " + text(ship, R.id.phone1) + " " + text(ship, R.id.phone3) + " " + text(ship, R.id.dz6));
        AllocationDevActivity allot = allocation(ship);
        allot.findViewById(R.id.alldev_piliang).performClick();
        Dialog batch = ShadowDialog.getLatestDialog();
        ListView idle = batch.findViewById(R.id.flbs_list);
        assertEquals("PB0004", Screens.rowText(idle, 0, R.id.list_sbbh));
        // The checkbox sits in a view the adapter makes afresh, so its click must change the
        // adapter's own state for PB0004 to be taken into the batch.
        idle.getAdapter().getView(0, null, idle).findViewById(R.id.list_checbox).performClick();
        batch.findViewById(R.id.dingdansaixuan_qd).performClick();
        scan(allot, "https://www.service.example/dev/PB0005");
        // The allocation list then holds two devices: PB0004 from the batch and PB0005 from the
        // scan.
        assertEquals(2, allot.<ListView>findViewById(R.id.alldev_list1).getAdapter().getCount());
        allot.findViewById(R.id.alldev_qdfp).performClick();
        waitFor(allot::isFinishing);
        assertTrue(ship.isFinishing());
        // Confirming closes both screens, sets claim 101 to status "2", and gives both devices
        // partnerId "3".
        assertEquals("2", application("101").getString("status"));
        assertEquals("3", service.records().find("devices", "sn", "PB0004").getString("partnerId"));
        assertEquals("3", service.records().find("devices", "sn", "PB0005").getString("partnerId"));
    }

    @Test
    public void N2_filterRejectAndTheShippedAndRejectedDetails() throws Exception {
        SheBeiShenLingSPActivity claims = Robolectric.buildActivity(SheBeiShenLingSPActivity.class).setup().get();
        waitFor(() -> count(tab(claims, R.id.sbsp_viewpager, 0, R.id.sbslsp_list)) == 1);
        claims.findViewById(R.id.sbsp_saixuan).performClick();
        // This filter is started with a plain startActivity, yet handing back a cancelled result
        // is enough to reload the list.
        Intent filterIntent = shadowOf(claims).getNextStartedActivity();
        sbslspSXActivity filter = Robolectric.buildActivity(sbslspSXActivity.class, filterIntent).setup().get();
        ((EditText) filter.findViewById(R.id.name)).setText("钱海波");
        filter.findViewById(R.id.ddqzjssx_qd).performClick();
        shadowOf(claims).receiveResult(filterIntent, Activity.RESULT_CANCELED, null);
        // No waiting claim matches the name 钱海波, so the tab empties.
        waitFor(() -> count(tab(claims, R.id.sbsp_viewpager, 0, R.id.sbslsp_list)) == 0);

        sbslspxqfhActivity ship = detail(sbslspxqfhActivity.class, "102");
        ship.findViewById(R.id.dingdansaixuan_jj).performClick();
        Dialog reject = ShadowDialog.getLatestDialog();
        reject.findViewById(R.id.queding).performClick();
        // An empty reason is refused with a toast and the dialog stays, so the same dialog is
        // filled and confirmed again.
        assertEquals("请输入拒绝原因", ShadowToast.getTextOfLatestToast());
        ((EditText) reject.findViewById(R.id.putcode)).setText("库存不足");
        reject.findViewById(R.id.queding).performClick();
        waitFor(ship::isFinishing);
        assertEquals("3", application("102").getString("status"));
        // Rejecting claim 102 sets status "3" and stores the reason in remarks.
        assertEquals("库存不足", application("102").getString("remarks"));

        sbslspyfActivity shipped = detail(sbslspyfActivity.class, "103");
        waitFor(() -> text(shipped, R.id.time).equals("2026-11-02 09:00:00"));
        shipped.findViewById(R.id.dkpz).performClick();
        assertEquals("cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity",
                shadowOf(shipped).getNextStartedActivity().getComponent().getClassName());
        sbslspjjActivity rejected = detail(sbslspjjActivity.class, "104");
        waitFor(() -> text(rejected, R.id.name3).equals("钱海波"));
    }

    @Test
    public void N2_refusedAndFailedRequestsAndAnUnknownScan() throws Exception {
        sbslspActivity claim = detail(sbslspActivity.class, "101");
        waitFor(() -> text(claim, R.id.name1).equals("孙立新"));
        // The record is changed after the detail loaded, so approving is refused with "该申请已处理" and
        // the screen stays open.
        application("101").put("status", "3");
        claim.findViewById(R.id.dingdansaixuan_tg).performClick();
        confirm();
        assertEquals("该申请已处理", Screens.toast());
        assertFalse(claim.isFinishing());

        ShadowToast.reset();
        sbslspxqfhActivity ship = detail(sbslspxqfhActivity.class, "102");
        waitFor(() -> text(ship, R.id.name3).equals("钱海波"));
        AllocationDevActivity allot = allocation(ship);
        allot.findViewById(R.id.alldev_qdfp).performClick();
        // Confirming with no devices entered is refused before any request.
        assertEquals("请先录入设备！", ShadowToast.getTextOfLatestToast());
        scan(allot, "PB0001");
        // PB0001 is refused with "设备不在背包".
        assertEquals("设备不在背包", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        service.offline(true);
        Robolectric.buildActivity(SheBeiShenLingSPActivity.class).setup();
        // Offline, the list screen shows the network-failure toast.
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());
    }

    @Test
    public void N3_approveShipAndReadPointsExchanges() throws Exception {
        JiFenDuiHuanSPActivity exchanges = Robolectric.buildActivity(JiFenDuiHuanSPActivity.class).setup().get();
        waitFor(() -> count(tab(exchanges, R.id.jfdhsp_viewpager, 0, R.id.jfdhsp_list)) == 1);
        jfdhspActivity exchange = open(exchanges, tab(exchanges, R.id.jfdhsp_viewpager, 0, R.id.jfdhsp_list), 0, jfdhspActivity.class);
        waitFor(() -> text(exchange, R.id.jf).equals("1200"));
        assertEquals("向其他合作商兑换", text(exchange, R.id.sqfs));
        assertEquals("王合作", text(exchange, R.id.name1));
        assertEquals("孙立新", text(exchange, R.id.name3));
        exchange.findViewById(R.id.dingdansaixuan_tg).performClick();
        confirm();
        waitFor(exchange::isFinishing);
        // Approving exchange 105 sets its status to "1".
        assertEquals("1", application("105").getString("status"));

        jfdhspfhActivity ship = detail(jfdhspfhActivity.class, "106");
        waitFor(() -> text(ship, R.id.jf).equals("2000"));
        AllocationDevActivity allot = allocation(ship);
        // The allocation screen lists the requested items in alldev_list0, here headed by
        // 12口共享充电柜.
        assertEquals("12口共享充电柜", Screens.rowText(allot.findViewById(R.id.alldev_list0), 0, R.id.title));
        scan(allot, "PB0005");
        allot.findViewById(R.id.alldev_qdfp).performClick();
        waitFor(allot::isFinishing);
        assertEquals("2", application("106").getString("status"));
        // Shipping exchange 106 sets status "2" and gives PB0005 partnerId "4", where the N2 claim
        // gave "3".
        assertEquals("4", service.records().find("devices", "sn", "PB0005").getString("partnerId"));

        jfdhspyfActivity shipped = detail(jfdhspyfActivity.class, "107");
        waitFor(() -> text(shipped, R.id.dz6).equals("北京市北京市东城区东直门南大街3号"));
        jfdhspjjActivity rejected = detail(jfdhspjjActivity.class, "108");
        // The shipped (107) and rejected (108) exchange details are each polled until one of their
        // fields fills.
        waitFor(() -> text(rejected, R.id.yuanyin).equals("积分不足"));
    }

    @Test
    public void N3_rejectAnExchangeAndAFailedDetail() throws Exception {
        jfdhspActivity exchange = detail(jfdhspActivity.class, "105");
        waitFor(() -> text(exchange, R.id.jf).equals("1200"));
        exchange.findViewById(R.id.dingdansaixuan_jj).performClick();
        Dialog reject = ShadowDialog.getLatestDialog();
        ((EditText) reject.findViewById(R.id.putcode)).setText("积分来源不明");
        reject.findViewById(R.id.queding).performClick();
        waitFor(exchange::isFinishing);
        // Rejecting exchange 105 sets its status to "3".
        assertEquals("3", application("105").getString("status"));

        ShadowToast.reset();
        service.offline(true);
        detail(jfdhspjjActivity.class, "108");
        // Offline, the rejected-exchange detail shows the network-failure toast.
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());
    }

    @Test
    public void N4_approveAVipRequestAndOpenTheRejectedOne() throws Exception {
        VIPShenPiActivity requests = Robolectric.buildActivity(VIPShenPiActivity.class).setup().get();
        waitFor(() -> count(tab(requests, R.id.vipsp_viewpager, 0, R.id.vipsp_list)) == 1);
        ListView waiting = tab(requests, R.id.vipsp_viewpager, 0, R.id.vipsp_list);
        // The waiting request's channel is read from the raw row under "qudao".
        assertEquals("微信", cell(waiting, 0, "qudao"));
        vipspActivity request = open(requests, waiting, 0, vipspActivity.class);
        waitFor(() -> text(request, R.id.wodedingan_list_n).equals("孙家小卖部"));
        assertEquals("陈会员", text(request, R.id.name));
        assertEquals("PB0008", text(request, R.id.devid));
        request.findViewById(R.id.dingdansaixuan_tg).performClick();
        confirm();
        waitFor(request::isFinishing);
        // Approving VIP request 109 sets its status to "1".
        assertEquals("1", application("109").getString("status"));

        // Tab 2 holds the rejected requests, opened through vipspjjActivity.
        waitFor(() -> count(tab(requests, R.id.vipsp_viewpager, 2, R.id.vipsp_list)) == 1);
        vipspjjActivity rejected = open(requests, tab(requests, R.id.vipsp_viewpager, 2, R.id.vipsp_list), 0, vipspjjActivity.class);
        waitFor(() -> text(rejected, R.id.name).equals("郑会员"));
        vipsptgActivity approved = detail(vipsptgActivity.class, "110");
        waitFor(() -> text(approved, R.id.ly).equals("支付宝"));
    }

    @Test
    public void N4_filterByPhoneRejectAndARefusedDetail() throws Exception {
        VIPShenPiActivity requests = Robolectric.buildActivity(VIPShenPiActivity.class).setup().get();
        waitFor(() -> count(tab(requests, R.id.vipsp_viewpager, 0, R.id.vipsp_list)) == 1);
        requests.findViewById(R.id.vipsp_saixuan).performClick();
        Intent filterIntent = shadowOf(requests).getNextStartedActivity();
        vipspSXActivity filter = Robolectric.buildActivity(vipspSXActivity.class, filterIntent).setup().get();
        ((EditText) filter.findViewById(R.id.phone)).setText("13900000009");
        filter.findViewById(R.id.ddqzjssx_qd).performClick();
        shadowOf(requests).receiveResult(filterIntent, Activity.RESULT_CANCELED, null);
        // No waiting request matches 13900000009, so the tab empties.
        waitFor(() -> count(tab(requests, R.id.vipsp_viewpager, 0, R.id.vipsp_list)) == 0);

        vipspActivity request = detail(vipspActivity.class, "109");
        waitFor(() -> text(request, R.id.name).equals("陈会员"));
        request.findViewById(R.id.dingdansaixuan_jj).performClick();
        Dialog reject = ShadowDialog.getLatestDialog();
        ((EditText) reject.findViewById(R.id.putcode)).setText("资料不全");
        reject.findViewById(R.id.queding).performClick();
        waitFor(request::isFinishing);
        // Rejecting a VIP request sets status "2", not the "3" used for claims and exchanges, and
        // stores the reason in remarks.
        assertEquals("2", application("109").getString("status"));
        assertEquals("资料不全", application("109").getString("remarks"));

        ShadowToast.reset();
        // For id 101, a device claim in the other tests, the approved-VIP detail reports the
        // record as missing.
        detail(vipsptgActivity.class, "101");
        assertEquals("记录不存在: 101", Screens.toast());
    }
}

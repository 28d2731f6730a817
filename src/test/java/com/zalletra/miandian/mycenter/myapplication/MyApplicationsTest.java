/*
 * Robolectric tests that sign in as user "1" against the service from Screens.service() and drive
 * the application-list screens end to end. Each list screen loads its pager pages asynchronously,
 * so tests poll with waitFor until a list has an adapter or reaches an expected row count before
 * asserting. Filters run in a separate screen whose closing is handed back as a cancelled result.
 * The list screen then reloads from filter values held in static fields, as the getEndTime check
 * shows. Row taps start detail screens, which are rebuilt from the started intent and polled until
 * their fields fill.
 */
package com.zalletra.miandian.mycenter.myapplication;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.myorder.DingDanXiangQingJActivity;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;

/** Jobs M1, M2, M4–M7: the kinds of applications, and the lists, filters and details of each. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationsTest {

    /**
     * Replaced in start() before every test; tests switch it offline to provoke the
     * network-failure toast, and read its url() to build expected picture paths.
     */
    private ServiceStandIn service;

    /**
     * The service must be created before signing in, because signIn takes it as its argument.
     */
    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
        // These filter values are static, so they outlive a screen and a test; clearing them keeps
        // a filter set by one test, such as the end time M2 picks, from narrowing another test's
        // lists.
        SheBeiShenLingActivity.setStartTime(null);
        SheBeiShenLingActivity.setEndTime(null);
        JiFenDuiHuanSheBeiActivity.setSQFS(null);
        JiFenDuiHuanSheBeiActivity.setsName(null);
        JiFenDuiHuanSheBeiActivity.setsPhone(null);
        DingDanTuiKuanSQActivity.setOrder(null);
        QiangZhiJieShuActivity.setOrder(null);
        ChaoJiVIPShenqingActivity.setPhone(null);
    }

    /**
     * getNextStartedActivity removes the entry it returns, so each call reads the activity started
     * since the last read; building with the same intent hands its extras to the new screen.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The list of the pager's page, once its answer has arrived. */
    public static ListView page(Activity screen, int pager, int page, int list) throws InterruptedException {
        // rows() returns -1 until both the page's view and its list's adapter exist, so this wait
        // ends at the first answer even when that answer is empty (0 rows); it does not wait for a
        // later reload of a list that already has an adapter.
        waitFor(() -> rows(screen, pager, page, list) >= 0);
        return ((FragmentPagerAdapter) ((ViewPager) screen.findViewById(pager)).getAdapter()).getItem(page).getView().findViewById(list);
    }

    /** The rows the pager's page shows, or -1 before its answer. */
    private static int rows(Activity screen, int pager, int page, int list) {
        // getView() is null until the page's fragment has created its view, which is why the null
        // check follows.
        View root = ((FragmentPagerAdapter) ((ViewPager) screen.findViewById(pager)).getAdapter()).getItem(page).getView();
        ListView view = root == null ? null : root.findViewById(list);
        // -1 keeps "not answered yet" apart from "answered with no rows", which the filter checks
        // wait for with == 0.
        return view == null || view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Sets the columns of the shown picker dialog in order, then confirms it. */
    private static void pick(int... values) {
        // Expects the latest dialog to be an AlertDialog holding NumberPickers; values are applied
        // in the depth-first order collect finds the pickers in, e.g. pick(2026, 12, 1, 0, 0, 0)
        // fills six columns and yields "2026-12-01 00:00:00". Passing more values than there are
        // pickers throws, and columns beyond the given values keep their value.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> columns = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), columns);
        for (int i = 0; i < values.length; i++) {
            columns.get(i).setValue(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button listener is delivered through the main looper, so idling it makes
        // the pick take effect before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pre-order walk: a NumberPicker is added without looking inside it, and any other view group
     * is searched child by child.
     */
    private static void collect(View view, List<NumberPicker> columns) {
        if (view instanceof NumberPicker) {
            columns.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), columns);
            }
        }
    }

    /** Opens the screen's filter, lets it set the filter, and hands its closing back. */
    private static void filter(Activity screen, int button, Consumer<Activity> set, Class<? extends Activity> type) {
        // The button must start the filter with startActivityForResult; otherwise
        // getNextStartedActivityForResult has nothing to return and this line fails.
        screen.findViewById(button).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity filter = Robolectric.buildActivity(type, intent).setup().get();
        // The callback must finish the filter screen with its confirm button, which the next
        // assertion checks.
        set.accept(filter);
        assertTrue(filter.isFinishing());
        // The result carries no data and RESULT_CANCELED, so the list screen reacts only to the
        // result arriving and takes the chosen values from the filter screen's static fields.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void M1_eachKindOpensItsScreen() throws Exception {
        FaQiDeShenQingActivity menu = Robolectric.buildActivity(FaQiDeShenQingActivity.class).setup().get();
        // rows and screens are paired by index, so both arrays must stay the same length and
        // order.
        int[] rows = {R.id.fqsq_qzjssq, R.id.fqsq_ddtksq, R.id.fqsq_sbsl, R.id.fqsq_jfyhsb, R.id.fqsq_cjvipsp};
        Class<?>[] screens = {QiangZhiJieShuActivity.class, DingDanTuiKuanSQActivity.class, SheBeiShenLingActivity.class,
                JiFenDuiHuanSheBeiActivity.class, ChaoJiVIPShenqingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void M2_M4_M5_M6_theListsAreRestoredWhenTheSystemRecreatesTheirScreens() throws Exception {
        // recreate() destroys and rebuilds each screen as the system would; the restored first
        // fragment must still load its list, which the wait on its adapter checks.
        List<Class<? extends FragmentActivity>> screens = List.of(SheBeiShenLingActivity.class, JiFenDuiHuanSheBeiActivity.class,
                DingDanTuiKuanSQActivity.class, QiangZhiJieShuActivity.class);
        int[] lists = {R.id.sbslsq_list, R.id.jfdhsbsq_list, R.id.ddtksq_list, R.id.qzjssq_list};
        for (int i = 0; i < lists.length; i++) {
            FragmentActivity screen = Robolectric.buildActivity(screens.get(i)).setup().recreate().get();
            // Takes the first restored fragment as the page that holds the list id; with another
            // fragment first, findViewById would return null.
            View pending = screen.getSupportFragmentManager().getFragments().get(0).getView();
            ListView list = pending.findViewById(lists[i]);
            waitFor(() -> list.getAdapter() != null);
        }
    }

    @Test
    public void M2_M4_M5_M6_M7_answersAfterTheScreensAreLeft() throws Exception {
        for (Class<? extends Activity> screen : List.of(SheBeiShenLingActivity.class, JiFenDuiHuanSheBeiActivity.class,
                DingDanTuiKuanSQActivity.class, QiangZhiJieShuActivity.class, ChaoJiVIPShenqingActivity.class)) {
            Screens.leaveBeforeTheAnswers(service, screen, null);
        }
    }

    @Test
    public void M2_claimsByStatusFilterAndDetailWithItsPicture() throws Exception {
        SheBeiShenLingActivity claims = Robolectric.buildActivity(SheBeiShenLingActivity.class).setup().get();
        // The pending page holds one claim dated 2026-12-05 10:00:00.
        ListView pending = page(claims, R.id.sbsl_viewpager, 0, R.id.sbslsq_list);
        assertEquals(1, pending.getAdapter().getCount());
        assertEquals("2026-12-05 10:00:00", Screens.rowText(pending, 0, R.id.time));

        claims.findViewById(R.id.sbsl_title3).performClick();
        // Pages 0 and 1 sit next to each other in the pager, but the other pages get a view only
        // after their title is tapped.
        ListView rejected = page(claims, R.id.sbsl_viewpager, 3, R.id.sbslsq_list);
        assertEquals("打款凭证不清晰", Screens.rowText(rejected, 0, R.id.yuanyin));

        filter(claims, R.id.sbsl_saixuan, f -> {
            f.findViewById(R.id.dingdansaixuan_time1).performClick();
            pick(2026, 12, 1, 0, 0, 0);
            f.findViewById(R.id.sbslsx_qd).performClick();
        }, sbslSXActivity.class);
        // The date picked from time1 ends up as the end time: 2026, 12, 1, 0, 0, 0 gives
        // "2026-12-01 00:00:00".
        assertEquals("2026-12-01 00:00:00", SheBeiShenLingActivity.getEndTime());
        claims.findViewById(R.id.sbsl_title0).performClick();
        // The only pending claim, dated 2026-12-05, falls after the 2026-12-01 end, so the
        // reloaded page shows no rows.
        assertEquals(0, page(claims, R.id.sbsl_viewpager, 0, R.id.sbslsq_list).getAdapter().getCount());

        // Cleared directly on the static field so the pages read afterwards load without the
        // end-time filter.
        SheBeiShenLingActivity.setEndTime(null);
        claims.findViewById(R.id.sbsl_title2).performClick();
        ListView shipped = page(claims, R.id.sbsl_viewpager, 2, R.id.sbslsq_list);
        shadowOf(shipped).performItemClick(0);
        sbslxqActivity detail = next(claims, sbslxqActivity.class);
        // The detail loads its record asynchronously, so its fields are polled before the rest are
        // checked.
        waitFor(() -> "2026-11-20 14:00:00".equals(text(detail, R.id.time)));
        assertEquals("王合作", text(detail, R.id.name1));
        assertEquals("北京市-北京市-朝阳区建国路88号", text(detail, R.id.dz6));
        ListView items = detail.findViewById(R.id.sbslxq_list);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("12口共享充电柜", Screens.rowText(items, 1, R.id.title));
        detail.findViewById(R.id.dkpz).performClick();
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(BGAPhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The voucher preview path is the service's own url plus "files/voucher3.jpg", so the
        // picture is fetched from the same service.
        assertEquals(service.url() + "files/voucher3.jpg", preview.getStringExtra("EXTRA_PHOTO_PATH"));
        // The preview screen's content view holds a group whose first child is taken as the
        // ImageView to wait on.
        ViewGroup shown = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(BGAPhotoPreviewActivity.class, preview).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        Screens.waitForPicture((ImageView) shown.getChildAt(0));
    }

    @Test
    public void M2_unknownClaimNoClaimAndNoService() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("id", "1");
        // The record id travels as "id" inside a bundle under the "result" extra.
        Robolectric.buildActivity(sbslxqActivity.class, new Intent().putExtra("result", bundle)).setup();
        waitFor(() -> "记录不存在: 1".equals(ShadowToast.getTextOfLatestToast()));

        sbslxqActivity none = Robolectric.buildActivity(sbslxqActivity.class).setup().get();
        // With no extras the detail shows its toast and finishes during setup, so no wait is
        // needed before asserting.
        assertEquals("加载申领信息失败", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());

        // Offline, the list screen's load fails and reports the network-failure toast.
        service.offline(true);
        Robolectric.buildActivity(SheBeiShenLingActivity.class).setup();
        waitFor(() -> "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void M4_exchangesByStatusFilterAndDetail() throws Exception {
        JiFenDuiHuanSheBeiActivity exchanges = Robolectric.buildActivity(JiFenDuiHuanSheBeiActivity.class).setup().get();
        ListView pending = page(exchanges, R.id.jfdhsq_viewpager, 0, R.id.jfdhsbsq_list);
        // The pending page holds two exchanges before filtering.
        assertEquals(2, pending.getAdapter().getCount());
        assertEquals("向平台兑换", Screens.rowText(pending, 0, R.id.title));

        filter(exchanges, R.id.jfdhsq_saixuan, f -> {
            f.findViewById(R.id.r1).performClick();
            // Sets the single column of the dialog shown after tapping r1 to 2.
            pick(2);
            ((EditText) f.findViewById(R.id.name)).setText("赵合作");
            f.findViewById(R.id.jfdhsx_qd).performClick();
        }, jfdhsqSXActivity.class);
        ListView partner = page(exchanges, R.id.jfdhsq_viewpager, 0, R.id.jfdhsbsq_list);
        // The page already had an adapter with two rows, so page() returns at once; only the count
        // reaching 1 shows the filtered reload arrived.
        waitFor(() -> partner.getAdapter().getCount() == 1);
        assertEquals("向合作商兑换", Screens.rowText(partner, 0, R.id.title));

        shadowOf(partner).performItemClick(0);
        jfdhsbslxqActivity detail = next(exchanges, jfdhsbslxqActivity.class);
        waitFor(() -> "300".equals(text(detail, R.id.jf)));
        assertEquals("向其他合作商兑换", text(detail, R.id.sqfs));
        assertEquals("赵合作", text(detail, R.id.name2));
        assertEquals("上海市-上海市-浦东新区世纪大道100号", text(detail, R.id.dz6));
        assertEquals("共享充电宝", Screens.rowText(detail.findViewById(R.id.jfdhsbslxq_list), 0, R.id.title));

        exchanges.findViewById(R.id.jfdhsq_title3).performClick();
        // The rejected page (index 3) shows the reason in the yuanyin field of its first row.
        assertEquals("库存不足", Screens.rowText(page(exchanges, R.id.jfdhsq_viewpager, 3, R.id.jfdhsbsq_list), 0, R.id.yuanyin));
    }

    @Test
    public void M4_anApplicationOfAnotherKindIsNoExchange() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("id", "6");
        // For id 6 the exchange detail reports the record as missing.
        Robolectric.buildActivity(jfdhsbslxqActivity.class, new Intent().putExtra("result", bundle)).setup();
        waitFor(() -> "记录不存在: 6".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void M5_refundsByStateFilterAndDetail() throws Exception {
        DingDanTuiKuanSQActivity refunds = Robolectric.buildActivity(DingDanTuiKuanSQActivity.class).setup().get();
        ListView pending = page(refunds, R.id.ddtksq_viewpager, 0, R.id.ddtksq_list);
        assertEquals(1, pending.getAdapter().getCount());
        assertEquals("20.00", Screens.rowText(pending, 0, R.id.jine));
        assertEquals("望京火锅店", Screens.rowText(pending, 0, R.id.name));
        // Page 1 sits next to page 0, so its list is read here without tapping its title.
        ListView approved = page(refunds, R.id.ddtksq_viewpager, 1, R.id.ddtksq_list);
        assertEquals("9.90", Screens.rowText(approved, 0, R.id.jine));

        filter(refunds, R.id.ddtksq_saixuan, f -> {
            ((EditText) f.findViewById(R.id.order)).setText("MD202612100001");
            f.findViewById(R.id.ddqzjssx_qd).performClick();
        }, DingDanTuiKuanSXActivity.class);
        // rows() is used so the wait cannot pass while the page is between answers with no adapter
        // (-1).
        waitFor(() -> rows(refunds, R.id.ddtksq_viewpager, 0, R.id.ddtksq_list) == 0);

        refunds.findViewById(R.id.ddtksq_title2).performClick();
        ListView rejected = page(refunds, R.id.ddtksq_viewpager, 2, R.id.ddtksq_list);
        assertEquals("已按规则计费", Screens.rowText(rejected, 0, R.id.yuanyin));
        shadowOf(rejected).performItemClick(0);
        ddtksqxqActivity detail = next(refunds, ddtksqxqActivity.class);
        waitFor(() -> "已拒绝".equals(text(detail, R.id.time2)));
        assertEquals("99.00元", text(detail, R.id.sqtkje));
        assertEquals("用户要求全额退款", text(detail, R.id.sqyy));
        assertEquals("已按规则计费", text(detail, R.id.jjyy));
        detail.findViewById(R.id.ckxq).performClick();
        // The order button hands the refund's order id on as "orderId" in the "result" bundle,
        // here "4".
        assertEquals("4", shadowOf(detail).getNextStartedActivity().getBundleExtra("result").getString("orderId"));
    }

    @Test
    public void M5_noServiceForTheDetail() throws Exception {
        service.offline(true);
        Bundle bundle = new Bundle();
        bundle.putString("id", "1");
        bundle.putString("usedId", "5");
        // The refund detail takes both "id" and "usedId" from the bundle; offline, it reports the
        // network-failure toast.
        Robolectric.buildActivity(ddtksqxqActivity.class, new Intent().putExtra("result", bundle)).setup();
        waitFor(() -> "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void M6_aForcedEndFiledFromTheOrderThenTheListsAndDetail() throws Exception {
        Bundle order = new Bundle();
        order.putString("orderId", "2");
        // Order "2" is opened on the order detail screen, which must show status "未支付" before its
        // forced-end button is used.
        DingDanXiangQingJActivity inUse = Robolectric.buildActivity(DingDanXiangQingJActivity.class, new Intent().putExtra("result", order)).setup().get();
        waitFor(() -> "未支付".equals(text(inUse, R.id.mengdianxingxiy_ddzt)));
        inUse.findViewById(R.id.dingdanxiangqing_qzjs).performClick();
        Dialog end = ShadowDialog.getLatestDialog();
        ((EditText) end.findViewById(R.id.yunyin)).setText("用户忘记归还");
        end.findViewById(R.id.queding).performClick();
        waitFor(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));

        QiangZhiJieShuActivity ends = Robolectric.buildActivity(QiangZhiJieShuActivity.class).setup().get();
        ListView pending = page(ends, R.id.qzjssq_viewpager, 0, R.id.qzjssq_list);
        assertEquals(1, pending.getAdapter().getCount());
        assertEquals("中关村网吧", Screens.rowText(pending, 0, R.id.name));

        ends.findViewById(R.id.qzjssq_title2).performClick();
        ListView rejected = page(ends, R.id.qzjssq_viewpager, 2, R.id.qzjssq_list);
        assertEquals("订单已正常结束", Screens.rowText(rejected, 0, R.id.yuanyin));
        filter(ends, R.id.qzjssq_saixuan, f -> {
            ((EditText) f.findViewById(R.id.order)).setText("MD202612120001");
            f.findViewById(R.id.ddqzjssx_qd).performClick();
        }, QiangZhuJieShuSXActivity.class);
        ListView approved = page(ends, R.id.qzjssq_viewpager, 1, R.id.qzjssq_list);
        // Page 2 had an adapter before the filter, so the wait on its count reaching 0 marks the
        // filtered reload; the approved page's first row is read afterwards.
        waitFor(() -> rows(ends, R.id.qzjssq_viewpager, 2, R.id.qzjssq_list) == 0);
        assertEquals("3600", Screens.rowText(approved, 0, R.id.time1));

        shadowOf(approved).performItemClick(0);
        ddqzjssqActivity detail = next(ends, ddqzjssqActivity.class);
        // The forced-end detail is polled on time2 before its reason and channel fields are
        // checked.
        waitFor(() -> "2026-12-13 10:00:00".equals(text(detail, R.id.time2)));
        assertEquals("设备离线无法归还", text(detail, R.id.t11));
        assertEquals("微信", text(detail, R.id.name1));
    }

    @Test
    public void M7_superVipApplicationsUnderThePhoneFilter() throws Exception {
        ChaoJiVIPShenqingActivity vips = Robolectric.buildActivity(ChaoJiVIPShenqingActivity.class).setup().get();
        ListView list = page(vips, R.id.cjvipsq_viewpager, 0, R.id.cjvipsq_list);
        // Unfiltered, the first VIP page lists five applications.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("望京火锅店", Screens.rowText(list, 0, R.id.title));
        assertEquals("微信", Screens.rowText(list, 0, R.id.qudao));

        filter(vips, R.id.cjvipsq_saixuan, f -> {
            ((EditText) f.findViewById(R.id.phone)).setText("13900000002");
            f.findViewById(R.id.ddqzjssx_qd).performClick();
        }, cjvipspSXActivity.class);
        ListView filtered = page(vips, R.id.cjvipsq_viewpager, 0, R.id.cjvipsq_list);
        // The phone filter leaves two rows.
        waitFor(() -> filtered.getAdapter().getCount() == 2);
        // The order of the two filtered rows is not fixed, so the index of the row titled 中关村网吧 is
        // found first.
        int row = "中关村网吧".equals(Screens.rowText(filtered, 0, R.id.title)) ? 0 : 1;
        assertEquals("中关村网吧", Screens.rowText(filtered, row, R.id.title));
        assertEquals("支付宝", Screens.rowText(filtered, row, R.id.qudao));
        shadowOf(filtered).performItemClick(row);
        // The row tap hands the application's id on as "id" in the "result" bundle, here "16".
        assertEquals("16", shadowOf(vips).getNextStartedActivity().getBundleExtra("result").getString("id"));
    }

    @Test
    public void M7_noService() throws Exception {
        service.offline(true);
        Robolectric.buildActivity(ChaoJiVIPShenqingActivity.class).setup();
        waitFor(() -> "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}

/*
 * Drives the points store through Robolectric: the store listing with the account's points, and
 * the points details list with its type filter. It also covers an exchange with the platform that
 * stores an application and then pays postage, and an exchange with another partner that moves
 * points between accounts. store() opens the store with point and icePoint read from partner 1's
 * record. exchange() chooses the kind of exchange with a checkbox and one of an item, then opens
 * the matching form, and pickAddress feeds an address back into that form. The payment answer is
 * set per test through PayTask.answerForTests and reset after each test.
 */
package com.zalletra.miandian.mycenter.integralstore;

import static com.zalletra.miandian.Screens.rowText;
import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.mycenter.myapplication.JiFenDuiHuanSheBeiActivity;
import com.zalletra.miandian.mycenter.myapplication.MyApplicationsTest;
import com.zalletra.miandian.mycenter.myapplication.jfdhsbslxqActivity;
import com.zalletra.miandian.onlineprocurement.ShouHuoDiZhiActivity;
import com.zalletra.miandian.service.ServiceStandIn;
import com.zalletra.miandian.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** Jobs O1–O4: the points store, its details with a filter, exchanges with the platform and with a partner. */
@RunWith(RobolectricTestRunner.class)
public class PointsStoreTest {

    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
        JiFenMiXiActivity.setType(null);
        // The details filter lives in static fields; clearing them keeps one test's type choice
        // out of the next.
        JiFenMiXiActivity.setTypeId(null);
    }

    @After
    public void restorePayTask() {
        // A success answer set in O3 would otherwise make later payments succeed.
        PayTask.answerForTests(null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void awaitToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent, checks it targets type, and builds that activity from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private JSONObject partner(String id) {
        return service.records().find("partners", "id", id);
    }

    /** The store as the personal centre opens it, with the account's points. */
    private JiFenShangChengActivity store() throws Exception {
        Bundle bundle = new Bundle();
        // The store reads the points from the bundle it is given, so it shows whatever partner 1's
        // record holds: 5000 and 200 in O1.
        bundle.putInt("point", partner("1").getIntValue("point"));
        bundle.putInt("icePoint", partner("1").getIntValue("icePoint"));
        JiFenShangChengActivity store = Robolectric.buildActivity(JiFenShangChengActivity.class,
                new Intent().putExtra("result", bundle)).setup().get();
        // Items load asynchronously; the test waits for the adapter before any item is touched.
        waitFor(() -> items(store).getAdapter() != null);
        return store;
    }

    private static RecyclerView items(Activity store) {
        return store.findViewById(R.id.jifenshangcheng_rl);
    }

    private static View item(Activity store, int position, int id) {
        RecyclerView list = items(store);
        // Without layout the RecyclerView binds no holders. There is no wait here, so callers use
        // this only after store() has seen the adapter.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The exchange form the store opens with one of the item at this position chosen. */
    private <T extends Activity> T exchange(int position, Class<T> form) throws Exception {
        JiFenShangChengActivity store = store();
        ((CheckBox) store.findViewById(form == XiangPingtaiDHActivity.class ? R.id.checkbox0 : R.id.checkbox1)).setChecked(true);
        item(store, position, R.id.jia).performClick();
        store.findViewById(R.id.jifenshangcheng_xiayibu).performClick();
        return next(store, form);
    }

    /** Picks the first address of the list on the address screen the form opens. */
    private static void pickAddress(Activity form, int card) throws Exception {
        form.findViewById(card).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        ShouHuoDiZhiActivity addresses = Robolectric.buildActivity(ShouHuoDiZhiActivity.class, pick).setup().get();
        ListView list = addresses.findViewById(R.id.shouhuodizhi_list);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(0);
        shadowOf(form).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        // Drops the address screen's intent, so a later next() or getNextStartedActivity sees only
        // what the form starts afterwards.
        shadowOf(form).clearNextStartedActivities();
    }

    private static NumberPicker picker(View view) {
        // Depth-first search that returns the first NumberPicker under view, or null when there is
        // none. The test reaches the picker through the dialog's decor view rather than by id.
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = picker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void O1_storeShowsThePointsAndTheItems() throws Exception {
        JiFenShangChengActivity store = store();
        assertEquals("5000", text(store, R.id.kyjf));
        assertEquals("200", text(store, R.id.djjf));
        assertEquals(2, items(store).getAdapter().getItemCount());
        assertEquals("共享充电宝", ((TextView) item(store, 0, R.id.zxcg_item_title)).getText().toString());
        assertEquals("2000", ((TextView) item(store, 1, R.id.jifen)).getText().toString());

        // Two clicks on item 1, at 2000 points each, give 4000 on the form. With no exchange kind
        // checked, next step opens the platform form.
        item(store, 1, R.id.jia).performClick();
        item(store, 1, R.id.jia).performClick();
        assertEquals("2", ((EditText) item(store, 1, R.id.shu)).getText().toString());
        store.findViewById(R.id.jifenshangcheng_xiayibu).performClick();
        XiangPingtaiDHActivity form = next(store, XiangPingtaiDHActivity.class);
        assertEquals("4000", text(form, R.id.jf));
        assertEquals("0", text(form, R.id.yf));
    }

    @Test
    public void O1_nothingChosenOrNoService() throws Exception {
        JiFenShangChengActivity store = store();
        store.findViewById(R.id.jifenshangcheng_xiayibu).performClick();
        assertEquals("请选择要兑换的商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(store).getNextStartedActivity());

        service.offline(true);
        Robolectric.buildActivity(JiFenShangChengActivity.class, store.getIntent()).setup();
        awaitToast("联网请求数据失败，请稍后重试");
    }

    @Test
    public void O2_detailsListTheRecordsUnderTheFilter() throws Exception {
        JiFenMiXiActivity details = Robolectric.buildActivity(JiFenMiXiActivity.class).setup().get();
        ListView list = details.findViewById(R.id.jfmx_list);
        waitFor(() -> list.getAdapter() != null);
        // Three records before any filter, newest-looking first as asserted for row 0.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("向平台兑换商品", rowText(list, 0, R.id.t1));
        assertEquals("500", rowText(list, 0, R.id.t3));
        assertEquals("2026-11-20 10:30:00", rowText(list, 0, R.id.t6));

        details.findViewById(R.id.jfmx_shaixuan).performClick();
        Intent open = shadowOf(details).getNextStartedActivityForResult().intent;
        JiFenMingXiSXActivity filter = Robolectric.buildActivity(JiFenMingXiSXActivity.class, open).setup().get();
        filter.findViewById(R.id.rtype).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        // Option 6 of the type picker shows the platform-gift type in the filter's field.
        picker(types.getWindow().getDecorView()).setValue(6);
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("平台赠送", text(filter, R.id.jfmxsx_lx));
        filter.findViewById(R.id.jfmxsx_qd).performClick();
        assertTrue(filter.isFinishing());
        // Even with RESULT_CANCELED and no data, the list reloads to the single matching record,
        // because the type travels through JiFenMiXiActivity's static fields.
        shadowOf(details).receiveResult(open, Activity.RESULT_CANCELED, null);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("平台赠送", rowText(list, 0, R.id.t1));
        assertEquals("3000", rowText(list, 0, R.id.t3));
    }

    @Test
    public void O2_noService() throws Exception {
        service.offline(true);
        Robolectric.buildActivity(JiFenMiXiActivity.class).setup();
        awaitToast("联网请求数据失败，请稍后重试");
    }

    @Test
    public void O3_platformExchangeKeepsAnApplicationAndPaysThePostage() throws Exception {
        XiangPingtaiDHActivity form = exchange(0, XiangPingtaiDHActivity.class);
        // Item 0 costs 500 points and carries 10.0 postage.
        assertEquals("500", text(form, R.id.jf));
        assertEquals("10.0", text(form, R.id.yf));
        pickAddress(form, R.id.xpydh_r2);
        assertEquals("王合作", text(form, R.id.name));
        form.findViewById(R.id.queding).performClick();
        // Confirming submits asynchronously, and the pay screen starts only after the answer,
        // hence the wait.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        ShenQingTiJiaoActivity pay = next(form, ShenQingTiJiaoActivity.class);
        assertEquals("申请提交成功", ShadowToast.getTextOfLatestToast());

        List<JSONObject> applications = service.records().table("applications");
        JSONObject application = applications.get(applications.size() - 1);
        // convertType "0" marks the platform exchange, and realPayAmount holds the 500 points
        // used.
        assertEquals("pointsConvert", application.getString("kind"));
        assertEquals("0", application.getString("convertType"));
        assertEquals("500", application.getString("realPayAmount"));
        assertEquals("北京市-北京市-朝阳区建国路88号", application.getString("address"));
        assertEquals("共享充电宝", application.getJSONArray("list").getJSONObject(0).getString("itemName"));
        // Partner 1's points drop from 5000 to 4500, and points record 5 of type "1" is written.
        assertEquals(4500, partner("1").getIntValue("point"));
        assertEquals("1", service.records().find("points", "id", "5").getString("pointType"));

        assertEquals("￥10.0", text(pay, R.id.jine));
        ((CheckBox) pay.findViewById(R.id.checkbox1)).setChecked(true);
        pay.findViewById(R.id.zhifu_xyb).performClick();
        awaitToast("支付失败");
        assertFalse(pay.isFinishing());

        ((CheckBox) pay.findViewById(R.id.checkbox0)).setChecked(true);
        pay.findViewById(R.id.zhifu_xyb).performClick();
        // checkbox0 pays through the WXPayEntryActivity route. Once the latest dialog is no longer
        // showing, a cancelled PayResp is delivered to that activity, and the pay screen shows the
        // cancel toast and finishes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(cancelled);
        awaitToast("取消支付");
        assertTrue(pay.isFinishing());

        PayTask.answerForTests(Collections.singletonMap("resultStatus", "9000"));
        // The earlier screen has finished, so a new one is built from the same intent to pay with
        // the answer now set.
        pay = Robolectric.buildActivity(ShenQingTiJiaoActivity.class, pay.getIntent()).setup().get();
        ((CheckBox) pay.findViewById(R.id.checkbox1)).setChecked(true);
        pay.findViewById(R.id.zhifu_xyb).performClick();
        awaitToast("支付成功");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void O3_noAddressNoPointsARefusalAndNoService() throws Exception {
        XiangPingtaiDHActivity form = exchange(0, XiangPingtaiDHActivity.class);
        form.findViewById(R.id.queding).performClick();
        // The address is checked first, then an empty points field.
        assertEquals("请选择收货地址！", ShadowToast.getTextOfLatestToast());
        pickAddress(form, R.id.xpydh_r2);
        ((EditText) form.findViewById(R.id.syjf)).setText("");
        form.findViewById(R.id.queding).performClick();
        assertEquals("请输入使用积分", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.syjf)).setText("500");
        // Lowering partner 1's points to 100 makes the service refuse the 500 points.
        partner("1").put("point", 100);
        form.findViewById(R.id.queding).performClick();
        awaitToast("积分不足");
        service.offline(true);
        form.findViewById(R.id.queding).performClick();
        awaitToast("联网请求数据失败，请稍后重试");
        ((EditText) form.findViewById(R.id.syjf)).setText("6000");
        form.findViewById(R.id.queding).performClick();
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        // None of the refused attempts adds an application; the pointsConvert count stays at 9.
        assertEquals(9, service.records().where("applications", a -> "pointsConvert".equals(a.getString("kind"))).size());

        Bundle extras = new Bundle();
        // A pay screen built by hand with postage 10.0 and an application id, 99, that has no
        // record.
        extras.putDouble("postMan", 10.0);
        extras.putString("id", "99");
        ShenQingTiJiaoActivity pay = Robolectric.buildActivity(ShenQingTiJiaoActivity.class,
                new Intent().putExtra("result", extras)).setup().get();
        pay.findViewById(R.id.zhifu_xyb).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        ((CheckBox) pay.findViewById(R.id.checkbox1)).setChecked(true);
        // The service is still offline here, so the payment request itself fails.
        pay.findViewById(R.id.zhifu_xyb).performClick();
        awaitToast("请求支付失败");
        service.offline(false);
        pay.findViewById(R.id.zhifu_xyb).performClick();
        // Back online, the service reports that record 99 is not found.
        awaitToast("记录不存在: 99");
    }

    @Test
    public void O4_partnerExchangeMovesThePoints() throws Exception {
        XiangHeZuoShangDHActivity form = exchange(1, XiangHeZuoShangDHActivity.class);
        // Item 1 costs 2000 points.
        assertEquals("2000", text(form, R.id.xhjf));
        pickAddress(form, R.id.xhzsdh_r2);
        form.findViewById(R.id.xhzsdh_hzs).performClick();
        Intent open = shadowOf(form).getNextStartedActivityForResult().intent;
        HeZuoShangLieBiaoActivity partners = Robolectric.buildActivity(HeZuoShangLieBiaoActivity.class, open).setup().get();
        ((EditText) partners.findViewById(R.id.sou)).setText("13800000004");
        partners.findViewById(R.id.xzhzs_button).performClick();
        waitFor(() -> text(partners, R.id.name).equals("赵合作"));
        assertEquals(View.VISIBLE, partners.findViewById(R.id.xzhzs_r3).getVisibility());
        partners.findViewById(R.id.hzs_rl).performClick();
        assertTrue(partners.isFinishing());
        shadowOf(form).receiveResult(open, shadowOf(partners).getResultCode(), shadowOf(partners).getResultIntent());
        assertEquals("赵合作", text(form, R.id.xzfhhzs));

        form.findViewById(R.id.queding).performClick();
        awaitToast("申请提交成功");
        // Submitting finishes both the form and the store kept in the static jfsc field.
        assertTrue(form.isFinishing() && JiFenShangChengActivity.jfsc.isFinishing());
        // 2000 points move from partner 1 (5000 to 3000) to partner 2, who therefore had 800
        // before (now 2800).
        assertEquals(3000, partner("1").getIntValue("point"));
        assertEquals(2800, partner("2").getIntValue("point"));
        List<JSONObject> exchanges = service.records().where("applications", a -> "pointsConvert".equals(a.getString("kind")));
        JSONObject application = exchanges.get(exchanges.size() - 1);
        assertEquals("1", application.getString("convertType"));
        // convertType "1" marks a partner exchange, and converId names partner 2. Points record 6
        // of type "5" is written.
        assertEquals("2", application.getString("converId"));
        assertEquals("5", service.records().find("points", "id", "6").getString("pointType"));

        JiFenDuiHuanSheBeiActivity.setSQFS(null);   // 我的申请 → 积分兑换设备 opens it as the seeded ones
        JiFenDuiHuanSheBeiActivity.setsName(null);
        JiFenDuiHuanSheBeiActivity.setsPhone(null);
        JiFenDuiHuanSheBeiActivity mine = Robolectric.buildActivity(JiFenDuiHuanSheBeiActivity.class).setup().get();
        // Row 0 of the first page's list opens a detail expected to show 2000 points and the
        // picked address.
        shadowOf(MyApplicationsTest.page(mine, R.id.jfdhsq_viewpager, 0, R.id.jfdhsbsq_list)).performItemClick(0);
        jfdhsbslxqActivity detail = next(mine, jfdhsbslxqActivity.class);
        waitFor(() -> "2000".equals(text(detail, R.id.jf)));
        assertEquals("北京市-北京市-朝阳区建国路88号", text(detail, R.id.dz6));
    }

    @Test
    public void O4_noAddressNoPartnerAndTheSearchsErrors() throws Exception {
        XiangHeZuoShangDHActivity form = exchange(1, XiangHeZuoShangDHActivity.class);
        form.findViewById(R.id.queding).performClick();
        // The partner form also checks the address first, then the sending partner.
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        pickAddress(form, R.id.xhzsdh_r2);
        form.findViewById(R.id.queding).performClick();
        assertEquals("请选择发货合作商", ShadowToast.getTextOfLatestToast());

        HeZuoShangLieBiaoActivity partners = Robolectric.buildActivity(HeZuoShangLieBiaoActivity.class).setup().get();
        EditText phone = partners.findViewById(R.id.sou);
        partners.findViewById(R.id.xzhzs_sou).performClick();
        // An empty phone is refused before any search.
        assertEquals("请输入合作商手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000001");
        partners.findViewById(R.id.xzhzs_sou).performClick();
        // 13800000001 gets the enter-another-partner toast instead of a search result.
        assertEquals("请输入其他合作商手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("13900000000");
        partners.findViewById(R.id.xzhzs_sou).performClick();
        // An unknown phone gets the service's not-found message with the phone number.
        awaitToast("记录不存在: 13900000000");
        service.offline(true);
        partners.findViewById(R.id.xzhzs_sou).performClick();
        awaitToast("联网请求数据失败，请稍后重试");
        partners.findViewById(R.id.hzs_rl).performClick();
        // With no partner found, clicking the result row leaves the list open.
        assertFalse(partners.isFinishing());
    }
}

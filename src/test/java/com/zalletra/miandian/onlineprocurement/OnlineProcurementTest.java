/*
 * Tests the purchase flow. A product grid takes quantities, and an order form takes an address
 * from the address list. Submitting creates the purchase and opens payment, which has two paths.
 * The flow ends with the list of one's purchase orders and one order's details. The helpers chain
 * the screens in order: chooseProducts sets quantities, orderForm carries them to the form and
 * picks an address by passing the address screen's result back, and submit presses pay and starts
 * the payment screen. Each test signs in as partner "1", and the PayTask answer is reset after
 * each one.
 */
package com.zalletra.miandian.onlineprocurement;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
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

/** Jobs I1–I5: the product grid, submitting a purchase order, addresses, payment, my purchase orders. */
@RunWith(RobolectricTestRunner.class)
public class OnlineProcurementTest {

    /**
     * Built fresh in start and read for the purchases, products and addresses tables. Tests also
     * switch it offline.
     */
    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
    }

    @After
    public void restorePayTask() {
        // PayTask.answerForTests is given null after every test, so the answer I4 sets is not left
        // for a later test.
        PayTask.answerForTests(null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent, checks that it targets the expected class, and builds
        // that activity from the same intent, so its extras arrive as the app sent them.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits until the adapter holds the row, then measures and lays the list out at a fixed 1080
     * by 4000 size. RecyclerView creates view holders only during layout, so without it
     * findViewHolderForAdapterPosition finds nothing. The height leaves room for the rows these
     * tests read.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Does what Taps.confirm does, which this package cannot see. It presses the latest platform
     * dialog's positive button and runs the main looper, so the work the click posted is done.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grid with two of the first product and one of the third chosen. */
    private ZaiXianCaiGouActivity chooseProducts() throws Exception {
        ZaiXianCaiGouActivity grid = Robolectric.buildActivity(ZaiXianCaiGouActivity.class).setup().get();
        RecyclerView list = grid.findViewById(R.id.zaixiancaigou_rl);
        // Each plus tap adds one. Row 0 gets two taps and row 2 gets one, a total of 3.
        row(list, 0).itemView.findViewById(R.id.zxcg_item_jia).performClick();
        row(list, 0).itemView.findViewById(R.id.zxcg_item_jia).performClick();
        row(list, 2).itemView.findViewById(R.id.zxcg_item_jia).performClick();
        return grid;
    }

    /** From the grid to the order form, with the first address of the list picked. */
    private TiJiaoDingDanActivity orderForm() throws Exception {
        ZaiXianCaiGouActivity grid = chooseProducts();
        grid.findViewById(R.id.zaixiancaigou_tjdd).performClick();
        TiJiaoDingDanActivity form = next(grid, TiJiaoDingDanActivity.class);
        // The address row starts the address screen for a result. The test builds that screen from
        // the same intent, taps the first address, and passes its result code and intent back as
        // the form would receive them.
        form.findViewById(R.id.zaixiancaigou_tjdd_r2).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        ShouHuoDiZhiActivity addresses = Robolectric.buildActivity(ShouHuoDiZhiActivity.class, pick).setup().get();
        ListView list = addresses.findViewById(R.id.shouhuodizhi_list);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(0);
        // Picking an address finishes the address screen at once when it was opened for a result.
        assertTrue(addresses.isFinishing());
        shadowOf(form).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        // The address screen's start is still queued among started activities. Clearing it lets
        // submit wait for the payment screen alone.
        shadowOf(form).clearNextStartedActivities();
        return form;
    }

    /** Submits the order form and starts the payment screen it opens. */
    private ZhiFuActivity submit(TiJiaoDingDanActivity form) throws Exception {
        form.findViewById(R.id.dingdantijiao_qzf).performClick();
        // Order creation finishes later, so the payment screen's start is awaited before next
        // takes it.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        return next(form, ZhiFuActivity.class);
    }

    @Test
    public void I1_gridShowsTheProductsAndCountsTheQuantities() throws Exception {
        ZaiXianCaiGouActivity grid = chooseProducts();
        RecyclerView list = grid.findViewById(R.id.zaixiancaigou_rl);
        // Three products are listed. The count field sums all chosen quantities, 2 + 1 = 3.
        assertEquals(3, list.getAdapter().getItemCount());
        Row first = new Row(row(list, 0));
        assertEquals("6口共享充电柜", first.text(R.id.zxcg_item_title));
        assertEquals("￥1200", first.text(R.id.zxcg_item_jg));
        assertEquals("3", text(grid, R.id.zaixiancaigou_t));

        // One minus tap on row 0 brings that row to 1 and the total to 2.
        row(list, 0).itemView.findViewById(R.id.zxcg_item_jian).performClick();
        assertEquals("1", new Row(row(list, 0)).text(R.id.zxcg_item_shu));
        assertEquals("2", text(grid, R.id.zaixiancaigou_t));
    }

    @Test
    public void I1_nothingChosenOrNoServiceKeepsTheGrid() throws Exception {
        ZaiXianCaiGouActivity grid = Robolectric.buildActivity(ZaiXianCaiGouActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) grid.findViewById(R.id.zaixiancaigou_rl)).getAdapter() != null);
        grid.findViewById(R.id.zaixiancaigou_tjdd).performClick();
        assertEquals("请选择要购买的商品", ShadowToast.getTextOfLatestToast());
        // With nothing chosen, the grid refuses at once and starts no activity.
        assertNull(shadowOf(grid).getNextStartedActivity());

        service.offline(true);
        // A second grid built offline fails its product load. Only the toast is checked, so the
        // activity is not kept.
        Robolectric.buildActivity(ZaiXianCaiGouActivity.class).setup();
        awaitToast("联网请求数据失败，请稍后重试");
    }

    @Test
    public void I2_submitsTheChosenItemsToThePickedAddress() throws Exception {
        TiJiaoDingDanActivity form = orderForm();
        // The form totals the chosen items: three pieces, 2460.0 in t5 and t7, 40.0 in t9, and one
        // list row per distinct product, two here. The region is province, city and district
        // joined by dashes.
        assertEquals("3", text(form, R.id.t2));
        assertEquals("￥2460.0", text(form, R.id.t5));
        assertEquals("￥40.0", text(form, R.id.t9));
        assertEquals("￥2460.0", text(form, R.id.t7));
        assertEquals(2, ((ListView) form.findViewById(R.id.tijiao_list)).getAdapter().getCount());
        assertEquals("北京市-北京市-朝阳区", text(form, R.id.diqut));

        ZhiFuActivity pay = submit(form);
        assertEquals("订单创建成功", ShadowToast.getTextOfLatestToast());
        List<JSONObject> purchases = service.records().table("purchases");
        // The order just created is the last row of the purchases table.
        JSONObject order = purchases.get(purchases.size() - 1);
        assertEquals("￥2460.0", text(pay, R.id.jine));
        assertEquals("1", order.getString("partnerId"));
        assertEquals("北京市-北京市-朝阳区建国路88号", order.getString("address"));
        // The stored address appends the street to the region. The amount is kept with two
        // decimals, "2460.00", while the screens show "2460.0".
        assertEquals("2460.00", order.getString("realPayAmount"));
        assertEquals("2", order.getJSONArray("purchaseItems").getJSONObject(0).getString("buyCounts"));
    }

    @Test
    public void I2_noAddressOrARefusedOrderKeepsTheForm() throws Exception {
        ZaiXianCaiGouActivity grid = chooseProducts();
        grid.findViewById(R.id.zaixiancaigou_tjdd).performClick();
        TiJiaoDingDanActivity form = next(grid, TiJiaoDingDanActivity.class);
        // Submitting a form with no address picked is refused before any request.
        form.findViewById(R.id.dingdantijiao_qzf).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

        form = orderForm();
        // With the first product removed, the service refuses the order with its not-found message
        // for id 1, and no payment screen starts.
        service.records().table("products").remove(0);
        form.findViewById(R.id.dingdantijiao_qzf).performClick();
        awaitToast("记录不存在: 1");
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    private static void awaitToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void I3_listsAddsAndDeletesAddresses() throws Exception {
        ShouHuoDiZhiActivity addresses = Robolectric.buildActivity(ShouHuoDiZhiActivity.class).setup().get();
        ListView list = addresses.findViewById(R.id.shouhuodizhi_list);
        waitFor(() -> list.getAdapter() != null);
        // The address list loads the two saved addresses.
        assertEquals(2, list.getAdapter().getCount());

        addresses.findViewById(R.id.shanghuxinxixiugai_bc).performClick();
        TianJiaDiZhiActivity add = next(addresses, TianJiaDiZhiActivity.class);
        ((EditText) add.findViewById(R.id.tianjiashouhuodizhi_name)).setText("陈收货");
        ((EditText) add.findViewById(R.id.tianjiashouhuodizhi_phone)).setText("13900000009");
        ((EditText) add.findViewById(R.id.tianjiashouhuodizhi_dz)).setText("人民路5号");
        // The region picker is confirmed at its preselected value, and the test reads the text it
        // produced.
        add.findViewById(R.id.tianjiashouhuodizhi_dq).performClick();
        confirm();
        String region = text(add, R.id.tianjiashouhuodizhi_dq);
        // Saving asks for confirmation, then finishes the add screen once the service answers.
        add.findViewById(R.id.tianjiashouhuodizhi_bc).performClick();
        confirm();
        waitFor(add::isFinishing);
        JSONObject added = service.records().find("addresses", "receiver", "陈收货");
        // The region text equals the record's province, city and district joined by dashes, and
        // the address belongs to the signed-in partner.
        assertEquals(region, added.getString("province") + "-" + added.getString("city") + "-" + added.getString("district"));
        assertEquals("1", added.getString("partnerId"));

        ShadowToast.reset();   // the add answered 操作成功 too: wait for the delete's own answer
        ListAdapter shown = list.getAdapter();
        // The delete button on a row built by getView is clicked and confirmed. The service then
        // no longer holds address 1.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        confirm();
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(service.records().find("addresses", "id", "1"));
        waitFor(() -> list.getAdapter() != shown);   // the list is loaded again, without the deleted address
    }

    @Test
    public void I3_emptyFieldsARefusedDeleteAndNoService() throws Exception {
        TianJiaDiZhiActivity add = Robolectric.buildActivity(TianJiaDiZhiActivity.class).setup().get();
        add.findViewById(R.id.tianjiashouhuodizhi_bc).performClick();
        confirm();
        // An empty form is refused first for the receiver's name. With name and phone filled, the
        // next refusal is the region.
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.tianjiashouhuodizhi_name)).setText("陈收货");
        ((EditText) add.findViewById(R.id.tianjiashouhuodizhi_phone)).setText("13900000009");
        add.findViewById(R.id.tianjiashouhuodizhi_bc).performClick();
        confirm();
        assertEquals("请选择收货地区", ShadowToast.getTextOfLatestToast());

        ShouHuoDiZhiActivity addresses = Robolectric.buildActivity(ShouHuoDiZhiActivity.class).setup().get();
        ListView list = addresses.findViewById(R.id.shouhuodizhi_list);
        waitFor(() -> list.getAdapter() != null);
        // The first address is removed behind the loaded list, so deleting its row gets the
        // service's not-found answer for id 1.
        service.records().table("addresses").remove(0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        confirm();
        awaitToast("记录不存在: 1");

        service.offline(true);
        // Built offline, the address list fails its load.
        Robolectric.buildActivity(ShouHuoDiZhiActivity.class).setup();
        awaitToast("联网请求数据失败，请稍后重试");
    }

    @Test
    public void I4_alipayAndWechatAnswerUnpaidUnlessATestSaysPaid() throws Exception {
        TiJiaoDingDanActivity form = orderForm();
        ZhiFuActivity pay = submit(form);
        ((CheckBox) pay.findViewById(R.id.checkbox1)).setChecked(true);
        // Checkbox 1 pays through PayTask. With no answer set by the test it reports failure, and
        // the screen stays open.
        pay.findViewById(R.id.zhifu_xyb).performClick();
        awaitToast("支付失败");
        assertFalse(pay.isFinishing());

        ((CheckBox) pay.findViewById(R.id.checkbox0)).setChecked(true);
        // The two methods exclude each other, so ticking checkbox 0 unticks checkbox 1.
        assertFalse(((CheckBox) pay.findViewById(R.id.checkbox1)).isChecked());
        pay.findViewById(R.id.zhifu_xyb).performClick();
        // Checkbox 0 takes the WeChat path. That path shows a dialog while it requests payment.
        // Once the dialog closes, the answer is delivered by calling onResp on a
        // WXPayEntryActivity with a user-cancel response.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(cancelled);
        awaitToast("取消支付");
        // A cancelled payment closes both the payment screen and the order form.
        assertTrue(pay.isFinishing() && form.isFinishing());

        // The answer set here makes the PayTask path report success. A fresh order and payment
        // screen are needed because the earlier ones have finished.
        PayTask.answerForTests(Collections.singletonMap("resultStatus", "9000"));
        pay = submit(orderForm());
        ((CheckBox) pay.findViewById(R.id.checkbox1)).setChecked(true);
        pay.findViewById(R.id.zhifu_xyb).performClick();
        awaitToast("支付成功");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void I4_noMethodAnUnknownOrderAndNoService() throws Exception {
        Bundle extras = new Bundle();
        // The screen takes the amount as a double under "total" and the order id under "OrderID",
        // both inside the "result" bundle. Order 99 does not exist.
        extras.putDouble("total", 60.0);
        extras.putString("OrderID", "99");
        Intent intent = new Intent().putExtra("result", extras);
        ZhiFuActivity pay = Robolectric.buildActivity(ZhiFuActivity.class, intent).setup().get();
        // With no method ticked, paying is refused at once.
        pay.findViewById(R.id.zhifu_xyb).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        ((CheckBox) pay.findViewById(R.id.checkbox1)).setChecked(true);
        pay.findViewById(R.id.zhifu_xyb).performClick();
        awaitToast("记录不存在: 99");

        // Offline, the WeChat path fails to request payment.
        service.offline(true);
        ((CheckBox) pay.findViewById(R.id.checkbox0)).setChecked(true);
        pay.findViewById(R.id.zhifu_xyb).performClick();
        awaitToast("请求支付失败");
    }

    @Test
    public void I5_ordersByStateAndOneOrdersDetails() throws Exception {
        // One more order is submitted, so the first tab, fragment 0, lists two orders, the new one
        // (number 5) first. Each order row nests a list of its items.
        submit(orderForm());
        CGWoDeDingDanActivity orders = Robolectric.buildActivity(CGWoDeDingDanActivity.class).setup().get();
        RecyclerView waiting = orders.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.cgdingdan_recycler);
        waitFor(() -> waiting.getAdapter() != null && waiting.getAdapter().getItemCount() == 2);
        Row newest = new Row(row(waiting, 0));
        assertEquals("5", newest.text(R.id.wodedingdan_bianhao));
        RecyclerView items = newest.holder.itemView.findViewById(R.id.cgyqx_recycler);
        assertEquals("6口共享充电柜", new Row(row(items, 0)).text(R.id.wodedingdan_type));

        // The shipped tab shows fragment 1. Tapping its first row opens the details screen, which
        // fills after its own load, so its order number is awaited.
        orders.findViewById(R.id.cg_wodedingdan_yfh).performClick();
        RecyclerView shipped = orders.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.cgdingdan_recycler);
        row(shipped, 0).itemView.performClick();
        DingDanXiangQingActivity details = next(orders, DingDanXiangQingActivity.class);
        waitFor(() -> text(details, R.id.ddh).equals("2"));
        // The details show the total with two decimals and the huok field as a plain double,
        // 2120.0.
        assertEquals("￥2150.00", text(details, R.id.hjje));
        assertEquals("2120.0", text(details, R.id.huok));
        assertEquals("顺丰速运", text(details, R.id.kds));
        assertEquals("2026112022001400001", text(details, R.id.zfdh));
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.ddxq_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void I5_answersAfterTheScreenIsLeft() throws Exception {
        // The whole check is done in Screens.leaveBeforeTheAnswers, given the order-list screen
        // and no intent.
        Screens.leaveBeforeTheAnswers(service, CGWoDeDingDanActivity.class, null);
    }

    @Test
    public void I5_anUnknownOrderAndNoService() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("id", "99");
        // Details for order 99 report the service's not-found message.
        DingDanXiangQingActivity details = Robolectric.buildActivity(DingDanXiangQingActivity.class,
                new Intent().putExtra("result", extras)).setup().get();
        awaitToast("记录不存在: 99");

        service.offline(true);
        // Built offline, the order list fails its load.
        Robolectric.buildActivity(CGWoDeDingDanActivity.class).setup();
        awaitToast("联网请求数据失败，请稍后重试");
    }

    /** The views of one list row. */
    private static final class Row {
        /**
         * Holds one view holder, so a test can read several text fields of the same row.
         */
        final RecyclerView.ViewHolder holder;

        Row(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        String text(int id) {
            return ((TextView) holder.itemView.findViewById(id)).getText().toString();
        }
    }
}

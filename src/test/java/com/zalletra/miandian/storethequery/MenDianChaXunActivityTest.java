/*
 * Tests the store query for account 1: its counters and store list, filtering through
 * MenDianSaiXuanActivity, the category picker, the phone search and the error toasts. The filter
 * values live in static fields of MenDianChaXunActivity. The filter screen writes them, and the
 * query lists stores by them after a result comes back, so start() resets each one to null. The
 * main test first adds a paid order and a refund request to give the counters known values. It
 * then walks the filter screen twice, feeding its result back by hand each time.
 */
package com.zalletra.miandian.storethequery;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.myorder.DingDanXiangQingYActivity;
import com.zalletra.miandian.mystore.MenDianXiangQingActivity;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Job E5: the store query's counters and its store list under the filter screen's choices. */
@RunWith(RobolectricTestRunner.class)
public class MenDianChaXunActivityTest {

    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
        // These setters are static, so choices left by an earlier test would otherwise still
        // narrow the list.
        MenDianChaXunActivity.setStoreName(null);
        MenDianChaXunActivity.setStatus(null);
        MenDianChaXunActivity.setSite(null);
        MenDianChaXunActivity.setSort(null);
        MenDianChaXunActivity.setRegion(null);
        MenDianChaXunActivity.setPhone(null);
    }

    private static String text(MenDianChaXunActivity query, int id) {
        return ((TextView) query.findViewById(id)).getText().toString();
    }

    /**
     * Builds each row through the adapter's getView with no recycled view, so the names come from
     * the adapter's data even for rows not on screen.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.mendianchaxun_list_n)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks the given item in the latest androidx AlertDialog's list, the kind of dialog the
     * filter screen's status and sort choices open.
     */
    private static void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(item);
    }

    @Test
    public void E5_countersAndTheFilteredList() throws Exception {
        // An order dated today, worth 5.00 with payStatus 1, is added to feed the counters
        // asserted below.
        JSONObject order = new JSONObject();
        order.put("id", "9");
        order.put("deviceId", "1");
        order.put("storeId", "1");
        order.put("partnerId", "1");
        order.put("money", "5.00");
        order.put("payStatus", "1");
        order.put("createTime", LocalDate.now() + " 08:00:00");
        service.records().table("orders").add(order);
        Bundle finished = new Bundle();
        finished.putString("orderId", "1");
        // Opening order 1's detail and sending a 1.50 refund through its dialog adds the refund
        // that the jrtks counter is expected to show as 1.
        DingDanXiangQingYActivity paid = Robolectric.buildActivity(DingDanXiangQingYActivity.class, new Intent().putExtra("result", finished)).setup().get();
        waitFor(() -> "支付成功".equals(((TextView) paid.findViewById(R.id.mengdianxingxiy_ddzt)).getText().toString()));
        paid.findViewById(R.id.dingdanxiangqing_tksq).performClick();
        Dialog refund = ShadowDialog.getLatestDialog();
        ((EditText) refund.findViewById(R.id.jine)).setText("1.50");
        ((EditText) refund.findViewById(R.id.yunyin)).setText("充电宝无法充电");
        refund.findViewById(R.id.queding).performClick();
        waitFor(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        MenDianChaXunActivity query = Robolectric.buildActivity(MenDianChaXunActivity.class).setup().get();
        ListView list = query.findViewById(R.id.mengdianchaxun_list);
        // The adapter is set only once the store answer arrives, so the counters are read after
        // that.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("3", text(query, R.id.mds));
        assertEquals("1", text(query, R.id.list_tjine));
        assertEquals("5.00", text(query, R.id.list_fjine));
        assertEquals("1", text(query, R.id.jrtks));
        assertEquals("208.00", text(query, R.id.lj99));
        // Unfiltered, three stores are expected, in this order.
        assertEquals(List.of("望京火锅店", "中关村网吧", "西单咖啡馆"), names(list));

        query.findViewById(R.id.mengdianchaxun_saixuan).performClick();
        // The filter screen is started for a result, and its Intent is kept both to build that
        // screen and to hand the result back.
        Intent toFilter = shadowOf(query).getNextStartedActivityForResult().intent;
        MenDianSaiXuanActivity filter = Robolectric.buildActivity(MenDianSaiXuanActivity.class, toFilter).setup().get();
        filter.findViewById(R.id.rztai).performClick();
        // Item 0 of the status list and item 3 of the sort list are stored as "0" and "3", as
        // asserted after confirming; the region text is typed directly.
        choose(0);
        filter.findViewById(R.id.rpaix).performClick();
        choose(3);
        ((EditText) filter.findViewById(R.id.mdqy)).setText("北京");
        filter.findViewById(R.id.mdsx_qd).performClick();
        assertEquals("0", MenDianChaXunActivity.getStatus());
        assertEquals("3", MenDianChaXunActivity.getSort());
        // Result code 0 with no data is enough for the query to reload under the static filters,
        // after which two stores remain, in the new order.
        shadowOf(query).receiveResult(toFilter, 0, null);
        waitFor(() -> names(list).equals(List.of("中关村网吧", "望京火锅店")));

        query.findViewById(R.id.mengdianchaxun_saixuan).performClick();
        toFilter = shadowOf(query).getNextStartedActivityForResult().intent;
        MenDianSaiXuanActivity category = Robolectric.buildActivity(MenDianSaiXuanActivity.class, toFilter).setup().get();
        category.findViewById(R.id.rtype).performClick();
        // The category picker shows up only after a wait, so the test polls for it. It is the
        // framework AlertDialog, not the androidx one that choose() reads.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog kinds = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) shadowOf(kinds).getView()).getChildAt(1)).setValue(1);
        // Child 1 of the dialog's view is a NumberPicker. Setting it to 1 and confirming with the
        // positive button chooses the site asserted below.
        kinds.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the button before the site is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("餐饮-火锅", MenDianChaXunActivity.getSite());
        category.findViewById(R.id.mdsx_qd).performClick();
        shadowOf(query).receiveResult(toFilter, 0, null);
        // The earlier status, sort and region are still in the static fields, so adding the site
        // leaves one store.
        waitFor(() -> names(list).equals(List.of("望京火锅店")));

        ((SearchView) query.findViewById(R.id.mengdianchaxun_searchView)).setQuery("01060000001", true);
        // A submitted phone search keeps the same single store.
        waitFor(() -> names(list).equals(List.of("望京火锅店")));
        // Row 0's click is expected to open the store detail with SHOPID "1" in its result Bundle.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(query).getNextStartedActivity();
        assertEquals(MenDianXiangQingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getBundleExtra("result").getString("SHOPID"));
    }

    @Test
    public void E5_aRefusedOrFailedQueryShowsTheMessage() throws Exception {
        // Offline, the failure toast is already there after setup, so Screens.toast() reads it
        // directly.
        service.offline(true);
        Robolectric.buildActivity(MenDianChaXunActivity.class).setup();
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());

        service.offline(false);
        // Clearing UserData removes the signed-in account, so the next query is refused with the
        // missing-account toast.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0).edit().clear().commit();
        Robolectric.buildActivity(MenDianChaXunActivity.class).setup();
        waitFor(() -> "缺少账号".equals(ShadowToast.getTextOfLatestToast()));
    }
}

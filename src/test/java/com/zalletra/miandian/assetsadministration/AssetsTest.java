/*
 * Robolectric tests for the asset screens: the menu, online and offline devices with a store
 * filter, one device's slots and actions, idle-device deployment, and two reminder lists. Every
 * test signs in as user 1 and clears the static store filter of SheBetActivity first. Screens get
 * their arguments as a Bundle under the extra "result". Actions are confirmed through the latest
 * alert dialog, and their effect is checked by reading the live device records of the service
 * after waitFor has let the answers land.
 */
package com.zalletra.miandian.assetsadministration;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs G1–G6: the asset menu, devices online and offline, a device's slots and actions, reminders. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    private ServiceStandIn service;

    @Before
    public void signIn() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
        // The store filter is static on SheBetActivity, and G2 sets it through
        // SheBeiSaiXuanActivity, so it is cleared before each test.
        SheBetActivity.setStoreName(null);
    }

    private static Intent result(Bundle bundle) {
        return new Intent().putExtra("result", bundle);
    }

    /**
     * Clicks the positive button of the latest alert dialog, then idles the main looper so the
     * work that click posts runs before the test goes on.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Reads the live record each time, so changes the app's requests made are seen without any
     * copy going stale.
     */
    private JSONObject device(String id) {
        return service.records().find("devices", "id", id);
    }

    @Test
    public void G1_assetMenuOpensItsFourScreens() {
        ZiChanGuanLiActivity menu = Robolectric.buildActivity(ZiChanGuanLiActivity.class).setup().get();
        // Tiles and the screens they open are paired index by index, four of each.
        int[] tiles = {R.id.zichanguanli_1, R.id.zichanguanli_2, R.id.zichanguanli_3, R.id.zichanguanli_4};
        Class<?>[] screens = {BuBaoTiXinActivity.class, WeiChuDanTiXingActivity.class, XianZhiSheBeiActivity.class, SheBetActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            menu.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void G2_devicesOnlineAndOfflineWithTheStoreFilter() throws Exception {
        Bundle online = new Bundle();
        // With "s" set to 0, only the online list is checked, and it holds two devices.
        online.putInt("s", 0);
        SheBetActivity devices = Robolectric.buildActivity(SheBetActivity.class, result(online)).setup().get();
        ListView list = devices.findViewById(R.id.zaixianshebei_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        SheBeiSaiXuanActivity filter = Robolectric.buildActivity(SheBeiSaiXuanActivity.class).setup().get();
        filter.findViewById(R.id.shebeisaixuan_mendian).performClick();
        // The filter screen gets back the store name with result code -1, the value of RESULT_OK.
        // The next SheBetActivity receives only "s" 1 in its intent, yet shows one online device
        // and no offline ones. So the chosen store reaches it through the static filter that
        // signIn clears.
        shadowOf(filter).receiveResult(shadowOf(filter).getNextStartedActivity(), -1, new Intent().putExtra("name", "中关村网吧"));
        Bundle offline = new Bundle();
        offline.putInt("s", 1);
        devices = Robolectric.buildActivity(SheBetActivity.class, result(offline)).setup().get();
        ListView onlineList = devices.findViewById(R.id.zaixianshebei_list);
        ListView offlineList = devices.findViewById(R.id.lixianshebei_list);
        waitFor(() -> onlineList.getAdapter() != null && offlineList.getAdapter() != null);
        assertEquals(1, onlineList.getAdapter().getCount());
        assertEquals(0, offlineList.getAdapter().getCount());
    }

    @Test
    public void G2_G3_answersAfterTheScreensAreLeft() throws Exception {
        Bundle online = new Bundle();
        online.putInt("s", 0);
        // Each screen is left twice before its answers land: once with the service answering
        // normally and once offline.
        Screens.leaveBeforeTheAnswers(service, SheBetActivity.class, result(online));
        Bundle device = new Bundle();
        device.putString("DEVID", "1");
        device.putString("SN", "PB0001");
        Screens.leaveBeforeTheAnswers(service, SheBeiXinXiActivity.class, result(device));
    }

    private SheBeiXinXiActivity deviceScreen(String id, String sn) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("DEVID", id);
        bundle.putString("SN", sn);
        SheBeiXinXiActivity screen = Robolectric.buildActivity(SheBeiXinXiActivity.class, result(bundle)).setup().get();
        // The slot list gets its adapter only once the device's answer has come back, so waiting
        // for it means the detail has loaded.
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.shebeixinxi_rlv)).getAdapter() != null);
        return screen;
    }

    private static void tapSlot(SheBeiXinXiActivity screen, int position, int button) {
        RecyclerView slots = screen.findViewById(R.id.shebeixinxi_rlv);
        // A RecyclerView has no size and binds no holders until measured and laid out; without
        // this, findViewHolderForAdapterPosition answers null. The 1000 by 5000 area leaves room
        // for all six slots.
        slots.measure(0, 0);
        slots.layout(0, 0, 1000, 5000);
        slots.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        // Every slot action asks for confirmation first, so the dialog is confirmed here.
        confirm();
    }

    @Test
    public void G3_deviceDetailAndItsActions() throws Exception {
        SheBeiXinXiActivity screen = deviceScreen("1", "PB0001");
        assertEquals("PB0001", ((TextView) screen.findViewById(R.id.shebeixinxi_sbbh)).getText().toString());
        assertEquals("在线", ((TextView) screen.findViewById(R.id.shebeixinxi_sbzt)).getText().toString());
        assertEquals(6, ((RecyclerView) screen.findViewById(R.id.shebeixinxi_rlv)).getAdapter().getItemCount());
        ListView orders = screen.findViewById(R.id.dingdanliebiao_list);
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);

        // Locking slot 0 sets isLock to 1 on B1ID in the device's stock.
        tapSlot(screen, 0, R.id.suoding);
        waitFor(() -> device("1").getJSONObject("stock").getJSONObject("B1ID").getIntValue("isLock") == 1);
        // Popping slot 1 removes B2ID from the stock altogether, so the record answers null for
        // it.
        tapSlot(screen, 1, R.id.tanbao);
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(device("1").getJSONObject("stock").get("B2ID"));

        screen.findViewById(R.id.shebeixinxi_sbcq).performClick();
        confirm();
        waitFor(() -> "设备重启成功".equals(ShadowToast.getTextOfLatestToast()));
        // The second action, once confirmed, clears the device's storeId and finishes the screen.
        screen.findViewById(R.id.shebeixinxi_sbhs).performClick();
        confirm();
        waitFor(screen::isFinishing);
        assertNull(device("1").get("storeId"));
    }

    @Test
    public void G3_deviceDetailIsRestoredWhenTheSystemRecreatesIt() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("DEVID", "1");
        bundle.putString("SN", "PB0001");
        // recreate() destroys the screen and builds it again from its saved state, as the system
        // does; the rebuilt screen must still show the device number and load its single order.
        SheBeiXinXiActivity screen = Robolectric.buildActivity(SheBeiXinXiActivity.class, result(bundle)).setup().recreate().get();
        ListView orders = screen.findViewById(R.id.dingdanliebiao_list);
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
        assertEquals("PB0001", ((TextView) screen.findViewById(R.id.shebeixinxi_sbbh)).getText().toString());
    }

    @Test
    public void G3_refusedActionsShowTheServiceMessage() throws Exception {
        SheBeiXinXiActivity screen = deviceScreen("1", "PB0001");
        // Slot 2 is locked in the data set, so the service refuses to pop it and its message shows
        // as the toast.
        tapSlot(screen, 2, R.id.tanbao);
        waitFor(() -> "该小宝已锁定，无法弹出".equals(ShadowToast.getTextOfLatestToast()));

        // Device 2 is offline, so the service refuses the restart. After going offline, the next
        // request fails and the generic retry toast shows instead.
        SheBeiXinXiActivity offline = deviceScreen("2", "PB0002");
        offline.findViewById(R.id.shebeixinxi_sbcq).performClick();
        confirm();
        waitFor(() -> "设备离线，无法重启".equals(ShadowToast.getTextOfLatestToast()));
        service.offline(true);
        offline.findViewById(R.id.shebeixinxi_sbhs).performClick();
        confirm();
        waitFor(() -> "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void G4_idleDeviceIsDeployedToTheChosenStore() throws Exception {
        XianZhiSheBeiActivity idle = Robolectric.buildActivity(XianZhiSheBeiActivity.class).setup().get();
        ListView list = idle.findViewById(R.id.xianzhishebei_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Tapping the first idle device opens the store picker with that device's SN, PB0004, in
        // the "result" bundle.
        shadowOf(list).performItemClick(0);
        Intent picker = shadowOf(idle).getNextStartedActivity();
        assertEquals("PB0004", picker.getBundleExtra("result").getString("SN"));

        MenDianLieBiaoActivity stores = Robolectric.buildActivity(MenDianLieBiaoActivity.class, picker).setup().get();
        ListView storeList = stores.findViewById(R.id.mendianliebiao_list);
        waitFor(() -> storeList.getAdapter() != null && storeList.getAdapter().getCount() == 3);
        // Picking store row 2 and confirming ends the picker with result code 1. Delivering that
        // result to the idle-device screen makes it deploy device 4, whose storeId becomes "2".
        shadowOf(storeList).performItemClick(2);
        confirm();
        assertEquals(1, shadowOf(stores).getResultCode());
        shadowOf(idle).receiveResult(picker, 1, shadowOf(stores).getResultIntent());
        waitFor(() -> "2".equals(device("4").getString("storeId")));
    }

    @Test
    public void G5_storesWithoutOrdersForTheStoredHours() throws Exception {
        // Device 4 is moved to store 3 with a deploy time, which is what adds store 3 as the
        // fourth row of the reminder list.
        device("4").put("storeId", "3");   // deployed to 西单咖啡馆, whose prices were never set
        device("4").put("deployTime", "2026-11-20 10:00:00");
        WeiChuDanTiXingActivity reminder = Robolectric.buildActivity(WeiChuDanTiXingActivity.class).setup().get();
        ListView list = reminder.findViewById(R.id.weichudantixing_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        shadowOf(list).performItemClick(3);
        Intent store = shadowOf(reminder).getNextStartedActivity();
        // Tapping row 3 opens the store screen with SHOPID "3" in its "result" bundle.
        assertEquals("3", store.getBundleExtra("result").getString("SHOPID"));
        MyStoreActivity detail = Robolectric.buildActivity(MyStoreActivity.class, store).setup().get();
        waitFor(() -> "西单咖啡馆".equals(((TextView) detail.findViewById(R.id.mengdianxingxi_name)).getText().toString()));
    }

    @Test
    public void G6_storesNeedingPowerBanksUnderTheThreshold() throws Exception {
        BuBaoTiXinActivity reminder = Robolectric.buildActivity(BuBaoTiXinActivity.class).setup().get();
        ListView list = reminder.findViewById(R.id.bubaotixing_list);
        waitFor(() -> list.getAdapter() != null);
        // Under the starting threshold, only one store is listed.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        MyStoreActivity store = Robolectric.buildActivity(MyStoreActivity.class, shadowOf(reminder).getNextStartedActivity()).setup().get();
        waitFor(() -> "望京火锅店".equals(((TextView) store.findViewById(R.id.mengdianxingxi_name)).getText().toString()));
        assertEquals("店长", ((TextView) store.findViewById(R.id.mdlxrlx)).getText().toString());

        reminder.findViewById(R.id.bubaotixing_shaixuan).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) shadowOf(dialog).getView()).setText("3");
        confirm();
        // The same ListView found earlier is read again, so the reload must land in that view.
        waitFor(() -> list.getAdapter().getCount() == 2);
    }
}

/*
 * Tests the stores tab of the main screen, a store's detail screen and its charging line list
 * under Robolectric, signed in as user 3. The main test adds twelve stores, each with one offline
 * device, and checks the first row and its expanded offline list. It then opens the details,
 * changes the photo, pages through the lines with loadMore(), and scrolls to the last store to
 * check a recycled row. loadMore() waits for the refresh layout to be idle before pulling. The
 * other test covers an unknown store id and an offline service.
 */
package com.zalletra.miandian.merchanthomepage.store;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.merchanthomepage.MainActivity;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job C9: the stores tab with offline devices, a store's details and photo, its charging lines. */
@RunWith(RobolectricTestRunner.class)
public class StoresTabTest {

    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "3");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void C9_storeListDetailPhotoAndLines() throws Exception {
        for (int i = 1; i <= 12; i++) {   // more stores than one screen shows, each with its own offline device
            service.records().table("stores").add(JSONObject.parseObject("{\"id\":\"" + (100 + i) + "\",\"storeName\":\"分店" + i + "\",\"merchantId\":\"1\"}"));
            service.records().table("devices").add(JSONObject.parseObject("{\"sn\":\"OFF" + i + "\",\"storeId\":\"" + (100 + i) + "\",\"sta\":\"1\"}"));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_mendian);
        waitFor(() -> main.findViewById(R.id.mendian_recyclerview) != null);
        RecyclerView stores = main.findViewById(R.id.mendian_recyclerview);
        // Waits for rows to be laid out, since the first row's views are read directly.
        waitFor(() -> stores.getAdapter() != null && stores.getChildCount() > 0);
        // The twelve added stores plus the one already present make thirteen.
        assertEquals(13, stores.getAdapter().getItemCount());
        View tab = main.getWindow().getDecorView();
        assertEquals("3 2 0.00 0.00", text(tab, R.id.bdd) + " " + text(tab, R.id.xdd) + " " + text(tab, R.id.btk) + " " + text(tab, R.id.xtk));
        View first = stores.getChildAt(0);
        // The first store shows 5 orders, 2 devices, 1 line and 1 offline device.
        assertEquals("望京火锅店 5 2 1 1", text(first, R.id.mendian_name) + " " + text(first, R.id.dds) + " "
                + text(first, R.id.sbs) + " " + text(first, R.id.cdx) + " " + text(first, R.id.lixianshebei));
        // Expanding the row shows its offline devices, here the existing device PB0002.
        first.findViewById(R.id.r_xiala).performClick();
        View offline = first.findViewById(R.id.item_list_add);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals("PB0002", text(offline, R.id.sn));

        first.performClick();
        // Tapping the row starts the detail screen, and its intent is used to build that screen.
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        MenDianXiangQingoActivity detail = Robolectric.buildActivity(MenDianXiangQingoActivity.class, toDetail).setup().get();
        View shown = detail.getWindow().getDecorView();
        // The details load asynchronously, and a filled id label shows they have arrived.
        waitFor(() -> !text(shown, R.id.mdid).isEmpty());
        assertEquals("望京火锅店 店长 20元", text(shown, R.id.mengdianxingxi_name) + " " + text(shown, R.id.mdlxrlx) + " " + text(shown, R.id.fdjf));
        Screens.waitForPicture((ImageView) detail.findViewById(R.id.mtzp));
        detail.findViewById(R.id.ghmtzp).performClick();
        Screens.pickPicture(detail);
        // Changing the shop photo uploads a picture, after which the store's img points under the
        // service's files/img path.
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(service.records().find("stores", "id", "1").getString("img").startsWith(service.url() + "files/img"));

        for (int i = 0; i < 15; i++) {
            // Fifteen lines join the one already there, making sixteen: a first page of fifteen
            // and a second page of one.
            service.records().table("lines").add(JSONObject.parseObject("{\"sn\":\"CL1" + i + "\",\"devType\":\"安卓\",\"storeId\":\"1\"}"));
        }
        detail.findViewById(R.id.cdxmx).performClick();
        ChongDianXianMXActivity lines = Robolectric.buildActivity(ChongDianXianMXActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = lines.findViewById(R.id.cdxmx_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15);
        loadMore(lines);
        waitFor(() -> list.getAdapter().getCount() == 16);
        loadMore(lines);
        // A third pull finds nothing more.
        waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));

        while (stores.canScrollVertically(1)) {   // recycled rows show the stores further down
            stores.scrollBy(0, 100);
        }
        // Position 12 is the thirteenth and last store, and scrolling to the end brought it on
        // screen so its holder exists.
        View last = stores.findViewHolderForAdapterPosition(12).itemView;
        last.findViewById(R.id.r_xiala).performClick();
        ViewGroup lastOffline = last.findViewById(R.id.item_list_add);
        // The recycled row shows only its own single offline device, not the first row's expanded
        // list.
        assertEquals("分店12 1", text(last, R.id.mendian_name) + " " + lastOffline.getChildCount());
        assertEquals("OFF12", text(lastOffline, R.id.sn));
    }

    /** Pulls up for more once the layout has settled from the last load (it ignores a pull before). */
    private static void loadMore(ChongDianXianMXActivity lines) throws InterruptedException {
        SmartRefreshLayout refresh = lines.findViewById(R.id.cdxmi_smartRefreshLayout);
        waitFor(() -> {
            // Each poll advances the main looper by 100 ms so the layout can finish its last load.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return refresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None;
        });
        // A zero delay starts the load at once, and a second of idling lets it finish.
        refresh.autoLoadMore(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void C9_unknownStoreAndUnreachableService() throws Exception {
        Bundle store = new Bundle();
        store.putString("storeId", "9");
        // Store 9 does not exist, so loading its details gives the not-found toast.
        Robolectric.buildActivity(MenDianXiangQingoActivity.class, new Intent().putExtra("result", store)).setup();
        assertEquals("记录不存在: 9", Screens.toast());

        service.offline(true);
        ShadowToast.reset();
        // The line list is built with an empty result bundle, and with the service offline it
        // shows the failed-request toast.
        Robolectric.buildActivity(ChongDianXianMXActivity.class, new Intent().putExtra("result", new Bundle())).setup();
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());
    }
}

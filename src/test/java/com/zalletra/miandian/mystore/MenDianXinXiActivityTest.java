/*
 * Tests of the store information screen, opened the way a user reaches it. The store list's bundle
 * builds the detail screen, the detail's info button is clicked, and the intent it started builds
 * the information screen. The information screen's fields, its three buttons' intents and the
 * delete flow are checked. Deleting is expected to finish both screens, remove the store record
 * and clear the store from its devices.
 */
package com.zalletra.miandian.mystore;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.newstore.JiaGeXinXiActivity;
import com.zalletra.miandian.newstore.MenDianXiuGaiActivity;
import com.zalletra.miandian.newstore.QianYueShangHuActivity;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job E2: a store's information, its buttons to edit, prices and signing, and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class MenDianXinXiActivityTest {

    private ServiceStandIn service;
    /**
     * Set by open(), so the delete test can check that the detail screen behind the information
     * screen finishes too.
     */
    private MenDianXiangQingActivity detail;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
        // These setters are static on MyMenDianActivity, so names left by another test would carry
        // over. Both are cleared before each test.
        MyMenDianActivity.setMDname(null);
        MyMenDianActivity.setShname(null);
    }

    /** Opens the store detail as the store list does, then its information screen. */
    private MenDianXinXiActivity open(String storeId) {
        Bundle bundle = new Bundle();
        bundle.putString("SHOPID", storeId);
        bundle.putString("merchantID", "1");
        detail = Robolectric.buildActivity(MenDianXiangQingActivity.class, new Intent().putExtra("result", bundle)).setup().get();
        // The click only records the started intent. Feeding that intent to buildActivity gives
        // the information screen exactly the extras the detail screen packed.
        detail.findViewById(R.id.mendianxiangqing_xingxi).performClick();
        return Robolectric.buildActivity(MenDianXinXiActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    private static String text(MenDianXinXiActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    @Test
    public void E2_storeInformationItsButtonsAndDelete() throws Exception {
        MenDianXinXiActivity info = open("1");
        // The store loads asynchronously. A non-empty name marks the point where all fields are
        // filled.
        waitFor(() -> text(info, R.id.mengdianxingxi_name).length() > 0);
        assertEquals("已签约", text(info, R.id.mdzt));
        assertEquals("2元/小时", text(info, R.id.jfdj));
        assertEquals("5", text(info, R.id.xsxs));
        assertEquals("张商户", text(info, R.id.shztmc));
        assertEquals("个人", text(info, R.id.shztlx));
        // Store 1 is signed ("已签约"), so the merchant card stays visible. Compare store 3 in the
        // unsigned test.
        assertEquals(View.VISIBLE, info.findViewById(R.id.mengdianxiangqing_l4).getVisibility());

        info.findViewById(R.id.mendianxiangqing_xgmdxx).performClick();
        // Each button click queues one intent, read here in click order.
        Intent edit = shadowOf(info).getNextStartedActivity();
        assertEquals(MenDianXiuGaiActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getBundleExtra("result").getString("storeId"));
        info.findViewById(R.id.mendianxiangqing_xgjg).performClick();
        Intent prices = shadowOf(info).getNextStartedActivity();
        assertEquals(JiaGeXinXiActivity.class.getName(), prices.getComponent().getClassName());
        assertEquals("60", prices.getBundleExtra("result").getString("unitTime"));
        info.findViewById(R.id.mendianxiangqing_qianyueshanghu).performClick();
        Intent sign = shadowOf(info).getNextStartedActivity();
        assertEquals(QianYueShangHuActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("1", sign.getBundleExtra("result").getString("msg"));

        info.findViewById(R.id.mendianxiangqing_scmd).performClick();
        // Deleting first asks for confirmation. Nothing is removed until the positive button is
        // pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("删除成功", Screens.toast());
        assertTrue(info.isFinishing());
        assertTrue(detail.isFinishing());
        assertNull(service.records().find("stores", "id", "1"));
        // The device keeps its record, but its storeId becomes an empty string, detaching it from
        // the deleted store.
        assertEquals("", service.records().find("devices", "sn", "PB0002").getString("storeId"));
        // A new store list shows the two remaining stores, with store 1 gone.
        MyMenDianActivity stores = Robolectric.buildActivity(MyMenDianActivity.class).setup().get();
        ListView list = stores.findViewById(R.id.mymendian_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("中关村网吧", "西单咖啡馆"), MyMenDianActivityTest.column(list, R.id.wodemendian_list_n));
    }

    @Test
    public void E2_anUnsignedStoreHidesTheMerchantCard() throws Exception {
        MenDianXinXiActivity info = open("3");
        waitFor(() -> text(info, R.id.mengdianxingxi_name).length() > 0);
        assertEquals("未签约", text(info, R.id.mdzt));
        assertEquals(View.GONE, info.findViewById(R.id.mengdianxiangqing_l4).getVisibility());
        // For an unsigned store both the l4 and l6 sections are hidden.
        assertEquals(View.GONE, info.findViewById(R.id.mengdianxiangqing_l6).getVisibility());
    }

    @Test
    public void E2_anUnknownStoreOrAFailedDeleteShowsTheMessage() throws Exception {
        open("99");
        // For an id with no record the error toast is already shown when open() returns, without
        // waiting.
        assertEquals("记录不存在: 99", Screens.toast());

        MenDianXinXiActivity info = open("1");
        waitFor(() -> text(info, R.id.mengdianxingxi_name).length() > 0);
        // Going offline only after the store has loaded makes the delete request alone fail. The
        // screen stays open and the record remains.
        service.offline(true);
        info.findViewById(R.id.mendianxiangqing_scmd).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());
        assertNotNull(service.records().find("stores", "id", "1"));
    }
}

/*
 * Drives the price screen in its two modes. With code "0" it takes a new store's prices and hands
 * on to the signing screen. With code "1" it shows a saved store's prices for editing. Each test
 * opens the screen with a "result" bundle shaped like its caller's, types into the fields, presses
 * next and answers the confirmation dialog. It then checks either the started intent and the store
 * record the service now holds, or the toast that refused the input or reported a failed request.
 */
package com.zalletra.miandian.newstore;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job D4: a store's prices, in the new-store flow and when editing them. */
@RunWith(RobolectricTestRunner.class)
public class JiaGeXinXiActivityTest {

    /**
     * Built fresh for every test by start and signed in as partner "1". Tests read stored records
     * from it and switch it offline.
     */
    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
    }

    /**
     * Wraps the bundle under the "result" extra, the key the screen reads. It runs the activity
     * through create, start and resume, so its views are ready to type into.
     */
    private JiaGeXinXiActivity open(Bundle bundle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JiaGeXinXiActivity.class);
        intent.putExtra("result", bundle);
        return Robolectric.buildActivity(JiaGeXinXiActivity.class, intent).setup().get();
    }

    private static void type(JiaGeXinXiActivity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void D4_newStorePricesThenSigning() throws Exception {
        Bundle bundle = new Bundle();   // as NewMendianActivity passes it
        bundle.putString("storeId", "3");
        bundle.putString("code", "0");
        JiaGeXinXiActivity screen = open(bundle);
        type(screen, R.id.jfdj, "3");
        type(screen, R.id.fdjf, "30");
        type(screen, R.id.qxmf, "10");
        // Item 1 of the billing-unit dialog is what the record later holds as unitTime "30".
        screen.findViewById(R.id.jiagexinxi_djlx).performClick();
        Taps.choose(1);
        // The drop-down reveals the line panel, and the ticks and line prices below are used only
        // once it is visible.
        screen.findViewById(R.id.jiagexinxi_xiala).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.jiagexinxi_fl).getVisibility());
        screen.findViewById(R.id.cb0).performClick();
        type(screen, R.id.jg0, "3");
        screen.findViewById(R.id.cb3).performClick();
        type(screen, R.id.jg3, "8");
        // Next only asks for confirmation. The save and the move to the signing screen come after
        // Taps.confirm and finish later, hence the wait.
        screen.findViewById(R.id.jiagexinxi_xiayibu).performClick();
        Taps.confirm();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(QianYueShangHuActivity.class.getName(), next.getComponent().getClassName());
        // The store id "3" travels on as "msg", the key the signing screen reads.
        assertEquals("3", next.getBundleExtra("result").getString("msg"));
        JSONObject store = service.records().find("stores", "id", "3");
        assertEquals("3", store.getString("price"));
        assertEquals("30", store.getString("dayMax"));
        assertEquals("10", store.getString("freeM"));
        assertEquals("30", store.getString("unitTime"));
        assertEquals("[{\"min\":\"60\",\"money\":\"3\"},{\"min\":\"300\",\"money\":\"8\"}]", store.getJSONArray("lineMeal").toJSONString());
    }

    @Test
    public void D4_editShowsThePricesEmptyFieldsAndAFailedRequest() throws Exception {
        // Reads store 1 from the service, so the bundle carries the same strings the store-details
        // screen would pass, with lineMeal still as JSON text.
        JSONObject store = service.records().find("stores", "id", "1");
        Bundle bundle = new Bundle();   // as MenDianXinXiActivity passes it
        bundle.putString("code", "1");
        bundle.putString("storeId", "1");
        bundle.putString("lineMeal", store.getString("lineMeal"));
        for (String key : new String[]{"price", "unitTime", "freeM", "dayMax"}) {
            bundle.putString(key, store.getString(key));
        }
        JiaGeXinXiActivity screen = open(bundle);
        assertEquals("修改价格", ((TextView) screen.findViewById(R.id.jiagexinxi_Title)).getText().toString());
        assertEquals("1小时", ((TextView) screen.findViewById(R.id.jiagexinxi_danjia)).getText().toString());
        assertEquals("5", ((TextView) screen.findViewById(R.id.jg2)).getText().toString());

        // The checks stop at the first failure, so the empty unit price is reported before any
        // line price is looked at.
        type(screen, R.id.jfdj, "");
        screen.findViewById(R.id.jiagexinxi_xiayibu).performClick();
        Taps.confirm();
        assertEquals("请输入计费单价", ShadowToast.getTextOfLatestToast());
        // The saved lines come ticked, so a ticked line whose price is cleared is refused.
        assertTrue(((CheckBox) screen.findViewById(R.id.cb2)).isChecked());
        type(screen, R.id.jfdj, "2");
        type(screen, R.id.jg2, "");
        screen.findViewById(R.id.jiagexinxi_xiayibu).performClick();
        Taps.confirm();
        assertEquals("请输入至少输入一个线单价", ShadowToast.getTextOfLatestToast());

        // With the service offline and every field valid again, only the save request can fail.
        // Its toast arrives later, so it is awaited rather than read at once.
        service.offline(true);
        type(screen, R.id.jg2, "5");
        screen.findViewById(R.id.jiagexinxi_xiayibu).performClick();
        Taps.confirm();
        waitFor(() -> "联网请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}

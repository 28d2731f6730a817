/*
 * Tests the store-edit screen. It loads a store by the id in its "result" bundle, fills the form,
 * and on a confirmed save sends the form back and finishes. The first test edits store 1 and
 * checks the stored record. The second covers an id the service does not know, and a service that
 * fails both the load and the save.
 */
package com.zalletra.miandian.newstore;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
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

/** Job D3: editing a store's details. */
@RunWith(RobolectricTestRunner.class)
public class MenDianXiuGaiActivityTest {

    /**
     * Built fresh for each test, signed in as partner "1", and read for the stored store record.
     */
    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
    }

    /** Opens the edit screen as MenDianXinXiActivity does. */
    private MenDianXiuGaiActivity open(String storeId) {
        // Only storeId is passed, so everything the form shows comes from the load request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenDianXiuGaiActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("storeId", storeId);
        intent.putExtra("result", bundle);
        return Robolectric.buildActivity(MenDianXiuGaiActivity.class, intent).setup().get();
    }

    private static TextView view(MenDianXiuGaiActivity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void D3_loadsTheStoreAndSavesTheChanges() throws Exception {
        MenDianXiuGaiActivity screen = open("1");
        // The form is filled after an asynchronous load, so the name field is awaited before
        // anything is read or changed.
        waitFor(() -> view(screen, R.id.newmendian_name).length() > 0);
        assertEquals("望京火锅店", view(screen, R.id.newmendian_name).getText().toString());
        assertEquals("店长", view(screen, R.id.malxrlx).getText().toString());
        assertEquals("孙店长", view(screen, R.id.malxrxm).getText().toString());

        view(screen, R.id.newmendian_name).setText("望京火锅二店");
        view(screen, R.id.rjxf).setText("95");
        // Item 0 of the chain dialog is stored as isChain "1".
        screen.findViewById(R.id.sfls).performClick();
        Taps.choose(0);
        screen.findViewById(R.id.mendianxiugai_bc).performClick();
        Taps.confirm();
        waitFor(screen::isFinishing);
        // The screen finishes with result code 22 after a successful save.
        assertEquals(22, shadowOf(screen).getResultCode());
        JSONObject store = service.records().find("stores", "id", "1");
        assertEquals("望京火锅二店", store.getString("storeName"));
        assertEquals("95", store.getString("perConsume"));
        assertEquals("1", store.getString("isChain"));
        // pType and siteName were not touched, so they show that fields loaded from the record are
        // sent back unchanged along with the edits.
        assertEquals("2", store.getString("pType"));
        assertEquals("火锅", store.getString("siteName"));
    }

    @Test
    public void D3_unknownStoreAndFailedRequests() throws Exception {
        open("99");
        // The service's not-found message, carrying the id, is shown as the toast.
        waitFor(() -> "记录不存在: 99".equals(ShadowToast.getTextOfLatestToast()));

        service.offline(true);
        // Offline, the load fails and the form stays empty. Saving it still goes to the service
        // and fails with its own toast.
        MenDianXiuGaiActivity screen = open("1");
        waitFor(() -> "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.mendianxiugai_bc).performClick();
        Taps.confirm();
        waitFor(() -> "保存失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}

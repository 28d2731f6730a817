/*
 * Tests the merchant-signing screen for store "3". A phone number is searched: a known merchant's
 * details fill one panel, and an unknown number opens a panel for a new merchant. Next then signs
 * the merchant to the store and opens the device-deployment screen. start builds the screen for
 * every test, and next() checks the hand-over and returns the merchant id it carries. The tests
 * compare that id with the records the service holds.
 */
package com.zalletra.miandian.newstore;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SearchView;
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

/** Job D5: signing a merchant to a store, found by phone or new. */
@RunWith(RobolectricTestRunner.class)
public class QianYueShangHuActivityTest {

    /**
     * Built fresh in start and read for the merchant and store records after signing.
     */
    private ServiceStandIn service;
    /**
     * Rebuilt for each test, and the helpers below read it rather than take it as a parameter.
     */
    private QianYueShangHuActivity screen;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QianYueShangHuActivity.class);
        Bundle bundle = new Bundle();   // as JiaGeXinXiActivity passes it
        // The store id arrives as "msg", the key the price screen uses for it, with code "0" for
        // the new-store flow.
        bundle.putString("msg", "3");
        bundle.putString("code", "0");
        intent.putExtra("result", bundle);
        screen = Robolectric.buildActivity(QianYueShangHuActivity.class, intent).setup().get();
    }

    /**
     * Sets the query without submitting it, presses the search button, and waits until the given
     * panel is shown. r3 answers a known phone and r4 an unknown one.
     */
    private void search(String phone, int panel) throws InterruptedException {
        ((SearchView) screen.findViewById(R.id.qianyueshanghu_searchView)).setQuery(phone, false);
        screen.findViewById(R.id.qianyueshanghu_sousuo).performClick();
        waitFor(() -> screen.findViewById(panel).getVisibility() == View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Taps next and answers the merchant id handed to the deployment screen. */
    private String next() throws InterruptedException {
        screen.findViewById(R.id.qianyueshanghu_xiayibu).performClick();
        // Signing finishes later, so the started deployment screen is awaited. Its bundle must
        // then carry the store id as SHOPID.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SheBeiBuShuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getBundleExtra("result").getString("SHOPID"));
        return next.getBundleExtra("result").getString("merchantID");
    }

    @Test
    public void D5_signsAnExistingMerchantFoundByPhone() throws Exception {
        // 13800000008 belongs to merchant 2, whose subject type, name and share ratio of 50 are
        // shown. Signing copies both the id and the ratio onto store 3.
        search("13800000008", R.id.qianyueshanghu_r3);
        assertEquals("2", text(R.id.shid));
        assertEquals("企业", text(R.id.ztlx));
        assertEquals("吴记餐馆", text(R.id.ztmc));
        assertEquals("50", text(R.id.fcbl));
        assertEquals("2", next());
        JSONObject store = service.records().find("stores", "id", "3");
        assertEquals("2", store.getString("merchantId"));
        assertEquals("50", store.getString("ratio"));
    }

    @Test
    public void D5_signsANewMerchant() throws Exception {
        search("13900000009", R.id.qianyueshanghu_r4);
        // The searched phone fills the new merchant's phone field. Item 1 of the subject-type
        // dialog is stored as subjectType "1", and the signed-in partner is stored as partnerId.
        assertEquals("13900000009", text(R.id.phone));
        screen.findViewById(R.id.nshztlxl).performClick();
        Taps.choose(1);
        type(R.id.nztmc, "西单咖啡有限公司");
        type(R.id.nfcbl, "20");
        type(R.id.yff, "50");
        String merchantId = next();
        JSONObject merchant = service.records().find("merchants", "id", merchantId);
        assertEquals("西单咖啡有限公司", merchant.getString("fullName"));
        assertEquals("1", merchant.getString("subjectType"));
        assertEquals("1", merchant.getString("partnerId"));
        assertEquals("13900000009", merchant.getString("phone"));
        assertEquals(merchantId, service.records().find("stores", "id", "3").getString("merchantId"));
    }

    @Test
    public void D5_wrongPhoneEmptyFieldsAndAFailedRequest() throws Exception {
        ((SearchView) screen.findViewById(R.id.qianyueshanghu_searchView)).setQuery("1380000", false);
        // A seven-digit number is refused before any request, so the toast is read at once.
        screen.findViewById(R.id.qianyueshanghu_sousuo).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        search("13900000009", R.id.qianyueshanghu_r4);
        // For a new merchant the refusals come in order: prepaid empty, prepaid not a plain number
        // ("5元"), then a missing share ratio. Each shows without a request.
        screen.findViewById(R.id.qianyueshanghu_xiayibu).performClick();
        assertEquals("预付费不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.yff, "5元");
        screen.findViewById(R.id.qianyueshanghu_xiayibu).performClick();
        assertEquals("预付费格式不正确", ShadowToast.getTextOfLatestToast());
        type(R.id.yff, "5");
        type(R.id.nztmc, "西单咖啡有限公司");
        screen.findViewById(R.id.qianyueshanghu_xiayibu).performClick();
        assertEquals("请输入分成比例", ShadowToast.getTextOfLatestToast());

        service.offline(true);
        type(R.id.nfcbl, "20");
        screen.findViewById(R.id.qianyueshanghu_xiayibu).performClick();
        waitFor(() -> "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // Offline, the failed request leaves store 3 with no merchant, its merchantId still the
        // empty string.
        assertEquals("", service.records().find("stores", "id", "3").getString("merchantId"));
    }
}

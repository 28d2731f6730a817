/*
 * Tests of the store list and its filter. The list loads the signed-in account's stores. The
 * filter screen is opened for result and rebuilt from the same intent each time, so picks, confirm
 * and reset can be exercised. Tapping a row is expected to open the store detail with the store's
 * id and merchant id. A failure path checks the toasts for an offline service and for a missing
 * account.
 */
package com.zalletra.miandian.mystore;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job E1: my stores, in the chosen order, under the filter screen's store and merchant names. */
@RunWith(RobolectricTestRunner.class)
public class MyMenDianActivityTest {

    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
        // The filter's store and merchant names are static on MyMenDianActivity. Clearing them
        // keeps earlier tests from filtering this one's list.
        MyMenDianActivity.setMDname(null);
        MyMenDianActivity.setShname(null);
    }

    /** The text of one view in every row of a list. */
    static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void E1_myStoresWithTheFilter() throws Exception {
        MyMenDianActivity stores = Robolectric.buildActivity(MyMenDianActivity.class).setup().get();
        ListView list = stores.findViewById(R.id.mymendian_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("望京火锅店", "中关村网吧", "西单咖啡馆"), column(list, R.id.wodemendian_list_n));
        assertEquals(List.of("已部署", "已部署", "未部署"), column(list, R.id.wodemendian_list_bs));
        assertEquals(List.of("3台", "3台", "0台"), column(list, R.id.wodemendian_list_sb));
        // Without a filter the order is 望京火锅店, 中关村网吧, 西单咖啡馆. Each row carries deploy state, device
        // count and income.
        assertEquals(List.of("197.00元", "6.00元", "0.00元"), column(list, R.id.wodemendian_list_cgd));

        stores.findViewById(R.id.mymendian_shaixuan).performClick();
        // The filter is started for result. Its intent is kept and reused below to rebuild the
        // filter screen each time.
        Intent toFilter = shadowOf(stores).getNextStartedActivityForResult().intent;
        MenDianSaiXuanActivity filter = Robolectric.buildActivity(MenDianSaiXuanActivity.class, toFilter).setup().get();
        filter.findViewById(R.id.mendiansaixuan_rmdmc).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(filter).getNextStartedActivityForResult();
        assertEquals(MenDianXuanZeActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Stands in for the picker's answer: code 1, with name and id extras, as the picker sends.
        shadowOf(filter).receiveResult(picker.intent, 1, new Intent().putExtra("name", "望京火锅店").putExtra("id", "1"));
        assertEquals("望京火锅店", ((TextView) filter.findViewById(R.id.mendiansaixuan_mdmc)).getText().toString());
        filter.findViewById(R.id.mendiansaixuan_qd).performClick();
        assertTrue(filter.isFinishing());
        // The result passes null data, so the chosen name reaches the list without the result
        // intent. The list reloads to the one matching store.
        shadowOf(stores).receiveResult(toFilter, 0, null);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("望京火锅店"), column(list, R.id.wodemendian_list_n));

        filter = Robolectric.buildActivity(MenDianSaiXuanActivity.class, toFilter).setup().get();
        // The reset button clears the store choice, so the next filter uses only the merchant.
        filter.findViewById(R.id.mendiansaixuan_cz).performClick();
        filter = Robolectric.buildActivity(MenDianSaiXuanActivity.class, toFilter).setup().get();
        filter.findViewById(R.id.mendiansaixuan_rshmc).performClick();
        picker = shadowOf(filter).getNextStartedActivityForResult();
        shadowOf(filter).receiveResult(picker.intent, 1, new Intent().putExtra("name", "吴记餐馆").putExtra("id", "2"));
        filter.findViewById(R.id.mendiansaixuan_qd).performClick();
        shadowOf(stores).receiveResult(toFilter, 0, null);
        // Polling the column instead of the count covers a reload that ends with one row but a
        // different store.
        waitFor(() -> column(list, R.id.wodemendian_list_n).equals(List.of("中关村网吧")));

        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(stores).getNextStartedActivity();
        assertEquals(MenDianXiangQingActivity.class.getName(), detail.getComponent().getClassName());
        // Row 0 is 中关村网吧. Its detail intent carries SHOPID "2" and merchantID "2".
        assertEquals("2", detail.getBundleExtra("result").getString("SHOPID"));
        assertEquals("2", detail.getBundleExtra("result").getString("merchantID"));
    }

    @Test
    public void E1_aRefusedOrFailedListShowsTheMessage() throws Exception {
        service.offline(true);
        Robolectric.buildActivity(MyMenDianActivity.class).setup();
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());

        service.offline(false);
        // Clearing the UserData preferences removes the signed-in account. The list then refuses
        // to load, showing "缺少账号" and leaving no adapter.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0).edit().clear().commit();
        MyMenDianActivity stores = Robolectric.buildActivity(MyMenDianActivity.class).setup().get();
        waitFor(() -> "缺少账号".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ListView) stores.findViewById(R.id.mymendian_list)).getAdapter());
    }
}

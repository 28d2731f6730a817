/*
 * Tests TiXianoJiluActivity, the withdrawal-records screen, and its filter screen
 * TiXianoJiLuSXActivity. The filter choice is kept in class-level state set through the static
 * setTXZT and setTYPE, so start clears both before each test to stop one test's choice from
 * filtering the next. The filter screen is built from the intent the records screen starts, and
 * handing a result back through receiveResult makes the records screen reload.
 */
package com.zalletra.miandian.merchanthomepage.home;

import static com.zalletra.miandian.Screens.rowText;
import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job C5: the withdrawal records and their filter. */
@RunWith(RobolectricTestRunner.class)
public class TiXianoJiluActivityTest {

    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "3");
        TiXianoJiluActivity.setTXZT(null);
        TiXianoJiluActivity.setTYPE(null);
    }

    /**
     * Builds the row's view fresh from the adapter and reads the drawable resource id its list_img
     * was created from.
     */
    private int icon(ListView list, int row) {
        ImageView image = list.getAdapter().getView(row, null, list).findViewById(R.id.list_img);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void C5_recordsNewestFirstThenFilteredByStatus() throws Exception {
        TiXianoJiluActivity records = Robolectric.buildActivity(TiXianoJiluActivity.class).setup().get();
        ListView list = records.findViewById(R.id.tixianjilu_list);
        waitFor(() -> list.getAdapter() != null);
        // Records are listed newest first. The refused Alipay withdrawal, with its reason, comes
        // before the bank-card one.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("已拒绝", rowText(list, 0, R.id.list_zt));
        assertEquals("原因:支付宝账户未实名", rowText(list, 0, R.id.list_yuany));
        assertEquals(R.drawable.zhifubao, icon(list, 0));
        assertEquals("61.50元", rowText(list, 1, R.id.list_tjine));
        assertEquals(R.drawable.yinhangka, icon(list, 1));

        records.findViewById(R.id.tixianjilu_saixuan).performClick();
        Intent filter = shadowOf(records).getNextStartedActivity();
        TiXianoJiLuSXActivity choose = Robolectric.buildActivity(TiXianoJiLuSXActivity.class, filter).setup().get();
        choose.findViewById(R.id.txzt).performClick();
        // Picks the third row of the status dialog, which leaves only the successful withdrawal.
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        choose.findViewById(R.id.txjlsx_qd).performClick();
        // The result has no data, so the status choice reaches the records screen through the
        // shared filter state and not through the result intent.
        shadowOf(records).receiveResult(filter, Activity.RESULT_CANCELED, null);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("提现成功", rowText(list, 0, R.id.list_zt));
    }

    @Test
    public void C5_unreachableServiceShowsNoRecords() throws Exception {
        service.offline(true);
        TiXianoJiluActivity records = Robolectric.buildActivity(TiXianoJiluActivity.class).setup().get();
        waitFor(() -> "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // When the request fails the list gets no adapter, and only the data-failure toast is
        // shown.
        assertEquals(null, ((ListView) records.findViewById(R.id.tixianjilu_list)).getAdapter());
    }
}

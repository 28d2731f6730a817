/*
 * Tests the store income screen and its filter screen under Robolectric, signed in as user 3.
 * text() and row() read labels from the screen and from list rows built by the adapter. The main
 * test reads the unfiltered totals and row, then fills in the filter screen's name and start date.
 * It passes the filter's result back by hand, checks the narrowed totals, and taps the row to open
 * the store's details. The other test expects an error toast with the service offline.
 */
package com.zalletra.miandian.merchanthomepage.my;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.merchanthomepage.store.MenDianXiangQingoActivity;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job C11: store income statistics with the filter screen's name and dates. */
@RunWith(RobolectricTestRunner.class)
public class StoreIncomeTest {

    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "3");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Builds a row view through the adapter with no view to reuse, and joins six of its labels
     * with spaces.
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.title) + " " + text(row, R.id.t2) + " " + text(row, R.id.t5) + " " + text(row, R.id.t8)
                + " " + text(row, R.id.t11) + " " + text(row, R.id.t14);
    }

    @Test
    public void C11_incomeByStoreThenFilteredByNameAndStartDate() throws Exception {
        ShouYiTongJioActivity income = Robolectric.buildActivity(ShouYiTongJioActivity.class).setup().get();
        View screen = income.getWindow().getDecorView();
        ListView list = income.findViewById(R.id.sytjo_list);
        waitFor(() -> list.getAdapter() != null);
        // These are the totals before filtering: income, refunds and order count.
        assertEquals("59.10 0.00 5", text(screen, R.id.wdsy) + " " + text(screen, R.id.tkze) + " " + text(screen, R.id.cgdd));
        assertEquals(1, list.getAdapter().getCount());
        // The single row is for one store, with five orders and the same 59.10 income as the
        // total.
        assertEquals("望京火锅店 5 197.00 59.10 0.00 0.00", row(list, 0));

        income.findViewById(R.id.sytjo_shaixuan).performClick();
        Intent toFilter = shadowOf(income).getNextStartedActivity();
        ShouYiTongJiSXActivity filter = Robolectric.buildActivity(ShouYiTongJiSXActivity.class, toFilter).setup().get();
        ((TextView) filter.findViewById(R.id.name)).setText("望京");
        filter.findViewById(R.id.dingdansaixuan_time0).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 11, 1);
        // Confirming the picker fills the start date label, which the next line waits for.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !text(filter.getWindow().getDecorView(), R.id.dingdansaixuan_time0).isEmpty());
        filter.findViewById(R.id.sytjosx_qd).performClick();
        // The filter screen ends with result code 111, which is delivered to the income screen by
        // hand together with its result intent.
        assertEquals(111, shadowOf(filter).getResultCode());
        shadowOf(income).receiveResult(toFilter, 111, shadowOf(filter).getResultIntent());
        // The new totals arrive asynchronously, and two orders remain.
        waitFor(() -> text(screen, R.id.cgdd).equals("2"));
        // Only the name, order count and amount are compared. These drop from 5 orders and 197.00
        // to 2 and 187.00, so the three orders the filters left out came to 10.00.
        assertEquals("望京火锅店 2 187.00", row(list, 0).substring(0, "望京火锅店 2 187.00".length()));

        shadowOf(list).performItemClick(0);
        // Tapping the row opens that store's details, with its storeId in the result bundle.
        Intent toStore = shadowOf(income).getNextStartedActivity();
        assertEquals(MenDianXiangQingoActivity.class.getName(), toStore.getComponent().getClassName());
        assertEquals("1", toStore.getBundleExtra("result").getString("storeId"));
    }

    @Test
    public void C11_unreachableService() throws Exception {
        service.offline(true);
        Robolectric.buildActivity(ShouYiTongJioActivity.class).setup();
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());
    }
}

/*
 * Drives the withdrawal screen under Robolectric against the service from Screens.service(),
 * signed in as user 3. start() opens the screen and waits for the balance label to load.
 * withdraw() fills the form, submits it and confirms the prompt. Each test then reads toasts,
 * labels and the service's records to see what the submission changed. One test follows a
 * withdrawal through to the records, and the others check that refused or failed submissions add
 * no withdrawal row and leave the balance at 128.50.
 */
package com.zalletra.miandian.merchanthomepage.home;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job C4: withdraw from the balance to one bound payout account. */
@RunWith(RobolectricTestRunner.class)
public class TianXianoActivityTest {

    /**
     * Set in start(); the tests read and alter its records and switch it offline.
     */
    private ServiceStandIn service;
    private TianXianoActivity screen;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "3");
        screen = Robolectric.buildActivity(TianXianoActivity.class).setup().get();
        // The balance arrives asynchronously, so a test begins only once the label shows the
        // loaded 128.50.
        waitFor(() -> "128.50".equals(text(R.id.ktxje)));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types the amount, ticks the payout box (0 for none), submits and confirms. */
    private void withdraw(String amount, int box) {
        ((EditText) screen.findViewById(R.id.tixian_je)).setText(amount);
        // Zero touches no payout box, so any box ticked by an earlier call stays as it is.
        if (box != 0) {
            ((CheckBox) screen.findViewById(box)).setChecked(true);
        }
        screen.findViewById(R.id.tixian_tijiao).performClick();
        // Clears the toasts raised by the submit tap, so the latest toast after this call comes
        // from confirming the prompt.
        ShadowToast.reset();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the confirm tap posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void C4_withdrawToTheBoundBankCard() throws Exception {
        assertEquals("**** **** **** 4567", text(R.id.yinhangka));
        assertTrue(text(R.id.sxftext).contains("0.6%"));
        withdraw("100", R.id.yinhangkac);
        // The balance of 128.50 minus the 100 withdrawn leaves 28.50, which is shown once the
        // reload finishes.
        waitFor(() -> "28.50".equals(text(R.id.ktxje)));
        assertEquals("提现申请提交成功", ShadowToast.getTextOfLatestToast());

        List<JSONObject> withdrawals = service.records().table("withdrawals");
        // The newest withdrawal is taken to be the last row of the table.
        JSONObject added = withdrawals.get(withdrawals.size() - 1);
        assertEquals("100", added.getString("applyAmount"));
        assertEquals("3", added.getString("type"));
        assertEquals("1", added.getString("status"));
        assertEquals("张商户", added.getString("trueName"));
        // The finance record with id 1 holds the same remaining 28.50 that the screen shows.
        assertEquals("28.50", service.records().find("finance", "id", "1").getString("cashoutMoney"));
    }

    @Test
    public void C4_amountsAndPayoutsTheScreenRefuses() throws Exception {
        // An empty amount is refused at the submit tap itself, before any prompt, so no confirm
        // step is needed.
        screen.findViewById(R.id.tixian_tijiao).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.tixian_je)).setText("20");
        screen.findViewById(R.id.tixian_tijiao).performClick();
        assertEquals("不能小于最低提现金额", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.tixian_je)).setText(".");
        // A lone dot is refused with the same toast as an amount under the minimum.
        screen.findViewById(R.id.tixian_tijiao).performClick();
        assertEquals("不能小于最低提现金额", ShadowToast.getTextOfLatestToast());

        // 200 exceeds the 128.50 balance. Unlike the checks above, this one is only reached after
        // the prompt is confirmed.
        withdraw("200", R.id.yinhangkac);
        assertEquals("可提现金额不足", ShadowToast.getTextOfLatestToast());
        // 60 passes the amount checks, so this refusal comes from the payout choice.
        withdraw("60", R.id.zhifubaoc);
        assertEquals("支付宝未绑定", ShadowToast.getTextOfLatestToast());
        ((CheckBox) screen.findViewById(R.id.zhifubaoc)).setChecked(false);
        // The box ticked by the previous call was cleared on the line before, because a zero box
        // leaves the boxes as they are.
        withdraw("60", 0);
        assertEquals("请选择提现方式", ShadowToast.getTextOfLatestToast());
        // Merchant 1 has two withdrawals before any test runs, so a count of two shows that none
        // of the refusals wrote a row.
        assertEquals(2, service.records().where("withdrawals", w -> "1".equals(w.getString("merchantId"))).size());
    }

    @Test
    public void C4_refusedAndFailedSubmissionsKeepTheBalance() throws Exception {
        // The field is removed after the screen has loaded, so the form still offers the bank card
        // while the record has no bankNo.
        service.records().find("finance", "id", "1").remove("bankNo");
        withdraw("100", R.id.yinhangkac);
        waitFor(() -> "提现账户未绑定".equals(ShadowToast.getTextOfLatestToast()));

        // With the service offline the request itself fails, and a different toast appears.
        service.offline(true);
        withdraw("100", R.id.yinhangkac);
        waitFor(() -> "联网请求失败".equals(ShadowToast.getTextOfLatestToast()));
        // Neither attempt added a withdrawal or changed the shown balance.
        assertEquals(2, service.records().where("withdrawals", w -> "1".equals(w.getString("merchantId"))).size());
        assertEquals("128.50", text(R.id.ktxje));
    }
}

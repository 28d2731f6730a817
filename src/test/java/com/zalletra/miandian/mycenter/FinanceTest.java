package com.zalletra.miandian.mycenter;

import static com.zalletra.miandian.Screens.rowText;
import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.mycenter.financeadministration.CaiWuGuanLiActivity;
import com.zalletra.miandian.mycenter.financeadministration.TiXianActivity;
import com.zalletra.miandian.mycenter.financeadministration.TiXianJiLuSaiXuanActivity;
import com.zalletra.miandian.mycenter.financeadministration.TiXianJilLuActivity;
import com.zalletra.miandian.service.ServiceStandIn;
import com.zalletra.miandian.uitls.BindBankCardActivity;
import com.zalletra.miandian.uitls.PhoneVerifyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Job K6: the partner's balances, payout accounts, withdrawing, and the withdrawal records with their filter. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

    /**
     * Set in start before each test; tests read its records after a flow to confirm what the
     * screens sent, and switch it offline to force failed requests.
     */
    private ServiceStandIn service;
    private CaiWuGuanLiActivity finance;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
        // The withdrawal record screen keeps its filter in static fields, so all four are cleared
        // here before each test; otherwise the type chosen in the records test would still narrow
        // the list in whichever test runs next.
        TiXianJilLuActivity.setTYPE(null);
        TiXianJilLuActivity.setTXZT(null);
        TiXianJilLuActivity.setTIME0(null);
        TiXianJilLuActivity.setTIME1(null);
        MyCenterActivity centre = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        centre.findViewById(R.id.geren_tixianguanli).performClick();
        // The finance screen is built from the intent the centre's click produced, so it receives
        // the same extras a real tap would pass.
        finance = Robolectric.buildActivity(CaiWuGuanLiActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        // The figures arrive asynchronously, so the test waits until ktxje shows the seeded 86.00
        // rather than asserting at once.
        waitFor(() -> "86.00".equals(text(finance, R.id.ktxje)));
    }

    @After
    public void refuseAlipayAgain() {
        // Clears the canned Alipay auth answer that the binding test installs, so it cannot carry
        // over into later tests.
        AuthTask.answerForTests(null);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The finance row with id 2 is where the tests expect balances and bindings for the signed-in
     * partner to land.
     */
    private JSONObject account() {
        return service.records().find("finance", "id", "2");
    }

    /** Taps a binding and passes the phone check with the SMS code the stand-in issued. */
    private void verify(int binding) throws Exception {
        finance.findViewById(binding).performClick();
        PhoneVerifyDialog check = (PhoneVerifyDialog) ShadowDialog.getLatestDialog();
        check.findViewById(R.id.getcode).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) check.findViewById(R.id.putcode)).setText(service.lastCode("13800000001"));
        // What follows queding depends on which binding was tapped, so each caller adds its own
        // wait for the outcome.
        check.findViewById(R.id.queding).performClick();
    }

    private TiXianActivity withdrawScreen() throws Exception {
        finance.findViewById(R.id.caiwuguanli_qtxButton).performClick();
        TiXianActivity screen = Robolectric.buildActivity(TiXianActivity.class, shadowOf(finance).getNextStartedActivity()).setup().get();
        // Waiting for 86.00 in ktxje makes sure the withdraw screen has finished loading before
        // any amount is typed.
        waitFor(() -> "86.00".equals(text(screen, R.id.ktxje)));
        return screen;
    }

    /** Types the amount, ticks the payout box, submits and confirms. */
    private static void withdraw(TiXianActivity screen, String amount, int box) {
        ((EditText) screen.findViewById(R.id.tixian_je)).setText(amount);
        ((CheckBox) screen.findViewById(box)).setChecked(true);
        // Submitting opens a confirmation dialog; its positive button sends the request, and
        // idling the main looper runs the work the click posted, so the toast or figure that
        // results can be checked next.
        screen.findViewById(R.id.tixian_tijiao).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void K6_balancesAlipayAndBankCardBinding() throws Exception {
        // Balances are compared as exact strings, which pins their formats too: most show two
        // decimals, while ytxje is expected as 67.0.
        assertEquals("20.40", text(finance, R.id.wczje));
        assertEquals("67.0", text(finance, R.id.ytxje));
        assertEquals("50.00", text(finance, R.id.txzje));
        assertEquals("10.00", text(finance, R.id.ydjje));
        // Only the last four card digits are shown, behind three masked groups.
        assertEquals("**** **** **** 8888", text(finance, R.id.yinhangka));

        // A canned Alipay result with resultStatus 9000 and auth code A200 replaces the Alipay
        // app, so the zfbgh phone check leads on to a successful binding.
        AuthTask.answerForTests(Map.of("resultStatus", "9000",
                "result", "success=true&result_code=200&auth_code=A200&user_id=2088000099990001"));
        verify(R.id.zfbgh);
        // The shown account name ends with the last four digits of user_id: 2088000099990001 gives
        // 0001.
        waitFor(() -> "支付宝用户0001".equals(text(finance, R.id.zhifubao)));
        assertEquals("2088000099990001", account().getJSONObject("aliAppUser").getString("userId"));

        verify(R.id.yhkgh);
        // Bank card binding opens its own screen; the intent is kept so the result can later be
        // returned against this same request.
        Intent bind = shadowOf(finance).getNextStartedActivity();
        BindBankCardActivity card = Robolectric.buildActivity(BindBankCardActivity.class, bind).setup().get();
        ((EditText) card.findViewById(R.id.name)).setText("王合作");
        ((TextView) card.findViewById(R.id.bank)).setText("中国农业银行");
        ((EditText) card.findViewById(R.id.banknumbers)).setText("6228480000000000026");
        card.findViewById(R.id.bindbankcard_Button).performClick();
        waitFor(card::isFinishing);
        // Once the bind screen finishes, the test delivers RESULT_OK to the finance screen itself
        // with receiveResult, since the two screens were built separately; the masked number then
        // changes to the new card's last four, 6228480000000000026 giving 0026.
        shadowOf(finance).receiveResult(bind, Activity.RESULT_OK, null);
        waitFor(() -> "**** **** **** 0026".equals(text(finance, R.id.yinhangka)));
        assertEquals("中国农业银行", account().getString("bankName"));
    }

    @Test
    public void K6_weChatBindingComesBackThroughTheCallbackActivity() throws Exception {
        verify(R.id.wxgh);
        // Runs the work posted after the phone check before the WeChat answer is fed in through
        // Screens.weChatSignInAnswer.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.weChatSignInAnswer("wx-code-7");
        waitFor(() -> "微信用户".equals(text(finance, R.id.weixin)));
        // After binding, the wxgh button switches to its rebind label, and the code passed in,
        // wx-code-7, is stored as the WeChat userId.
        assertEquals("更换绑定", text(finance, R.id.wxgh));
        assertEquals("wx-code-7", account().getJSONObject("wxAppUser").getString("userId"));
    }

    @Test
    public void K6_withdrawPreviewsFeeAndNetThenSubmits() throws Exception {
        TiXianActivity screen = withdrawScreen();
        ((EditText) screen.findViewById(R.id.tixian_je)).setText("80");
        // Typing alone updates the preview: 80 gives a fee of 0.48 and a net of 79.52, a rate of
        // 0.6 percent; both are parsed as doubles, so they are compared within a tolerance.
        assertEquals(0.48, Double.parseDouble(text(screen, R.id.tixian_shouxufei)), 1e-9);
        assertEquals(79.52, Double.parseDouble(text(screen, R.id.tixian_shijidaozhang)), 1e-9);
        withdraw(screen, "80", R.id.yinhangkac);
        // The available amount drops by the 80 withdrawn, from 86.00 to 6.00, and the finance
        // record's cashoutMoney is expected to match.
        waitFor(() -> "6.00".equals(text(screen, R.id.ktxje)));
        assertEquals("提现申请提交成功", ShadowToast.getTextOfLatestToast());

        List<JSONObject> withdrawals = service.records().table("withdrawals");
        // The new withdrawal is taken to be the last row of the table; withdrawing with the
        // yinhangkac box is expected to record type 3 along with the card holder's name.
        JSONObject added = withdrawals.get(withdrawals.size() - 1);
        assertEquals("1", added.getString("partnerId"));
        assertEquals("80", added.getString("applyAmount"));
        assertEquals("3", added.getString("type"));
        assertEquals("王合作", added.getString("trueName"));
        assertEquals("6.00", account().getString("cashoutMoney"));
    }

    @Test
    public void K6_recordsNewestFirstThenFilteredAndReset() throws Exception {
        finance.findViewById(R.id.caiwuguanli_tixianjilu).performClick();
        TiXianJilLuActivity records = Robolectric.buildActivity(TiXianJilLuActivity.class, shadowOf(finance).getNextStartedActivity()).setup().get();
        ListView list = records.findViewById(R.id.tixianjilu_list);
        waitFor(() -> list.getAdapter() != null);
        // The partner has three records; row 0 is the unreviewed one and row 2 is the 60.00
        // withdrawal.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("未审核", rowText(list, 0, R.id.list_zt));
        assertEquals("60.00元", rowText(list, 2, R.id.list_tjine));

        records.findViewById(R.id.tixianjilu_saixuan).performClick();
        Intent filter = shadowOf(records).getNextStartedActivity();
        TiXianJiLuSaiXuanActivity choose = Robolectric.buildActivity(TiXianJiLuSaiXuanActivity.class, filter).setup().get();
        choose.findViewById(R.id.type).performClick();
        // Item 0 of the type dialog is WeChat, which the filter screen then shows in
        // mendiansaixuan_mdmc.
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals("微信", text(choose, R.id.mendiansaixuan_mdmc));
        choose.findViewById(R.id.txjlsx_qd).performClick();
        // The filter screen returns RESULT_CANCELED, yet the test expects the list to reload with
        // the chosen filter, leaving only the one failed WeChat withdrawal together with its
        // reason.
        shadowOf(records).receiveResult(filter, Activity.RESULT_CANCELED, null);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("提现失败", rowText(list, 0, R.id.list_zt));
        assertEquals("原因:微信账户异常", rowText(list, 0, R.id.list_yuany));

        records.findViewById(R.id.tixianjilu_saixuan).performClick();
        filter = shadowOf(records).getNextStartedActivity();
        choose = Robolectric.buildActivity(TiXianJiLuSaiXuanActivity.class, filter).setup().get();
        // Reopening the filter still shows WeChat, so the choice outlives the filter screen.
        assertEquals("微信", text(choose, R.id.mendiansaixuan_mdmc));
        choose.findViewById(R.id.txjlsx_cz).performClick();
        shadowOf(records).receiveResult(filter, Activity.RESULT_CANCELED, null);
        // txjlsx_cz resets the filter, after which all three records come back.
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void K6_withdrawalsTheScreenRefusesAndFailedRequests() throws Exception {
        TiXianActivity screen = withdrawScreen();
        screen.findViewById(R.id.tixian_tijiao).performClick();
        // Each refusal is checked only by its toast: an empty amount, then 20, which is below the
        // minimum, then 90, above the 86.00 available, then 60 to Alipay, which this test never
        // binds.
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.tixian_je)).setText("20");
        screen.findViewById(R.id.tixian_tijiao).performClick();
        assertEquals("不能小于最低提现金额", ShadowToast.getTextOfLatestToast());
        withdraw(screen, "90", R.id.yinhangkac);
        assertEquals("可提现金额不足", ShadowToast.getTextOfLatestToast());
        withdraw(screen, "60", R.id.zhifubaoc);
        assertEquals("支付宝未绑定", ShadowToast.getTextOfLatestToast());

        service.offline(true);
        withdraw(screen, "60", R.id.yinhangkac);
        waitFor(() -> "联网请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("86.00", account().getString("cashoutMoney"));
        assertEquals(3, service.records().where("withdrawals", w -> "1".equals(w.getString("partnerId"))).size());
    }
}

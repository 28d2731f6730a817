/*
 * Tests QTiXianActivity, the merchant withdrawal screen: its balances, the show/hide toggle, and
 * binding a WeChat, Alipay or bank-card payout account. start signs in as the type "3" merchant
 * and waits until the available balance is shown before any test taps. Every binding goes through
 * verify(), which requests an SMS code in PhoneVerifyDialog, waits for it to be sent, types the
 * issued code and confirms. Alipay's reply is set beforehand through AuthTask.answerForTests and
 * reset to null after each test. Results are checked both on screen and in the service's finance
 * record with id 1.
 */
package com.zalletra.miandian.merchanthomepage.home;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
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

import java.util.Map;

/** Job C6: balances, masking, and binding WeChat, Alipay or a bank card after a phone check. */
@RunWith(RobolectricTestRunner.class)
public class QTiXianActivityTest {

    private ServiceStandIn service;
    private QTiXianActivity screen;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "3");
        screen = Robolectric.buildActivity(QTiXianActivity.class).setup().get();
        // Once the available balance reads 128.50 the first load has finished, so every test
        // starts from loaded figures.
        waitFor(() -> "128.50".equals(text(R.id.ktxje)));
    }

    /**
     * Resets the canned Alipay reply after each test. A null reply makes the authorisation fail,
     * and the refusal test depends on that because it never sets a reply of its own.
     */
    @After
    public void refuseAlipayAgain() {
        AuthTask.answerForTests(null);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a binding and passes the phone check with the SMS code the stand-in issued. */
    private void verify(int binding) throws Exception {
        // The order matters. The binding tap opens the check dialog, a code must be requested
        // before lastCode can return it, and confirming with it lets the binding go ahead.
        screen.findViewById(binding).performClick();
        PhoneVerifyDialog check = (PhoneVerifyDialog) ShadowDialog.getLatestDialog();
        check.findViewById(R.id.getcode).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) check.findViewById(R.id.putcode)).setText(service.lastCode("13800000003"));
        check.findViewById(R.id.queding).performClick();
    }

    @Test
    public void C6_balancesMaskingAndAlipayBinding() throws Exception {
        assertEquals("12.60", text(R.id.wczje));
        assertEquals("68.5", text(R.id.ytxje));
        assertEquals("0.00", text(R.id.txzje));
        assertEquals("9.40", text(R.id.yff));
        // The bank card is masked down to its last four digits. The 4567 here matches the bankNo
        // that the last test finds unchanged.
        assertEquals("**** **** **** 4567", text(R.id.yinhangka));
        // The first tap on the eye hides the amounts as ****, and the second tap shows them again.
        screen.findViewById(R.id.caiwuguanli_look).performClick();
        assertEquals("****", text(R.id.ktxje));
        assertEquals("****", text(R.id.yff));
        screen.findViewById(R.id.caiwuguanli_look).performClick();
        assertEquals("128.50", text(R.id.ktxje));

        // The canned reply carries user_id 2088000012345678. The screen labels the account with
        // its last four digits, 5678, and the service stores the full id as userId.
        AuthTask.answerForTests(Map.of("resultStatus", "9000",
                "result", "success=true&result_code=200&auth_code=A100&user_id=2088000012345678"));
        verify(R.id.zfbgh);
        waitFor(() -> "支付宝用户5678".equals(text(R.id.zhifubao)));
        assertEquals("更换绑定", text(R.id.zfbgh));
        assertEquals("2088000012345678",
                service.records().find("finance", "id", "1").getJSONObject("aliAppUser").getString("userId"));
    }

    @Test
    public void C6_weChatBindingComesBackThroughTheCallbackActivity() throws Exception {
        verify(R.id.wxgh);
        // Runs the main looper's pending work so the verification's follow-up finishes before
        // Screens.weChatSignInAnswer delivers the WeChat reply.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.weChatSignInAnswer("wx-code-1");
        waitFor(() -> "微信用户".equals(text(R.id.weixin)));
        // The code passed to weChatSignInAnswer ends up stored as the userId of wxAppUser.
        assertEquals("wx-code-1",
                service.records().find("finance", "id", "1").getJSONObject("wxAppUser").getString("userId"));
    }

    @Test
    public void C6_bankCardBinding() throws Exception {
        verify(R.id.yhkgh);
        // After the phone check, the bank binding starts BindBankCardActivity, which is built from
        // that exact intent.
        Intent bind = shadowOf(screen).getNextStartedActivity();
        BindBankCardActivity card = Robolectric.buildActivity(BindBankCardActivity.class, bind).setup().get();
        card.findViewById(R.id.bank).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("中国工商银行", ((TextView) card.findViewById(R.id.bank)).getText().toString());
        ((EditText) card.findViewById(R.id.name)).setText("张商户");
        ((EditText) card.findViewById(R.id.banknumbers)).setText("6228480000000000018");
        card.findViewById(R.id.bindbankcard_Button).performClick();
        waitFor(card::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The result is sent back as RESULT_CANCELED with no data, yet the screen reloads and
        // shows the new card masked to its last four digits, 0018.
        shadowOf(screen).receiveResult(bind, Activity.RESULT_CANCELED, null);
        waitFor(() -> "**** **** **** 0018".equals(text(R.id.yinhangka)));
    }

    @Test
    public void C6_phoneCheckAndAlipayRefusalsBindNothing() throws Exception {
        screen.findViewById(R.id.zfbgh).performClick();
        // Cancelling the check dialog only shows a cancel toast and binds nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.quxiao).performClick();
        assertEquals("取消验证", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.zfbgh).performClick();
        PhoneVerifyDialog check = (PhoneVerifyDialog) ShadowDialog.getLatestDialog();
        // Confirming before any code has been requested is refused at once.
        check.findViewById(R.id.queding).performClick();
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        check.findViewById(R.id.getcode).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Always types a code that differs from the issued one. If the issued code is 123456 it
        // types 654321, and otherwise it types 123456.
        String wrong = service.lastCode("13800000003").equals("123456") ? "654321" : "123456";
        ((EditText) check.findViewById(R.id.putcode)).setText(wrong);
        check.findViewById(R.id.queding).performClick();
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        check.findViewById(R.id.quxiao).performClick();

        // This time the phone check passes, but no Alipay reply is set, so authorisation fails and
        // aliAppUser stays absent from the finance record.
        verify(R.id.zfbgh);
        waitFor(() -> "支付宝授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(service.records().find("finance", "id", "1").get("aliAppUser"));
    }

    @Test
    public void C6_bankCardFormRefusals() throws Exception {
        // The form is built from a hand-made intent with color "1" in its result bundle, without
        // going through the phone check.
        Intent bind = new Intent().putExtra("result", new Bundle());
        bind.getBundleExtra("result").putString("color", "1");
        BindBankCardActivity card = Robolectric.buildActivity(BindBankCardActivity.class, bind).setup().get();
        // The fields are checked in a fixed order, name, then bank, then card number, and each is
        // refused on the click before any request is sent.
        card.findViewById(R.id.bindbankcard_Button).performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.name)).setText("张商户");
        card.findViewById(R.id.bindbankcard_Button).performClick();
        assertEquals("请输入开户银行", ShadowToast.getTextOfLatestToast());
        ((TextView) card.findViewById(R.id.bank)).setText("中国建设银行");
        card.findViewById(R.id.bindbankcard_Button).performClick();
        assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());

        ((EditText) card.findViewById(R.id.banknumbers)).setText("1234");
        card.findViewById(R.id.bindbankcard_Button).performClick();
        // A four-digit number gets past the empty checks. Its refusal arrives asynchronously,
        // which is why this step waits instead of asserting at once.
        waitFor(() -> "银行卡号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        service.offline(true);
        card.findViewById(R.id.bindbankcard_Button).performClick();
        waitFor(() -> "联网请求失败".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the malformed number nor the offline attempt changed the stored bankNo, which
        // still ends in 4567.
        assertEquals("6222020200001234567", service.records().find("finance", "id", "1").getString("bankNo"));
    }
}

/*
 * Tests the account settings screen, reached from the personal centre, under Robolectric, signed
 * in as user 1. code() asks for an SMS code and returns the one the service issued for the phone.
 * confirm() taps a submit button and accepts its prompt. One test changes the password and signs
 * in with it, and one changes the phone through both code steps. Another runs
 * Screens.leaveBeforeTheAnswers for each code button, and the last walks through refused and
 * failed password changes.
 */
package com.zalletra.miandian.mycenter;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalletra.miandian.HomeActivity;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.loginpage.LoginActivity;
import com.zalletra.miandian.mycenter.accountsetting.ZhangHuSheZhiActivity;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job K3: account settings, changing the password and the phone with SMS codes. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    private ServiceStandIn service;
    /**
     * The settings screen opened from the personal centre in start().
     */
    private ZhangHuSheZhiActivity screen;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
        MyCenterActivity centre = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        centre.findViewById(R.id.gerenzhongxin_xiugai).performClick();
        // Going through the personal centre's edit button gives the settings screen the intent
        // that the centre builds.
        screen = Robolectric.buildActivity(ZhangHuSheZhiActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        // Runs what the screen posted while starting, before any test taps it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Asks for a code by the view of this id and answers the code the stand-in issued for the phone. */
    private String code(int id, String phone) throws Exception {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the service for that phone, so the tests never depend on a fixed
        // value.
        return service.lastCode(phone);
    }

    /** Taps the button and confirms its prompt. */
    private void confirm(int button) {
        screen.findViewById(button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the confirmation posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void K3_newPasswordThenSignsIn() throws Exception {
        // Enters the code for the signed-in user's phone, followed by the new password twice.
        type(R.id.zhszw_putcode, code(R.id.zhszw_getcode, "13800000001"));
        type(R.id.zhszw_putpwd, "new5678");
        type(R.id.zhszw_putpwd0, "new5678");
        confirm(R.id.zhszw_TijiaoButton);
        waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The user record now holds the new password.
        assertEquals("new5678", service.records().find("users", "id", "1").getString("password"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.xuanze_z).performClick();
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        // Picks the second entry of the xuanze_z list dialog and taps R.id.Switch before typing
        // the phone and password and ticking the consent box.
        login.findViewById(R.id.Switch).performClick();
        ((EditText) login.findViewById(R.id.putphone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.putpwd)).setText("new5678");
        ((CheckBox) login.findViewById(R.id.consent)).setChecked(true);
        login.findViewById(R.id.loginButton).performClick();
        // Login answers asynchronously, so the test waits for a started screen before checking
        // that it is HomeActivity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void K3_newPhoneAfterBothCodes() throws Exception {
        // Shows the phone section.
        screen.findViewById(R.id.zhanghushezhi_title1).performClick();
        type(R.id.zhsz_putcode, code(R.id.zhsz_getcode, "13800000001"));
        // The first step is submitted without a prompt, and a valid code hides step one and shows
        // step two.
        screen.findViewById(R.id.zhsz_TijiaoButton).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.phonexg_r1).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.phonexg_r2).getVisibility());

        type(R.id.zhsz_putphone, "13800000099");
        // The second code is requested for the new number typed just before.
        type(R.id.zhsz_putncode, code(R.id.zhsz_getncode, "13800000099"));
        confirm(R.id.zhsz_TijiaoButton);
        waitFor(() -> "手机号修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800000099", service.records().find("users", "id", "1").getString("phone"));
        // The new phone is stored both on the user record and in the UserData preferences.
        assertEquals("13800000099", RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0).getString("phone", null));
        // After success the form is back on step one.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.phonexg_r1).getVisibility());
    }

    @Test
    public void K3_codesAnsweredAfterTheScreenIsLeft() throws Exception {
        // Runs Screens.leaveBeforeTheAnswers once per code button, the password section's and then
        // the phone section's. Each run passes a callback that taps that button on the screen it
        // is given.
        for (int button : new int[] {R.id.zhszw_getcode, R.id.zhsz_getcode}) {
            Screens.leaveBeforeTheAnswers(service, ZhangHuSheZhiActivity.class, screen.getIntent(), left -> left.findViewById(button).performClick());
        }
    }

    @Test
    public void K3_emptyMismatchedWrongCodeAndFailedRequestChangeNothing() throws Exception {
        // confirm() needs a prompt, so the password form shows one even when empty, and its checks
        // run only after the prompt is confirmed.
        confirm(R.id.zhszw_TijiaoButton);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(R.id.zhszw_putpwd, "new5678");
        type(R.id.zhszw_putpwd0, "new9999");
        // The two password fields differ, which is refused.
        confirm(R.id.zhszw_TijiaoButton);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(R.id.zhszw_putpwd0, "new5678");
        String issued = code(R.id.zhszw_getcode, "13800000001");
        // The typed code is chosen to differ from the one issued, so it is wrong whatever was
        // sent.
        type(R.id.zhszw_putcode, issued.equals("123456") ? "654321" : "123456");
        confirm(R.id.zhszw_TijiaoButton);
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());

        // With the right code back in place, only the offline service stops the change.
        type(R.id.zhszw_putcode, issued);
        service.offline(true);
        confirm(R.id.zhszw_TijiaoButton);
        waitFor(() -> "联网请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The stored password keeps its earlier value.
        assertEquals("pass1234", service.records().find("users", "id", "1").getString("password"));

        // The phone form refuses a missing code at the tap, with no prompt, and stays on step one.
        screen.findViewById(R.id.zhsz_TijiaoButton).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.phonexg_r1).getVisibility());
    }
}

/*
 * Exercises the mine tab of the main screen and the phone-change screen under Robolectric, signed
 * in as user 3. mineTab() builds the main screen and switches to the tab. code() requests an SMS
 * code and types in the one the service last issued for that phone. The phone change runs in two
 * steps: a code for the current phone reveals the second step, where a code for the new number
 * must match the number submitted. The tests also check the about link, that sign-out clears
 * stored data, and the error toasts for missing, wrong or unreachable requests.
 */
package com.zalletra.miandian.merchanthomepage.my;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.loginpage.LoginActivity;
import com.zalletra.miandian.merchanthomepage.MainActivity;
import com.zalletra.miandian.mycenter.aboutus.GuanYuWoMenActivity;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job C10: the mine tab's profile, changing the phone number with SMS codes, about, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "3");
    }

    /**
     * Opens the main screen, switches the bottom navigation to the mine tab and waits until the
     * tab's view exists, since it appears only after the switch.
     */
    private MainActivity mineTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_wode);
        waitFor(() -> main.findViewById(R.id.wode_frbl) != null);
        return main;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Asks a code for the phone the screen shows or was given, and types it in. */
    private void code(XiuGaiShouJiHaoActivity screen, int button, int field, String phone) throws Exception {
        // Clears older toasts so the wait needs a send toast raised by this tap.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) screen.findViewById(field)).setText(service.lastCode(phone));
    }

    @Test
    public void C10_profileAboutPhoneChangeAndSignOut() throws Exception {
        MainActivity main = mineTab();
        // Waits for the profile to load, at which point the label shows 60%.
        waitFor(() -> text(main, R.id.wode_frbl).equals("60%"));
        assertEquals("张商户 13800000003 4008001234", text(main, R.id.wode_name) + " " + text(main, R.id.wode_phone) + " " + text(main, R.id.kfphone));

        main.findViewById(R.id.wode_gyxc).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(GuanYuWoMenActivity.class.getName(), about.getComponent().getClassName());
        // The about screen is started with a result bundle whose color is 1.
        assertEquals(1, about.getBundleExtra("result").getInt("color"));

        main.findViewById(R.id.wode_xiugai).performClick();
        XiuGaiShouJiHaoActivity phone = Robolectric.buildActivity(XiuGaiShouJiHaoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        code(phone, R.id.zhsz_getcode, R.id.zhsz_putcode, "13800000003");
        // The first step needs the code for the current phone, and passing it shows the second
        // step.
        phone.findViewById(R.id.zhsz_TijiaoButton).performClick();
        assertEquals(View.VISIBLE, phone.findViewById(R.id.phonexg_r2).getVisibility());
        ((TextView) phone.findViewById(R.id.zhsz_putphone)).setText("13900000009");
        code(phone, R.id.zhsz_getncode, R.id.zhsz_putncode, "13900000009");
        // The code was sent to 13900000009, so it changes the phone to no other number.
        ((TextView) phone.findViewById(R.id.zhsz_putphone)).setText("13900000010");
        // Submitting a number other than the one the code went to is refused after the prompt,
        // with the code toast.
        phone.findViewById(R.id.zhsz_TijiaoButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) phone.findViewById(R.id.zhsz_putphone)).setText("13900000009");
        // With the number set back to the one the code was sent to, the change goes through.
        phone.findViewById(R.id.zhsz_TijiaoButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "手机号修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13900000009", service.records().find("users", "id", "3").getString("phone"));
        // Both the user record and the merchant record take the new number.
        assertEquals("13900000009", service.records().find("merchants", "id", "1").getString("phone"));
        // The screen's current-phone label updates as well.
        assertEquals("13900000009", text(phone, R.id.zhsz_getphone));

        // Signing out opens the login screen, finishes the main screen and clears the stored user
        // id.
        main.findViewById(R.id.wode_tloginButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0).getString("id", null));
    }

    @Test
    public void C10_wrongOrMissingCodesAndUnreachableService() throws Exception {
        XiuGaiShouJiHaoActivity phone = Robolectric.buildActivity(XiuGaiShouJiHaoActivity.class).setup().get();
        // Submitting with no code is refused at once, without a prompt.
        phone.findViewById(R.id.zhsz_TijiaoButton).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        code(phone, R.id.zhsz_getcode, R.id.zhsz_putcode, "13800000003");
        ((TextView) phone.findViewById(R.id.zhsz_putcode)).setText("000000".equals(service.lastCode("13800000003")) ? "111111" : "000000");
        // The code typed on the line above is chosen to differ from the issued one (111111 when
        // 000000 was issued), so it is wrong whatever was sent.
        phone.findViewById(R.id.zhsz_TijiaoButton).performClick();
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the second step hidden.
        assertEquals(View.GONE, phone.findViewById(R.id.phonexg_r2).getVisibility());

        MainActivity main = mineTab();
        waitFor(() -> text(main, R.id.wode_frbl).equals("60%"));
        service.offline(true);
        ShadowToast.reset();
        ((SmartRefreshLayout) main.findViewById(R.id.wode_smartRefreshLayout)).autoRefresh(0);
        // autoRefresh(0) starts without delay, and advancing the clock one second lets the refresh
        // run and its request fail.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());
    }
}

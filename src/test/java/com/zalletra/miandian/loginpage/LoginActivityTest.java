/*
 * Drives LoginActivity under Robolectric against the ServiceStandIn from Screens.service(). Each
 * test fills the phone, password or code fields, ticks the consent box and taps the login button,
 * then reads either the next started activity or the latest toast. passwordSignIn and
 * choosePartner fix the order of taps, because the account type chosen in the dialog decides which
 * home screen a phone number reaches. A sign-in is judged by the activity it starts and by the
 * accountType saved in the UserData preferences, and that saved account is what makes a later
 * screen sign in again by itself.
 */
package com.zalletra.miandian.loginpage;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalletra.miandian.HomeActivity;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.merchanthomepage.MainActivity;
import com.zalletra.miandian.service.ServiceStandIn;
import com.zalletra.miandian.staffhomepage.StaffHomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs A1–A4: sign-in with a password or an SMS code, the account choice, agreements, auto sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ServiceStandIn service;
    private LoginActivity login;

    /**
     * Runs before every test, so each one gets its own service and a newly set-up login screen
     * with nothing typed or chosen.
     */
    @Before
    public void start() throws Exception {
        service = Screens.service();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** Signs in with a password; partner (type 1) is picked in the account dialog first. */
    private Intent passwordSignIn(boolean partner, String phone, String password) throws Exception {
        // The account dialog is answered before any field is typed. When partner is false the
        // screen keeps its initial choice, which the first A1 case expects to route to
        // MainActivity.
        if (partner) {
            choosePartner();
        }
        // Every password case here taps the Switch view before filling the password field, and the
        // empty-field test does the same.
        login.findViewById(R.id.Switch).performClick();
        type(R.id.putphone, phone);
        type(R.id.putpwd, password);
        ((CheckBox) login.findViewById(R.id.consent)).setChecked(true);
        login.findViewById(R.id.loginButton).performClick();
        // Waits for either outcome because a refused sign-in starts no activity and only shows a
        // toast. In that case getNextStartedActivity returns null, which the failure tests assert.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    private void choosePartner() {
        login.findViewById(R.id.xuanze_z).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks row 1, the second row of the account dialog. A3 shows that this row sets the
        // partner label on xuanze_z.
        shadowOf(dialog.getListView()).performItemClick(1);
    }

    @Test
    public void A1_passwordSignInRoutesEachAccountType() throws Exception {
        Intent next = passwordSignIn(false, "13800000003", "pass1234");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful sign-in saves the account type as a string, here "3" for this phone number,
        // under UserData.
        assertEquals("3", RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0).getString("accountType", null));

        // Clears UserData and rebuilds the screen between cases. Without this, the account stored
        // by the previous sign-in would start the automatic sign-in that A4 tests, and the next
        // case would not begin from an empty form.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0).edit().clear().commit();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The same partner choice routes by the account behind the phone number: the first number
        // reaches HomeActivity and the second StaffHomePageActivity.
        assertEquals(HomeActivity.class.getName(), passwordSignIn(true, "13800000001", "pass1234").getComponent().getClassName());

        RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0).edit().clear().commit();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(StaffHomePageActivity.class.getName(), passwordSignIn(true, "13800000002", "pass1234").getComponent().getClassName());
    }

    @Test
    public void A1_wrongPasswordShowsTheServiceMessage() throws Exception {
        // Returns null because no activity was started, and the toast shows the service's refusal
        // text as it came back.
        assertNull(passwordSignIn(false, "13800000003", "wrong"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void A1_emptyFieldsAndNoConsentAreRefusedBeforeAsking() throws Exception {
        // Consent is ticked but no password is typed, so the click is refused with the
        // incomplete-form toast. These checks run on the click itself, so no waitFor is needed.
        login.findViewById(R.id.Switch).performClick();
        type(R.id.putphone, "13800000003");
        ((CheckBox) login.findViewById(R.id.consent)).setChecked(true);
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());

        // Filling the password and then clearing consent shows the consent check is separate and
        // runs once the fields are complete.
        type(R.id.putpwd, "pass1234");
        ((CheckBox) login.findViewById(R.id.consent)).setChecked(false);
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("请同意用户协议和用户隐私协议", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void A1_unreachableServiceKeepsTheScreen() throws Exception {
        // With the service offline the request fails. The screen stays open and shows the
        // network-failure toast instead.
        service.offline(true);
        assertNull(passwordSignIn(false, "13800000003", "pass1234"));
        assertEquals("联网请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void A2_smsCodeSignIn() throws Exception {
        type(R.id.putphone, "13800000004");
        choosePartner();
        // A code must be requested before it is typed, because lastCode can only read back a code
        // the service has already issued for that phone.
        login.findViewById(R.id.getcode).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.putcode, service.lastCode("13800000004"));
        ((CheckBox) login.findViewById(R.id.consent)).setChecked(true);
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void A2_aCodeNotIssuedIsRefused() throws Exception {
        type(R.id.putphone, "13800000003");
        login.findViewById(R.id.getcode).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Always types a code that differs from the issued one. If the issued code is 123456 it
        // types 654321, and otherwise it types 123456.
        String wrong = service.lastCode("13800000003").equals("123456") ? "654321" : "123456";
        type(R.id.putcode, wrong);
        ((CheckBox) login.findViewById(R.id.consent)).setChecked(true);
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Asserted only after the refusal toast has appeared, so the null result means the request
        // finished and opened nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void A3_accountChoiceAndAgreements() throws Exception {
        choosePartner();
        assertEquals("合作商登录", ((TextView) login.findViewById(R.id.xuanze_z)).getText().toString());
        login.findViewById(R.id.userPayAgmt).performClick();
        Intent agreement = shadowOf(login).getNextStartedActivity();
        // The userPayAgmt link passes color 0 in the result bundle. A DealActivity built from that
        // same intent then shows the privacy agreement title and loads its page in the WebView.
        assertEquals(0, agreement.getBundleExtra("result").getInt("color"));
        DealActivity deal = Robolectric.buildActivity(DealActivity.class, agreement).setup().get();
        assertEquals("用户隐私协议", ((TextView) deal.findViewById(R.id.deal_Title)).getText().toString());
        assertEquals("https://www.agreements.example/min/images/UserPrivacyAgreement.html",
                shadowOf((android.webkit.WebView) deal.findViewById(R.id.deal_webview)).getLastLoadedUrl());
    }

    @Test
    public void A4_signsInAgainFromTheStoredAccount() throws Exception {
        // Screens.signIn stores a type "2" account first, so a newly built LoginActivity opens the
        // staff home screen with no taps at all.
        Screens.signIn(service, "2");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(StaffHomePageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Drives HomeActivity under Robolectric against ServiceStandIn, whose records the tests edit or
 * take offline to steer what the screen loads. Each test signs a user in through Screens.signIn,
 * builds the activity, and waits for its asynchronous loading. Assertions then read TextViews,
 * dialogs Robolectric recorded as shown, toasts, and the activity's next started intent. They also
 * check the records and SharedPreferences for stored side effects.
 */
package com.zalletra.miandian;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zalletra.miandian.assetsadministration.SheBetActivity;
import com.zalletra.miandian.assetsadministration.ZiChanGuanLiActivity;
import com.zalletra.miandian.cooperativepartner.HeZuohuobanActivity;
import com.zalletra.miandian.mycenter.MyCenterActivity;
import com.zalletra.miandian.mycenter.incomestatistics.ShouYiTongJiActivity;
import com.zalletra.miandian.mycenter.mybill.WoDeZhangDanActivity;
import com.zalletra.miandian.mymerchant.WoDeShangHuActivity;
import com.zalletra.miandian.myorder.WoDeDingDanActivity;
import com.zalletra.miandian.mystore.MyMenDianActivity;
import com.zalletra.miandian.newstore.NewMendianActivity;
import com.zalletra.miandian.revenuechart.ShouYiZouShiTuActivity;
import com.zalletra.miandian.service.ServiceStandIn;
import com.zalletra.miandian.storethequery.MenDianChaXunActivity;
import com.zalletra.miandian.uitls.NoticeDialog;
import com.zalletra.miandian.uitls.PassWordDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs B1, B2 and B5: the partner home's figures and tiles, the notice and password dialogs, the update check. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private ServiceStandIn service;
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        service = Screens.service();
    }

    private void open(String userId) throws Exception {
        Screens.signIn(service, userId);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // open returns only once home_lxsb has text and the notice dialog is showing, so each test
        // starts from a loaded screen.
        waitFor(() -> text(R.id.home_lxsb).length() > 0 && dialog(NoticeDialog.class) != null);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first recorded dialog of the given type that is still showing, or null.
     * Dismissed dialogs are passed over.
     */
    private static Dialog dialog(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private void pullToRefresh() {
        ((SmartRefreshLayout) home.findViewById(R.id.home_smartRefreshLayout)).autoRefresh();
        // Advancing the main looper by one second of clock time gives the refresh posted by
        // autoRefresh time to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void B1_figuresFromTheRecordsRefreshAndTilesOpenTheirScreens() throws Exception {
        open("1");
        // Expected values follow from user 1's rows in the records.
        assertEquals("203.00", text(R.id.home_ljsy));
        assertEquals("6", text(R.id.home_ljcgdd));
        assertEquals("2", text(R.id.home_zxsb));
        assertEquals("1", text(R.id.home_lxsb));

        // Setting device 2's sta to "0" moves one device between counts. After the refresh,
        // home_zxsb goes from 2 to 3 and home_lxsb from 1 to 0, which shows the figures are
        // reloaded.
        service.records().find("devices", "id", "2").put("sta", "0");
        pullToRefresh();
        waitFor(() -> text(R.id.home_zxsb).equals("3"));
        assertEquals("0", text(R.id.home_lxsb));

        // tiles and screens are parallel arrays, so a click on tiles[i] must start screens[i].
        // getNextStartedActivity consumes each intent, so every check sees only the latest click.
        int[] tiles = {R.id.home_shebeiz, R.id.xinjianmendian, R.id.wodemengdian, R.id.hezhuohuoban, R.id.zichanguanli,
                R.id.wodeshanghu, R.id.wodedingdan, R.id.mendianchaxun, R.id.zaixiancaigou, R.id.shouyizoushitu,
                R.id.huodongzhongxin, R.id.gerenzhopngxin};
        Class<?>[] screens = {SheBetActivity.class, NewMendianActivity.class, MyMenDianActivity.class, HeZuohuobanActivity.class,
                ZiChanGuanLiActivity.class, WoDeShangHuActivity.class, WoDeDingDanActivity.class, MenDianChaXunActivity.class,
                WoDeZhangDanActivity.class, ShouYiZouShiTuActivity.class, ShouYiTongJiActivity.class, MyCenterActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // This tile is checked by the "result" bundle it passes, whose s is 1, rather than by the
        // started class.
        home.findViewById(R.id.home_shebeil).performClick();
        assertEquals(1, shadowOf(home).getNextStartedActivity().getBundleExtra("result").getInt("s"));
    }

    @Test
    public void B1_failedRefreshKeepsTheFiguresAndShowsItsToast() throws Exception {
        open("1");
        // With the service offline the pull fails, and the figures loaded earlier must stay.
        service.offline(true);
        pullToRefresh();
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());
        assertEquals("203.00", text(R.id.home_ljsy));
        assertEquals("2", text(R.id.home_zxsb));
    }

    @Test
    public void B2_noticeAtStartAndPasswordSetWhenNoneIsStored() throws Exception {
        // User 4's stored password is the empty string, as the offline test asserts. That is the
        // case in which the password dialog appears at start.
        open("4");
        NoticeDialog notice = (NoticeDialog) dialog(NoticeDialog.class);
        assertEquals("系统公告", ((TextView) notice.findViewById(R.id.notice_title)).getText().toString());
        assertEquals("平台运营部", ((TextView) notice.findViewById(R.id.notice_issuer)).getText().toString());

        PassWordDialog password = (PassWordDialog) dialog(PassWordDialog.class);
        ((EditText) password.findViewById(R.id.zhszw_putpwd)).setText("new5678");
        ((EditText) password.findViewById(R.id.zhszw_putpwd0)).setText("new5678");
        // Equal entries must close the dialog and write the new password both to the user's row
        // and to the UserData preferences.
        password.findViewById(R.id.tijiao).performClick();
        waitFor(() -> !password.isShowing());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("new5678", service.records().find("users", "id", "4").getString("password"));
        assertEquals("new5678", RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0).getString("password", null));
    }

    @Test
    public void B2_passwordDialogRefusesEmptyOrUnequalEntriesAndKeepsOpenWhenOffline() throws Exception {
        open("4");
        PassWordDialog password = (PassWordDialog) dialog(PassWordDialog.class);
        EditText first = password.findViewById(R.id.zhszw_putpwd);
        EditText second = password.findViewById(R.id.zhszw_putpwd0);
        // Validation runs in order: empty first field, then empty second field, then a mismatch.
        // Each failing click shows its own toast and leaves the dialog open.
        password.findViewById(R.id.tijiao).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        first.setText("new5678");
        password.findViewById(R.id.tijiao).performClick();
        assertEquals("请再次输入密码", ShadowToast.getTextOfLatestToast());
        second.setText("other");
        password.findViewById(R.id.tijiao).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        second.setText("new5678");
        // Offline, a valid submit only toasts. The record stays empty and the dialog stays up for
        // a retry.
        service.offline(true);
        password.findViewById(R.id.tijiao).performClick();
        waitFor(() -> "联网请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", service.records().find("users", "id", "4").getString("password"));
        assertTrue(password.isShowing());
    }

    @Test
    public void B5_newerVersionInTheRecordsIsOffered() throws Exception {
        // A row with versionCode 2 is added before the screen opens, so the startup check sees it.
        // The prompt title joins 发现新版本 with versionName, and the message is content.
        JSONObject version = new JSONObject();
        version.put("id", "2");
        version.put("versionCode", 2);
        version.put("versionName", "1.1.0");
        version.put("downloadUrl", "");
        version.put("content", "修复问题");
        service.records().table("appVersions").add(version);
        open("1");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1.0", shadowOf(prompt).getTitle().toString());
        assertEquals("修复问题", shadowOf(prompt).getMessage().toString());
    }
}

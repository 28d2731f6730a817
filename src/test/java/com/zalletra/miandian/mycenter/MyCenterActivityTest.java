package com.zalletra.miandian.mycenter;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zalletra.miandian.HomeActivity;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.activitycenter.HuoDongZhongXinActivity;
import com.zalletra.miandian.loginpage.LoginActivity;
import com.zalletra.miandian.mycenter.aboutus.GuanYuWoMenActivity;
import com.zalletra.miandian.mycenter.accountsetting.ZhangHuSheZhiActivity;
import com.zalletra.miandian.mycenter.devapply.SheBeiShenLingActivity;
import com.zalletra.miandian.mycenter.financeadministration.CaiWuGuanLiActivity;
import com.zalletra.miandian.mycenter.integralstore.JiFenShangChengActivity;
import com.zalletra.miandian.mycenter.myapplication.FaQiDeShenQingActivity;
import com.zalletra.miandian.mycenter.myapproval.ShenPiDeShenQingActivity;
import com.zalletra.miandian.mycenter.staffadministration.YuanGongGuanLiActivity;
import com.zalletra.miandian.mycenter.vipadministration.VIPGuanLiActivity;
import com.zalletra.miandian.onlineprocurement.ZaiXianCaiGouActivity;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs K1 and K2: the personal centre's profile, refresh, menu and sign-out; about, with the version. */
@RunWith(RobolectricTestRunner.class)
public class MyCenterActivityTest {

    private ServiceStandIn service;
    private HomeActivity home;
    private MyCenterActivity centre;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.gerenzhopngxin).performClick();
        // The centre is built from the intent home's click started, so it receives the same extras
        // it would after a real tap.
        centre = Robolectric.buildActivity(MyCenterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private String text(int id) {
        return ((TextView) centre.findViewById(id)).getText().toString();
    }

    private SharedPreferences stored() {
        // Mode 0 is private mode; the tests read kfphone and accountId from this file to see what
        // the centre stored or cleared.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0);
    }

    @Test
    public void K1_profileRefreshMenuAndSignOut() throws Exception {
        assertEquals("王合作", text(R.id.gerenzhongxin_name));
        assertEquals("13800000001", text(R.id.gerenzhongxin_phone));
        // kfphone arrives with the network load, so waiting on it marks the end of the first load
        // before the other fields are read.
        waitFor(() -> text(R.id.kfphone).equals("4008001234"));
        assertEquals("分润比例:40%", text(R.id.gerenzhongxin_frbl));
        assertEquals("5000", text(R.id.gerenzhongxin_wdjf));
        assertEquals("16", text(R.id.gerenzhongxin_wdsq));
        assertEquals("11", text(R.id.gerenzhongxin_wdsp));
        // The same kfphone is expected in the cache, which the offline test below relies on.
        assertEquals("4008001234", stored().getString("kfphone", null));

        service.records().find("partners", "id", "1").put("shareRatio", "45");
        ((SmartRefreshLayout) centre.findViewById(R.id.grzx_smartRefreshLayout)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> text(R.id.gerenzhongxin_frbl).equals("分润比例:45%"));

        // rows and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] rows = {R.id.gerenzhongxin_xiugai, R.id.gerenzhongxin_fqsq, R.id.gerenzhongxin_spsq, R.id.geren_tixianguanli,
                R.id.geren_yuangongguanli, R.id.geren_wodezhangdan, R.id.geren_wodejifen, R.id.geren_wodevip,
                R.id.geren_sebeishenling, R.id.geren_mendianshouyitongji, R.id.geren_guanyuwomeng};
        Class<?>[] screens = {ZhangHuSheZhiActivity.class, FaQiDeShenQingActivity.class, ShenPiDeShenQingActivity.class,
                CaiWuGuanLiActivity.class, YuanGongGuanLiActivity.class, ZaiXianCaiGouActivity.class, JiFenShangChengActivity.class,
                VIPGuanLiActivity.class, SheBeiShenLingActivity.class, HuoDongZhongXinActivity.class, GuanYuWoMenActivity.class};
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            // getNextStartedActivity also removes the intent it returns, so each check sees only
            // the start caused by this click.
            assertEquals(screens[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        }
        // geren_wodejifen is clicked a second time because its first intent was already consumed
        // by the loop; this one is checked for icePoint 200 inside the result bundle.
        centre.findViewById(R.id.geren_wodejifen).performClick();
        assertEquals(200, shadowOf(centre).getNextStartedActivity().getBundleExtra("result").getInt("icePoint"));

        centre.findViewById(R.id.gerenzhongxin_tloginButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        assertNull(stored().getString("accountId", null));
        // Sign-out is expected to open the login screen, remove accountId from the cache and
        // finish both the centre and home.
        assertTrue(centre.isFinishing() && home.isFinishing());
    }

    @Test
    public void K1_failedAndRefusedLoadsKeepTheCachedProfile() throws Exception {
        waitFor(() -> text(R.id.kfphone).equals("4008001234"));
        service.offline(true);
        centre = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());
        assertEquals("4008001234", text(R.id.kfphone));
        assertEquals("", text(R.id.gerenzhongxin_frbl));

        service.offline(false);
        stored().edit().putString("accountId", "99").commit();
        centre = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        waitFor(() -> "账号不存在: 99".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("王合作", text(R.id.gerenzhongxin_name));
    }

    @Test
    public void K2_aboutShowsTheAppVersion() throws Exception {
        centre.findViewById(R.id.geren_guanyuwomeng).performClick();
        Intent about = shadowOf(centre).getNextStartedActivity();
        GuanYuWoMenActivity screen = Robolectric.buildActivity(GuanYuWoMenActivity.class, about).setup().get();
        // The version is compared as the exact string 1.0.0.
        assertEquals("1.0.0", ((TextView) screen.findViewById(R.id.guanyuwomen_banben)).getText().toString());
    }
}

/*
 * Tests MainActivity, the merchant's tabbed home screen, with a type "3" account signed in before
 * each test. shown() finds the visible tab by scanning the fragment manager for a fragment that is
 * added and not hidden. Tab switches are therefore checked by waiting until that fragment has the
 * expected class. The home tab's figures come from the service and are compared as text, and its
 * tiles are checked by the activity each click starts.
 */
package com.zalletra.miandian.merchanthomepage;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.merchanthomepage.home.HomeActivity;
import com.zalletra.miandian.merchanthomepage.home.MyZhangDanActivity;
import com.zalletra.miandian.merchanthomepage.home.QTiXianActivity;
import com.zalletra.miandian.merchanthomepage.home.RenZhengXinXiActivity;
import com.zalletra.miandian.merchanthomepage.home.TiXianoJiluActivity;
import com.zalletra.miandian.merchanthomepage.my.ShouYiTongJioActivity;
import com.zalletra.miandian.merchanthomepage.my.WoDeActivity;
import com.zalletra.miandian.merchanthomepage.store.MenDianActivity;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs C1–C2: the merchant's bottom tabs and the home tab's figures and tiles. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ServiceStandIn service;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        // Signing in happens in setup, but the activity is built inside each test, so the offline
        // test can switch the service off before the screen first loads.
        Screens.signIn(service, "3");
    }

    /**
     * Returns the first fragment, in fragment-manager order, that is added and not hidden. It
     * returns null before any tab is added, so the instanceof checks stay false until one is.
     */
    private Fragment shown() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void C1_tabsSwitchHomeStoresAndMine() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown() instanceof HomeActivity);
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        nav.setSelectedItemId(R.id.navigation_mendian);
        waitFor(() -> shown() instanceof MenDianActivity);
        nav.setSelectedItemId(R.id.navigation_wode);
        waitFor(() -> shown() instanceof WoDeActivity);
        nav.setSelectedItemId(R.id.navigation_shouye);
        waitFor(() -> shown() instanceof HomeActivity);
        // After visiting all three tabs and coming back home there are exactly three fragments.
        // Returning to a tab therefore reuses its fragment instead of adding a new one.
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void C1_answersAfterTheScreenIsLeft() throws Exception {
        // The checks for answers that arrive after the screen is gone are in
        // Screens.leaveBeforeTheAnswers, called here with MainActivity and null.
        Screens.leaveBeforeTheAnswers(service, MainActivity.class, null);
    }

    @Test
    public void C2_homeShowsTheFiguresAndOpensItsScreens() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The figures arrive asynchronously, so the test waits for kyye to be filled before
        // reading all of them. ytxje is expected with one decimal place, while the others have
        // two.
        waitFor(() -> !text(R.id.kyye).isEmpty());
        assertEquals("197.00", text(R.id.ljsy));
        assertEquals("128.50", text(R.id.kyye));
        assertEquals("68.5", text(R.id.ytxje));
        assertEquals("1", text(R.id.zxsb));
        assertEquals("1", text(R.id.lxsb));

        int[] tiles = {R.id.tixian, R.id.tixianjilu, R.id.renzhengxinxi, R.id.wodezhangdan, R.id.shouyitongji};
        Class<?>[] screens = {QTiXianActivity.class, TiXianoJiluActivity.class, RenZhengXinXiActivity.class,
                MyZhangDanActivity.class, ShouYiTongJioActivity.class};
        // Pairs tiles[i] with screens[i] by index. Each getNextStartedActivity consumes the
        // started intent, so the next click's assertion sees only its own.
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void C2_unreachableServiceLeavesTheFiguresEmpty() throws Exception {
        service.offline(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // When the request fails the figures keep their empty text, and only the data-failure
        // toast is shown.
        assertTrue(text(R.id.kyye).isEmpty());
    }
}

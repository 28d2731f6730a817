/*
 * Checks the staff home for account 2: the four figures filled in from the service, the four tiles
 * that each start their screen, and sign-out, which starts the login screen, clears the stored
 * accountId and finishes the page. signIn() runs before each test, but open() builds the activity
 * only when a test calls it, so a test can take the service offline first.
 */
package com.zalletra.miandian.staffhomepage;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.assetsadministration.SheBetActivity;
import com.zalletra.miandian.assetsadministration.ZiChanGuanLiActivity;
import com.zalletra.miandian.loginpage.LoginActivity;
import com.zalletra.miandian.mystore.MyMenDianActivity;
import com.zalletra.miandian.newstore.NewMendianActivity;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job B4: the partner staff's home: figures, tiles, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class StaffHomePageActivityTest {

    private ServiceStandIn service;
    private StaffHomePageActivity staff;

    @Before
    public void signIn() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "2");
    }

    private void open() {
        // Kept out of the @Before step so that the offline test can change the service before the
        // activity is set up and sends its request.
        staff = Robolectric.buildActivity(StaffHomePageActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) staff.findViewById(id)).getText().toString();
    }

    @Test
    public void B4_figuresTilesAndSignOut() throws Exception {
        open();
        // Waits until home_lxsb has text and then reads all four figures, which the test expects
        // to be filled by then.
        waitFor(() -> text(R.id.home_lxsb).length() > 0);
        assertEquals("203.00", text(R.id.home_ljsy));
        assertEquals("6", text(R.id.home_ljcgdd));
        assertEquals("2", text(R.id.home_zxsb));
        assertEquals("1", text(R.id.home_lxsb));

        // tiles and screens are parallel arrays, where a click on tiles[i] must start screens[i],
        // so both need the same order and length.
        int[] tiles = {R.id.home_shebeiz, R.id.xinjianmendian, R.id.wodemengdian, R.id.zichanguanli};
        Class<?>[] screens = {SheBetActivity.class, NewMendianActivity.class, MyMenDianActivity.class, ZiChanGuanLiActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            staff.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(staff).getNextStartedActivity().getComponent().getClassName());
        }

        staff.findViewById(R.id.yuangong_tuichu).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(staff).getNextStartedActivity().getComponent().getClassName());
        // Read with null as the default, so a removed accountId key gives null.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0).getString("accountId", null));
        assertTrue(staff.isFinishing());
    }

    @Test
    public void B4_failedRequestShowsItsToast() throws Exception {
        service.offline(true);
        open();
        // The toast is there as soon as setup ends, and home_ljsy stays empty because no figure is
        // written on failure.
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());
        assertEquals("", text(R.id.home_ljsy));
    }
}

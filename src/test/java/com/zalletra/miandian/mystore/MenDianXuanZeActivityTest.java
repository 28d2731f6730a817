/*
 * Tests of the store picker. It lists the signed-in account's stores grouped under initial-letter
 * headers, in the order W, X, Z. It also has a side bar that shows the touched letter, a search
 * box that filters as text is typed, and a pick that closes the screen with the chosen store's
 * name and id.
 */
package com.zalletra.miandian.mystore;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.service.ServiceStandIn;
import com.zalletra.miandian.sortlistview.SideBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job E4: the account's stores by pinyin, with letter headers, the side bar and search; the pick goes back. */
@RunWith(RobolectricTestRunner.class)
public class MenDianXuanZeActivityTest {

    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
    }

    @Test
    public void E4_storesByPinyinSideBarSearchAndPick() throws Exception {
        MenDianXuanZeActivity picker = Robolectric.buildActivity(MenDianXuanZeActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.hezhuohuobanliebiao_list);
        waitFor(() -> list.getAdapter() != null);
        // The rows are expected in the order of their pinyin initials, not the order the store
        // list uses, and each row carries its letter in the catalog view.
        assertEquals(List.of("望京火锅店", "西单咖啡馆", "中关村网吧"), MyMenDianActivityTest.column(list, R.id.title));
        assertEquals(List.of("W", "X", "Z"), MyMenDianActivityTest.column(list, R.id.catalog));

        SideBar bar = picker.findViewById(R.id.hezhuohuobanliebiao_sidrbar);
        TextView letter = picker.findViewById(R.id.hezhuohuobanliebiao_dialog);
        // Places the touch at 23.5/27 of the bar's height. The test expects that point to select
        // "X".
        float y = bar.getHeight() * 23.5f / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("X", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
        // Lifting the finger hides the letter popup as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, letter.getVisibility());

        ((TextView) picker.findViewById(R.id.hezhuohuobanliebiao_edit)).setText("xid");
        assertEquals(List.of("西单咖啡馆"), MyMenDianActivityTest.column(list, R.id.title));
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // The picker answers with result code 1 and puts the store's name and id in the result
        // intent's extras.
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals("西单咖啡馆", shadowOf(picker).getResultIntent().getStringExtra("name"));
        assertEquals("3", shadowOf(picker).getResultIntent().getStringExtra("id"));
    }

    @Test
    public void E4_aFailedListShowsTheMessage() throws Exception {
        service.offline(true);
        Robolectric.buildActivity(MenDianXuanZeActivity.class).setup();
        // The failure toast is checked right after setup(), without waiting.
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());
    }
}

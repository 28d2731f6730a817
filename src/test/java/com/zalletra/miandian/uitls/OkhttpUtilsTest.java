/*
 * Runs OkhttpUtils' static helpers under Robolectric, which supplies the application context: the
 * mobile-number check, the splitting of comma and hyphen lists in JSON replies, the
 * seconds-to-text conversion and the region list.
 */
package com.zalletra.miandian.uitls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The shared rules of uitls.OkhttpUtils, and the region list read from the app's assets. */
@RunWith(RobolectricTestRunner.class)
public class OkhttpUtilsTest {

    @Test
    public void isMobileTakesElevenDigitsStartingWithOne() {
        assertTrue(OkhttpUtils.isMobile("13800000001"));
        // The rejects cover a wrong first digit, ten digits, and a country prefix.
        assertFalse(OkhttpUtils.isMobile("23800000001"));
        assertFalse(OkhttpUtils.isMobile("1380000000"));
        assertFalse(OkhttpUtils.isMobile("+8613800000001"));
    }

    @Test
    public void getTypeSmallSplitsOnCommasThenHyphens() {
        Context context = RuntimeEnvironment.getApplication();
        List<List<String>> types = OkhttpUtils.getTypeSmall(context, "{\"data\":{\"list\":\"a-b,c-d\"}}");
        assertEquals(Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("c", "d")), types);
        // A trailing comma yields no empty last item: "a,b," gives [a, b].
        assertEquals(Arrays.asList("a", "b"), OkhttpUtils.getTypeBig(context, "{\"data\":{\"hand\":\"a,b,\"}}"));
    }

    @Test
    public void conversionSplitsSecondsIntoDaysHoursMinutes() {
        // Leading zero units are left out: 125 is 2×60+5, with no hours or days shown.
        assertEquals("2分5秒", OkhttpUtils.conversion(125));
        assertEquals("1时2分5秒", OkhttpUtils.conversion(3725));
        // 90061 is 86400+3600+60+1, so each unit is 1.
        assertEquals("1天1时1分1秒", OkhttpUtils.conversion(90061));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void regionListComesFromTheGbkAsset() {
        List<Object> regions = OkhttpUtils.getCityDataOne(RuntimeEnvironment.getApplication());
        // Index 0 holds the provinces and index 1 one city list per province, in the same order.
        List<String> provinces = (List<String>) regions.get(0);
        List<List<String>> cities = (List<List<String>>) regions.get(1);
        assertTrue(provinces.contains("北京市"));
        assertEquals(provinces.size(), cities.size());
        assertFalse(cities.get(0).isEmpty());
    }
}

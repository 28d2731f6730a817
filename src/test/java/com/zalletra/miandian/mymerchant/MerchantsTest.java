/*
 * Covers the merchant screens: the list of my merchants, one merchant's details, the edit screen
 * with an ID picture upload, deletion, and the picker that narrows the list. Each test signs in as
 * user "1" against Screens.service(), builds screens with Robolectric and passes the intent one
 * screen started into the next one built. After a save or delete the tests read the service's
 * records directly to check what was stored. The failure cases are a badly formed prepaid fee, an
 * unknown merchant id and an offline service.
 */
package com.zalletra.miandian.mymerchant;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wildma.pictureselector.PictureBean;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.service.ServiceStandIn;
import com.zalletra.miandian.sortlistview.SortModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/** Jobs F6–F7: my merchants with details, edit (ID pictures), delete; the merchant picker. */
@RunWith(RobolectricTestRunner.class)
public class MerchantsTest {

    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The list's tapped row opens the details; they open the edit screen the same way. */
    private static Intent opened(Activity screen) {
        // Robolectric removes the intent from its queue as it returns it, so each started intent
        // can be read only once and must be read after the action that starts it.
        return shadowOf(screen).getNextStartedActivity();
    }

    private ShangHuXiangQingActivity details(String id) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("merchantId", id);
        ShangHuXiangQingActivity details = Robolectric.buildActivity(ShangHuXiangQingActivity.class, new Intent().putExtra("result", bundle)).setup().get();
        // Waits for either the merchant number to fill or any toast, so the same helper serves
        // known ids and a refused unknown id.
        waitFor(() -> !text(details, R.id.shbh).isEmpty() || ShadowToast.getLatestToast() != null);
        return details;
    }

    @Test
    public void F6_listDetailsEditWithAPictureAndDelete() throws Exception {
        WoDeShangHuActivity list = Robolectric.buildActivity(WoDeShangHuActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.wodeshanghu_list);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(3, rows.getAdapter().getCount());
        // Adapter items are maps; row 1 is the merchant that the save and delete steps later find
        // in the records under id "2".
        assertEquals("吴记餐馆", ((Map<?, ?>) rows.getAdapter().getItem(1)).get("name"));
        shadowOf(rows).performItemClick(1);
        ShangHuXiangQingActivity details = Robolectric.buildActivity(ShangHuXiangQingActivity.class, opened(list)).setup().get();
        waitFor(() -> "企业".equals(text(details, R.id.ztlx)));
        assertEquals("关闭", text(details, R.id.zdmx));
        assertEquals("午市客多", text(details, R.id.shbz));

        details.findViewById(R.id.shanghuxiangqing_xiugai).performClick();
        ShangHuXinXiXiuGaiActivity edit = Robolectric.buildActivity(ShangHuXinXiXiuGaiActivity.class, opened(details)).setup().get();
        waitFor(() -> "吴记餐馆".equals(text(edit, R.id.shanghuxinxixiugai_name)));
        edit.findViewById(R.id.shenfenzhengz).performClick();
        // A temporary file holding the two JPEG start-of-image bytes plus three more serves as the
        // chosen picture, and its bytes are later compared with what the service serves.
        File picture = File.createTempFile("idcard", ".jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        Files.write(picture.toPath(), bytes);
        Intent picked = new Intent().putExtra("picture_result", new PictureBean(picture.getPath(), Uri.fromFile(picture), false));
        // The picture is answered to the intent the ID-picture button started, as a PictureBean
        // under "picture_result"; the screen uploads it and the success toast is awaited.
        shadowOf(edit).receiveResult(opened(edit), Activity.RESULT_OK, picked);
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) edit.findViewById(R.id.yff)).setText("12.5");
        edit.findViewById(R.id.shanghuxinxixiugai_bc).performClick();
        waitFor(edit::isFinishing);
        // A successful save finishes the edit screen with result code 123.
        assertEquals(123, shadowOf(edit).getResultCode());

        JSONObject merchant = service.records().find("merchants", "id", "2");
        assertEquals(12.5, merchant.getDoubleValue("preCost"), 0);
        // The stored "positive" field is a URL from which the service serves the uploaded file, so
        // reading it back proves the bytes reached the record unchanged.
        try (InputStream served = new URL(merchant.getString("positive")).openStream()) {
            assertArrayEquals(bytes, served.readAllBytes());
        }

        // The delete button sits on the details screen, which finishes once the service has
        // removed merchant "2".
        details.findViewById(R.id.wodeshanghu_shanchu).performClick();
        waitFor(details::isFinishing);
        assertNull(service.records().find("merchants", "id", "2"));
    }

    @Test
    public void F6_badPrepaidFeeUnknownMerchantAndFailedRequest() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("merchantId", "1");
        ShangHuXinXiXiuGaiActivity edit = Robolectric.buildActivity(ShangHuXinXiXiuGaiActivity.class, new Intent().putExtra("result", bundle)).setup().get();
        waitFor(() -> !text(edit, R.id.yff).isEmpty());
        ((EditText) edit.findViewById(R.id.yff)).setText("abc");
        // The prepaid fee is checked on the screen before any request, so the toast is present
        // without waiting.
        edit.findViewById(R.id.shanghuxinxixiugai_bc).performClick();
        assertEquals("预付费格式不对", ShadowToast.getTextOfLatestToast());

        // Toasts are cleared between cases so each assertion sees only the toast its own step
        // shows.
        ShadowToast.reset();
        details("99");
        assertEquals("记录不存在: 99", ShadowToast.getTextOfLatestToast());

        service.offline(true);
        ShadowToast.reset();
        Robolectric.buildActivity(WoDeShangHuActivity.class).setup();
        // With the service offline the list's first load fails during setup and shows the retry
        // toast.
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());
    }

    @Test
    public void F7_pickerSortsByPinyinAndFiltersMyMerchants() throws Exception {
        WoDeShangHuActivity list = Robolectric.buildActivity(WoDeShangHuActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.wodeshanghu_list);
        waitFor(() -> rows.getAdapter() != null);
        list.findViewById(R.id.wodeshanghu_shaixuan).performClick();
        Intent open = opened(list);
        ShangHuLieBiaoActivity picker = Robolectric.buildActivity(ShangHuLieBiaoActivity.class, open).setup().get();
        ListView names = picker.findViewById(R.id.shanghuliebiao_list);
        waitFor(() -> names.getAdapter() != null);
        // The picker orders names by their pinyin, so rows 0 and 2 are fixed by that order rather
        // than by record order.
        assertEquals("白云超市", ((SortModel) names.getAdapter().getItem(0)).getName());
        assertEquals("张商户", ((SortModel) names.getAdapter().getItem(2)).getName());

        shadowOf(names).performItemClick(0);
        Intent result = shadowOf(picker).getResultIntent();
        // Tapping a picker row sets the result intent, carrying the merchant's id as the extra
        // "id".
        assertEquals("3", result.getStringExtra("id"));
        // The result goes back to the list with result code 1, after which the list reloads with
        // only the picked merchant.
        shadowOf(list).receiveResult(open, 1, result);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("白云超市", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("name"));
    }
}

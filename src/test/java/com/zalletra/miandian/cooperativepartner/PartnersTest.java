/*
 * Robolectric tests for the partner screens: the list with its server-side sorting and name
 * filter, adding a partner, details with edit and removal, a two-code phone change, and the
 * pinyin-sorted picker. Every test signs in as user 1 against freshly reset service records.
 * Screens get their arguments as a Bundle under "result". Rows are read from the adapters' items,
 * and the tests check what each action changed in the service's partner and user records. Offline
 * and refused cases are checked through the toast each screen shows.
 */
package com.zalletra.miandian.cooperativepartner;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs F1–F5: the partner list, adding, details, edit, removal, phone change and the picker. */
@RunWith(RobolectricTestRunner.class)
public class PartnersTest {

    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
    }

    /** The partner list (the partner home's tile opens it without extras), once its rows are shown. */
    private HeZuohuobanActivity partnerList() throws Exception {
        // Built with no intent, as the partner home's tile opens it. The wait ends once the first
        // answer has set an adapter.
        HeZuohuobanActivity list = Robolectric.buildActivity(HeZuohuobanActivity.class).setup().get();
        waitFor(() -> list.<ListView>findViewById(R.id.hezuohuoban_list).getAdapter() != null);
        return list;
    }

    /**
     * Reads each adapter item as a map and takes the given key, so rows are checked without laying
     * out views; String.valueOf turns a missing key into "null".
     */
    private static List<String> shown(Activity screen, int list, String key) {
        ListView view = screen.findViewById(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(((Map<?, ?>) view.getAdapter().getItem(i)).get(key)));
        }
        return rows;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Doesn't idle the looper itself; the waitFor or toast() call that follows lets the posted
     * work run.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void F1_listSortsOnTheServiceAndFiltersByName() throws Exception {
        HeZuohuobanActivity list = partnerList();
        // Rows come back in the service's order. The first row's sort text shows its income.
        assertEquals(List.of("孙立新", "钱海波", "安华商贸"), shown(list, R.id.hezuohuoban_list, "name"));
        assertEquals("贡献收益:9.00元", shown(list, R.id.hezuohuoban_list, "paixu").get(0));
        // Waits until the list has row views before the sort button is tapped.
        waitFor(() -> list.<ListView>findViewById(R.id.hezuohuoban_list).getChildCount() > 0);

        // The sort button asks the service again, and the rows come back ordered by charging
        // cables: 2, then 1, then 0.
        list.findViewById(R.id.fab_cdxzlpx).performClick();
        waitFor(() -> shown(list, R.id.hezuohuoban_list, "paixu").get(0).startsWith("充电线"));
        assertEquals(List.of("充电线:2条", "充电线:1条", "充电线:0条"), shown(list, R.id.hezuohuoban_list, "paixu"));

        list.findViewById(R.id.hezuohuoban_shaixuan).performClick();
        Intent picked = new Intent().putExtra("name", "安华商贸");
        // The picker's answer is delivered with result code 1 and a name, after which only that
        // partner's row stays.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), 1, picked);
        waitFor(() -> shown(list, R.id.hezuohuoban_list, "name").size() == 1);
        assertEquals("安华商贸", shown(list, R.id.hezuohuoban_list, "name").get(0));
    }

    @Test
    public void F1_failedListRequestSaysSo() throws Exception {
        service.offline(true);
        HeZuohuobanActivity list = Robolectric.buildActivity(HeZuohuobanActivity.class).setup().get();
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());
        // After the failed request no adapter is ever set.
        assertNull(list.<ListView>findViewById(R.id.hezuohuoban_list).getAdapter());
    }

    @Test
    public void F2_addedPartnerJoinsTheListAndCanSignIn() throws Exception {
        HeZuohuobanActivity list = partnerList();
        list.findViewById(R.id.fab_tjhzs).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        TianJianHeZuoHuoBanActivity add = Robolectric.buildActivity(TianJianHeZuoHuoBanActivity.class, open).setup().get();
        type(add, R.id.tianjiahezuohuoban_name, "周新");
        type(add, R.id.tianjiahezuohuoban_phone, "13900000011");
        type(add, R.id.tianjiahezuohuoban_fcbl, "15");
        add.findViewById(R.id.tianjiahezuohuoban_bc).performClick();
        // Saving asks for confirmation; after it, the screen toasts success and sets RESULT_OK for
        // the list.
        confirm();
        assertEquals("添加成功", Screens.toast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        JSONObject partner = service.records().find("partners", "fullName", "周新");
        // The new partner has parentId "0", and a user record with the entered phone has the
        // partner's id as accountId, which is what lets the partner sign in.
        assertEquals("0", partner.getString("parentId"));
        assertEquals(partner.getString("id"), service.records().find("users", "phone", "13900000011").getString("accountId"));
        // Handing RESULT_OK back to the list makes it reload, so the new name appears.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
        waitFor(() -> shown(list, R.id.hezuohuoban_list, "name").contains("周新"));
    }

    @Test
    public void F2_emptyFieldAndTakenPhoneAreRefused() throws Exception {
        TianJianHeZuoHuoBanActivity add = Robolectric.buildActivity(TianJianHeZuoHuoBanActivity.class).setup().get();
        type(add, R.id.tianjiahezuohuoban_name, "周新");
        // With only a name filled in, the phone prompt shows during the click itself, before any
        // dialog or request, so the toast is read without waiting.
        add.findViewById(R.id.tianjiahezuohuoban_bc).performClick();
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());

        // This phone already belongs to partner 3's account, so the service refuses it and no
        // sixth partner record is made.
        type(add, R.id.tianjiahezuohuoban_phone, "13800000005");
        type(add, R.id.tianjiahezuohuoban_fcbl, "15");
        add.findViewById(R.id.tianjiahezuohuoban_bc).performClick();
        confirm();
        waitFor(() -> "该手机号已被其他账号使用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, service.records().table("partners").size());
    }

    /** The detail screen of partner 3 as the list opens it. */
    private HeZuoShangXiangQingActivity details() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("HZSID", "3");
        Intent open = new Intent().putExtra("result", bundle);
        HeZuoShangXiangQingActivity details = Robolectric.buildActivity(HeZuoShangXiangQingActivity.class, open).setup().get();
        // The name text starts empty and fills once the detail answer lands.
        waitFor(() -> !text(details, R.id.hezuoshangxiangqing_name).isEmpty());
        return details;
    }

    @Test
    public void F3_detailsEditAndRemove() throws Exception {
        HeZuoShangXiangQingActivity details = details();
        assertEquals("1", text(details, R.id.yqymd));
        assertEquals("2", text(details, R.id.ybssb));
        assertEquals("2", text(details, R.id.lxsb));
        assertEquals("城东片区", text(details, R.id.hezuoshangxiangqing_bz));

        details.findViewById(R.id.hezuoshangxiangqing_xgzl).performClick();
        XiuGaiHeZuoShangActivity edit = Robolectric.buildActivity(XiuGaiHeZuoShangActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        // The edit screen opens with partner 3's details already shown.
        assertEquals("个人", text(edit, R.id.tianjiahezuohuoban_lx));
        type(edit, R.id.tianjiahezuohuoban_fcbl, "22");
        type(edit, R.id.tianjiahezuohuoban_name, "孙立信");
        edit.findViewById(R.id.xiugaihezuoshang_bc).performClick();
        confirm();
        assertEquals("保存成功", Screens.toast());
        assertEquals("22", service.records().find("partners", "id", "3").getString("shareRatio"));
        // Partner 3's account is user 5, so the edited name lands on that user as trueName.
        assertEquals("孙立信", service.records().find("users", "id", "5").getString("trueName"));

        // Removal deletes both the partner record and its user, found by phone, and finishes the
        // detail screen.
        details.findViewById(R.id.hezuoshangxiangqing_jchzs).performClick();
        confirm();
        waitFor(details::isFinishing);
        assertNull(service.records().find("partners", "id", "3"));
        assertNull(service.records().find("users", "phone", "13800000005"));
    }

    @Test
    public void F3_editWithoutANameAndAnUnknownPartnerAreRefused() throws Exception {
        HeZuoShangXiangQingActivity details = details();
        details.findViewById(R.id.hezuoshangxiangqing_xgzl).performClick();
        XiuGaiHeZuoShangActivity edit = Robolectric.buildActivity(XiuGaiHeZuoShangActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        // An empty name is refused only after the confirm dialog.
        type(edit, R.id.tianjiahezuohuoban_name, "");
        edit.findViewById(R.id.xiugaihezuoshang_bc).performClick();
        confirm();
        assertEquals("请输入合作商姓名", Screens.toast());

        // Deleting partner 3 from the records while its detail screen is open makes the removal
        // request fail with the service's not-found message for id 3.
        service.records().table("partners").remove(service.records().find("partners", "id", "3"));
        details.findViewById(R.id.hezuoshangxiangqing_jchzs).performClick();
        confirm();
        waitFor(() -> "记录不存在: 3".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The phone screen as the edit screen opens it for partner 3. */
    private HeZuoShangPhoneXGActivity phoneScreen() {
        // Carries partner 3's id and its current phone, as the edit screen passes them.
        Bundle bundle = new Bundle();
        bundle.putString("HZSID", "3");
        bundle.putString("phone", "13800000005");
        return Robolectric.buildActivity(HeZuoShangPhoneXGActivity.class, new Intent().putExtra("result", bundle)).setup().get();
    }

    private void askCode(HeZuoShangPhoneXGActivity screen, int button) throws Exception {
        // Clears earlier toasts so the wait below sees this request's toast rather than an older
        // one with the same text.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void F4_phoneChangesAfterBothCodes() throws Exception {
        HeZuoShangPhoneXGActivity screen = phoneScreen();
        askCode(screen, R.id.zhsz_getcode);
        // service.lastCode answers the code sent to that phone, so the test types the real one.
        type(screen, R.id.zhsz_putcode, service.lastCode("13800000005"));
        screen.findViewById(R.id.zhsz_TijiaoButton).performClick();
        // A correct first code shows the second step, where the new phone is entered.
        assertTrue(screen.findViewById(R.id.phonexg_r2).isShown());

        type(screen, R.id.zhsz_putphone, "13900000022");
        askCode(screen, R.id.zhsz_getncode);
        type(screen, R.id.zhsz_putncode, service.lastCode("13900000022"));
        screen.findViewById(R.id.zhsz_TijiaoButton).performClick();
        confirm();
        // After the second code and the confirm dialog, the screen finishes. The partner and user
        // 5 then both carry the new phone.
        waitFor(screen::isFinishing);
        assertEquals("手机号修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000022", service.records().find("partners", "id", "3").getString("phone"));
        assertEquals("5", service.records().find("users", "phone", "13900000022").getString("id"));
    }

    @Test
    public void F4_wrongCodeAndFailedRequestKeepThePhone() throws Exception {
        HeZuoShangPhoneXGActivity screen = phoneScreen();
        askCode(screen, R.id.zhsz_getcode);
        String code = service.lastCode("13800000005");
        // Picks whichever of two fixed codes differs from the sent one, so the typed code is
        // always wrong.
        type(screen, R.id.zhsz_putcode, code.equals("123456") ? "654321" : "123456");
        screen.findViewById(R.id.zhsz_TijiaoButton).performClick();
        // The wrong code is refused during the click, so the toast is read without waiting.
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());

        service.offline(true);
        screen.findViewById(R.id.zhsz_getncode).performClick();
        // An empty new phone is refused before any request is made, even though the service is
        // offline.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.zhsz_putphone, "13900000022");
        screen.findViewById(R.id.zhsz_getncode).performClick();
        // With a phone typed, the request fails offline, and this screen's toast text differs from
        // the list screens' retry text.
        waitFor(() -> "联网请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800000005", service.records().find("partners", "id", "3").getString("phone"));
    }

    @Test
    public void F5_pickerSortsByPinyinFiltersAndHandsBackThePartner() throws Exception {
        HeZuohuobanActivity list = partnerList();
        list.findViewById(R.id.hezuohuoban_shaixuan).performClick();
        HeZuoShangLieBiaoActivity picker = Robolectric.buildActivity(HeZuoShangLieBiaoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ListView rows = picker.findViewById(R.id.hezhuohuobanliebiao_list);
        waitFor(() -> rows.getAdapter() != null);
        // Rows are sorted by the pinyin of their names, and the first one is checked through its
        // SortModel.
        assertEquals("安华商贸", ((com.zalletra.miandian.sortlistview.SortModel) rows.getAdapter().getItem(0)).getName());

        // Typing pinyin filters the rows during the call, leaving one row. Clicking it sets the
        // result intent to that partner's name and id "4".
        type(picker, R.id.hezhuohuobanliebiao_edit, "qian");
        assertEquals(1, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("钱海波", result.getStringExtra("name"));
        assertEquals("4", result.getStringExtra("id"));
    }

    @Test
    public void F5_failedRequestSaysSo() throws Exception {
        service.offline(true);
        Robolectric.buildActivity(HeZuoShangLieBiaoActivity.class).setup();
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());
    }
}

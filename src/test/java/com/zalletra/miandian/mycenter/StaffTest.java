package com.zalletra.miandian.mycenter;

import static com.zalletra.miandian.Screens.rowText;
import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.loginpage.LoginActivity;
import com.zalletra.miandian.mycenter.staffadministration.TinaJiaYuanGongActivity;
import com.zalletra.miandian.mycenter.staffadministration.YuanGongGuanLiActivity;
import com.zalletra.miandian.mycenter.staffadministration.YuanGongXinXiActivity;
import com.zalletra.miandian.service.ServiceStandIn;
import com.zalletra.miandian.staffhomepage.StaffHomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job K4: the staff list, adding a staff member with an SMS code, their details and removal. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {

    private ServiceStandIn service;
    private YuanGongGuanLiActivity staff;
    private ListView list;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "1");
        MyCenterActivity centre = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        centre.findViewById(R.id.geren_yuangongguanli).performClick();
        staff = Robolectric.buildActivity(YuanGongGuanLiActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        // Kept in a field because the tests wait on its adapter, which the list load fills
        // asynchronously.
        list = staff.findViewById(R.id.yuangongguanli_list);
    }

    private TinaJiaYuanGongActivity addScreen() {
        staff.findViewById(R.id.yuangongguanli_TianJia).performClick();
        return Robolectric.buildActivity(TinaJiaYuanGongActivity.class, shadowOf(staff).getNextStartedActivity()).setup().get();
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void confirm(android.app.Activity screen, int button) {
        screen.findViewById(button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper after the positive button runs the request's posted follow-up
        // before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String code(TinaJiaYuanGongActivity add, String phone) throws Exception {
        type(add, R.id.tianjiayuangong_putphone, phone);
        // Clears earlier toasts so the wait below cannot be satisfied by the success toast from a
        // previous code request.
        ShadowToast.reset();
        add.findViewById(R.id.tianjiayuangong_getcode).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        return service.lastCode(phone);
    }

    @Test
    public void K4_listAddSignInDetailsAndRemove() throws Exception {
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("李员工", rowText(list, 0, R.id.yuangong_list_name));
        // The one seeded staff member is checked by name and by the time shown in its row.
        assertEquals("2026-12-20 18:30:00", rowText(list, 0, R.id.yuangong_list_time));

        TinaJiaYuanGongActivity add = addScreen();
        type(add, R.id.tianjiayuangong_putcode, code(add, "13800000021"));
        type(add, R.id.tianjiayuangong_putname, "周员工");
        confirm(add, R.id.tianjiayuangong_Tijiao);
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JSONObject added = service.records().find("users", "phone", "13800000021");
        assertEquals("1", added.getString("isStaff"));
        // The new user is expected to be stored as staff, with isStaff 1, under accountId 1, the
        // signed-in partner.
        assertEquals("1", added.getString("accountId"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.putphone, "13800000021");
        login.findViewById(R.id.xuanze_z).performClick();
        // Item 1 of the xuanze_z dialog is the choice the test expects to lead to the staff home
        // page.
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        // Reset for the same reason as in code, since this screen's send toast has the same text.
        ShadowToast.reset();
        login.findViewById(R.id.getcode).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.putcode, service.lastCode("13800000021"));
        ((CheckBox) login.findViewById(R.id.consent)).setChecked(true);
        login.findViewById(R.id.loginButton).performClick();
        // peekNextStartedActivity leaves the intent queued, so the assertion below can still take
        // it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(StaffHomePageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Signs partner 1 in again after the staff login, so the refresh loads the partner's own
        // staff list.
        Screens.signIn(service, "1");
        ((SmartRefreshLayout) staff.findViewById(R.id.yuangongguanli_smartRefreshLayout)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The list has grown to two, and the new member is expected at position 1, after the
        // existing one.
        list.performItemClick(null, 1, 1);
        Intent details = shadowOf(staff).getNextStartedActivity();
        YuanGongXinXiActivity member = Robolectric.buildActivity(YuanGongXinXiActivity.class, details).setup().get();
        assertEquals("周员工", ((TextView) member.findViewById(R.id.yuangongxinxi_name)).getText().toString());
        assertEquals("13800000021", ((TextView) member.findViewById(R.id.yuangongxinxi_phone)).getText().toString());
        confirm(member, R.id.yuangongxinxi_ShanChu);
        waitFor(member::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(service.records().find("users", "phone", "13800000021"));
    }

    @Test
    public void K4_emptyFieldsWrongCodeTakenPhoneAndFailedRequests() throws Exception {
        TinaJiaYuanGongActivity add = addScreen();
        add.findViewById(R.id.tianjiayuangong_getcode).performClick();
        // An empty phone is refused before any code is sent.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        confirm(add, R.id.tianjiayuangong_Tijiao);
        // Submitting with every field empty names the phone as the first missing item.
        assertEquals("请输入员工手机号", ShadowToast.getTextOfLatestToast());
        String issued = code(add, "13800000002");
        // The typed code always differs from the issued one: 123456 unless that was the code
        // issued, in which case 654321.
        type(add, R.id.tianjiayuangong_putcode, issued.equals("123456") ? "654321" : "123456");
        confirm(add, R.id.tianjiayuangong_Tijiao);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        type(add, R.id.tianjiayuangong_putcode, issued);
        confirm(add, R.id.tianjiayuangong_Tijiao);
        // With the right code but no name, the name check fires next.
        assertEquals("请输入员工姓名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.tianjiayuangong_putname, "李员工");
        type(add, R.id.tianjiayuangong_putphone, "13800000022");
        confirm(add, R.id.tianjiayuangong_Tijiao);
        // Changing the phone after the code was sent makes the same code wrong, so a code holds
        // only for the phone it was sent to.
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        type(add, R.id.tianjiayuangong_putphone, "13800000002");
        confirm(add, R.id.tianjiayuangong_Tijiao);
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // Switching back to the original phone, which already belongs to a user, draws the
        // already-registered toast, and the users table stays at 7 rows.
        assertEquals(7, service.records().table("users").size());

        service.offline(true);
        confirm(add, R.id.tianjiayuangong_Tijiao);
        waitFor(() -> "联网请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        ((SmartRefreshLayout) staff.findViewById(R.id.yuangongguanli_smartRefreshLayout)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Offline, both a submit and a list refresh are expected to show their own failure toasts.
        waitFor(() -> "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}

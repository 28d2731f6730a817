/*
 * Covers the certification screens under Robolectric, signed in as user 3. edit() opens the edit
 * screen and waits for the name to load. save() replaces the name through the field's input
 * connection and confirms the save prompt. The main test goes from the info screen to the edit
 * screen and back, delivering the edit screen's result by hand, and then uploads a front ID
 * picture. The other tests check that an empty name is refused and that a missing merchant or an
 * offline service shows error toasts.
 */
package com.zalletra.miandian.merchanthomepage.my;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.merchanthomepage.home.RenZhengXinXiActivity;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job C8: certification details, editing subject type and name, the ID card pictures. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        Screens.signIn(service, "3");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private RenZhengXiuGaiActivity edit() throws Exception {
        RenZhengXiuGaiActivity edit = Robolectric.buildActivity(RenZhengXiuGaiActivity.class).setup().get();
        // The fields fill from the service asynchronously, and a non-empty name shows that the
        // record has loaded.
        waitFor(() -> !text(edit, R.id.name).isEmpty());
        return edit;
    }

    /** Types the name over the shown one as the keyboard does (through the field's input connection), then saves. */
    private void save(RenZhengXiuGaiActivity edit, String name) {
        TextView field = edit.findViewById(R.id.name);
        field.requestFocus();
        InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
        // Selecting the whole text and then committing over it replaces it, so an empty name
        // leaves the field blank.
        keyboard.setSelection(0, field.length());
        keyboard.commitText(name, 1);
        // Saving shows a prompt, and its positive button sends the change.
        edit.findViewById(R.id.xiugaibc).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void C8_editsSubjectAndNameThenUploadsAnIdPicture() throws Exception {
        RenZhengXinXiActivity info = Robolectric.buildActivity(RenZhengXinXiActivity.class).setup().get();
        // Waits on the certification label, which fills in along with the rest of the record.
        waitFor(() -> !text(info, R.id.tsfrz).isEmpty());
        assertEquals("个人 张商户 未认证", text(info, R.id.ztlx) + " " + text(info, R.id.ztmc) + " " + text(info, R.id.tsfrz));

        info.findViewById(R.id.xiugai).performClick();
        // The intent is kept so the result can be delivered to the info screen by hand once the
        // edit screen finishes.
        Intent toEdit = shadowOf(info).getNextStartedActivity();
        RenZhengXiuGaiActivity edit = edit();
        edit.findViewById(R.id.rztlx).performClick();
        // Picks the second entry of the subject-type list dialog.
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        save(edit, "张记餐饮有限公司");
        waitFor(edit::isFinishing);
        // A cancelled result with no data still makes the info screen reload, as the next wait
        // shows.
        shadowOf(info).receiveResult(toEdit, Activity.RESULT_CANCELED, null);
        waitFor(() -> text(info, R.id.ztlx).equals("企业"));
        assertEquals("张记餐饮有限公司", text(info, R.id.ztmc));

        info.findViewById(R.id.sfrz).performClick();
        // Builds the picture screen from the intent that the info screen started.
        ShenFenXinXiActivity pictures = Robolectric.buildActivity(ShenFenXinXiActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        pictures.findViewById(R.id.sfzz).performClick();
        Screens.pickPicture(pictures);
        // Picking a picture for the front view uploads it, and the merchant's positive field then
        // holds an address under the service's files path.
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String address = service.records().find("merchants", "id", "1").getString("positive");
        // The address is passed as the assert message, so a failure shows the stored value.
        assertTrue(address, address.startsWith(service.url() + "files/"));
        Screens.waitForPicture((ImageView) pictures.findViewById(R.id.sfzz));
    }

    @Test
    public void C8_anEmptyNameIsNotSaved() throws Exception {
        // Replacing the name with nothing is refused, and the merchant record keeps its fullName.
        save(edit(), "");
        assertEquals("请输入商户主体名称", Screens.toast());
        assertEquals("张商户", service.records().find("merchants", "id", "1").getString("fullName"));
    }

    @Test
    public void C8_unknownMerchantAndUnreachableService() throws Exception {
        // Drops the first merchant, which is the one with id 1, as the toast text shows.
        service.records().table("merchants").remove(0);
        Robolectric.buildActivity(RenZhengXinXiActivity.class).setup();
        assertEquals("记录不存在: 1", Screens.toast());

        service.offline(true);
        // Clears the earlier toast so the next one read comes from the picture screen.
        ShadowToast.reset();
        ShenFenXinXiActivity pictures = Robolectric.buildActivity(ShenFenXinXiActivity.class).setup().get();
        assertEquals("联网请求数据失败，请稍后重试", Screens.toast());
        pictures.findViewById(R.id.sfzf).performClick();
        Screens.pickPicture(pictures);
        // The upload fails as well, with its own toast.
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}

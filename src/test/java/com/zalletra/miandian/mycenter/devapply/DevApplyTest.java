/*
 * Drives the device application flow through Robolectric: a product grid where counts are raised,
 * then a confirmation form that needs an uploaded payment proof picture and an address picked on
 * the address screen. The submission is then checked against the record the service stores. The
 * helpers must run in order. confirmation builds the grid and starts the form from the grid's next
 * started intent. uploadProof and pickFirstAddress answer the form's for-result requests through
 * receiveResult, and submit accepts the dialog and idles the main looper. The second test walks
 * the refusals in the order the form is expected to raise them.
 */
package com.zalletra.miandian.mycenter.devapply;

import static com.zalletra.miandian.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.wildma.pictureselector.PictureBean;
import com.zalletra.miandian.R;
import com.zalletra.miandian.Screens;
import com.zalletra.miandian.onlineprocurement.ShouHuoDiZhiActivity;
import com.zalletra.miandian.service.ServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** Job M3: applying for devices with counts, a payment proof picture and an address. */
@RunWith(RobolectricTestRunner.class)
public class DevApplyTest {

    /**
     * Written to the temporary picture file. The first test reads the uploaded voucher URL back
     * and requires exactly these bytes, so the comparison is byte for byte.
     */
    private static final byte[] PROOF = {(byte) 0xFF, (byte) 0xD8, 7, 8, 9};

    /**
     * Set in start before each test; tests read its records and switch it offline.
     */
    private ServiceStandIn service;

    @Before
    public void start() throws Exception {
        service = Screens.service();
        // Signs in as account "1"; the name and address asserted after submission come from that
        // account's records.
        Screens.signIn(service, "1");
    }

    private static View item(RecyclerView grid, int position, int id) throws InterruptedException {
        // The grid loads asynchronously, so wait until the adapter holds more than position items
        // before asking for a holder.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > position);
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null on the next line.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The product grid with two of the first device and one of the second chosen, moved on to the confirmation. */
    private static QueRenShenLingActivity confirmation() throws Exception {
        // Plus is clicked twice on position 0 and once on position 1, giving counts 2 and 1. That
        // is why the confirmation shows two rows with the first reading 2.
        SheBeiShenLingActivity grid = Robolectric.buildActivity(SheBeiShenLingActivity.class).setup().get();
        RecyclerView list = grid.findViewById(R.id.shebeishenling_rl);
        item(list, 0, R.id.jia).performClick();
        item(list, 0, R.id.jia).performClick();
        item(list, 1, R.id.jia).performClick();
        assertEquals("2", ((TextView) item(list, 0, R.id.shu)).getText().toString());
        grid.findViewById(R.id.shebeishenling_xiayibu).performClick();
        // Robolectric records started activities instead of launching them, so the grid's intent
        // is taken from its shadow and used to build the confirmation screen.
        Intent next = shadowOf(grid).getNextStartedActivity();
        return Robolectric.buildActivity(QueRenShenLingActivity.class, next).setup().get();
    }

    private static void uploadProof(QueRenShenLingActivity form) throws Exception {
        form.findViewById(R.id.dkpz).performClick();
        // The proof card starts a picker for result. The test answers that request itself with a
        // PictureBean for a temp file holding PROOF, under the "picture_result" extra.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        File picture = File.createTempFile("proof", ".jpg");
        Files.write(picture.toPath(), PROOF);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("picture_result", new PictureBean(picture.getPath(), Uri.fromFile(picture), false)));
        // The upload runs asynchronously, so wait for the success toast before the caller moves
        // on.
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void pickFirstAddress(QueRenShenLingActivity form) throws Exception {
        form.findViewById(R.id.qrsl_r2).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // The address screen is built from the form's for-result intent. After its first row is
        // clicked, its result code and intent are handed back to the form as if it had returned.
        ShouHuoDiZhiActivity addresses = Robolectric.buildActivity(ShouHuoDiZhiActivity.class, pick).setup().get();
        ListView list = addresses.findViewById(R.id.shouhuodizhi_list);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(0);
        shadowOf(form).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
    }

    private static void submit(QueRenShenLingActivity form) {
        // Clicking confirm opens an alert dialog whose positive button sends the claim. Idling the
        // main looper runs the work posted by that click before the caller checks anything.
        form.findViewById(R.id.qrsl_qrsl).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void M3_claimsTheChosenDevicesWithProofAndAddress() throws Exception {
        QueRenShenLingActivity form = confirmation();
        // Two rows, because two distinct devices were chosen.
        ListView chosen = form.findViewById(R.id.xpydh_list);
        assertEquals(2, chosen.getAdapter().getCount());
        assertEquals("2", Screens.rowText(chosen, 0, R.id.sl));
        uploadProof(form);
        pickFirstAddress(form);
        // Once an address comes back, the name-and-phone area becomes visible and the region text
        // is filled.
        assertEquals(View.VISIBLE, form.findViewById(R.id.namephone).getVisibility());
        assertEquals("北京市-北京市-朝阳区", ((TextView) form.findViewById(R.id.diqut)).getText().toString());

        submit(form);
        // The form finishes only after the submission answer arrives, so waiting here puts the
        // toast and record checks after it.
        waitFor(form::isFinishing);
        assertEquals("申请提交成功", ShadowToast.getTextOfLatestToast());
        List<JSONObject> claims = service.records().where("applications", a -> "devApply".equals(a.getString("kind")));
        // The last devApply record in the list is the claim this test just submitted.
        JSONObject claim = claims.get(claims.size() - 1);
        assertEquals("0", claim.getString("status"));
        assertEquals("王合作", claim.getString("trueName"));
        // The stored address is the region shown on the form followed by the street part of the
        // picked address.
        assertEquals("北京市-北京市-朝阳区建国路88号", claim.getString("address"));
        // Items keep the chosen order: index 0 is the device counted twice, and index 1 is the
        // second device.
        assertEquals("12口共享充电柜", claim.getJSONArray("items").getJSONObject(1).getString("itemName"));
        assertEquals("2", claim.getJSONArray("items").getJSONObject(0).getString("buyCounts"));
        // The voucher is a URL the service serves. Reading it back must give PROOF, which shows
        // the file content itself was uploaded.
        try (InputStream served = new URL(claim.getString("voucher")).openStream()) {
            assertArrayEquals(PROOF, served.readAllBytes());
        }

        // The my-applications screen shares the simple name SheBeiShenLingActivity, hence the full
        // name. Its pending list must reach two rows.
        com.zalletra.miandian.mycenter.myapplication.SheBeiShenLingActivity mine = Robolectric.buildActivity(
                com.zalletra.miandian.mycenter.myapplication.SheBeiShenLingActivity.class).setup().get();
        waitFor(() -> {
            ListView pending = mine.findViewById(R.id.sbslsq_list);
            return pending != null && pending.getAdapter() != null && pending.getAdapter().getCount() == 2;
        });
    }

    @Test
    public void M3_nothingChosenNoProofNoAddressARefusalAndNoService() throws Exception {
        SheBeiShenLingActivity grid = Robolectric.buildActivity(SheBeiShenLingActivity.class).setup().get();
        // This only waits for the grid and lays it out; it clicks nothing, so next step has no
        // device chosen.
        item(grid.findViewById(R.id.shebeishenling_rl), 0, R.id.jia);
        grid.findViewById(R.id.shebeishenling_xiayibu).performClick();
        assertEquals("请选择你要申领的设备", ShadowToast.getTextOfLatestToast());
        // The refusal starts no activity.
        assertNull(shadowOf(grid).getNextStartedActivity());

        QueRenShenLingActivity form = confirmation();
        // Submitting without a proof is refused with the proof toast; after the upload, the
        // missing address gets its own toast.
        form.findViewById(R.id.qrsl_qrsl).performClick();
        assertEquals("请选择上传打款凭证", ShadowToast.getTextOfLatestToast());
        uploadProof(form);
        form.findViewById(R.id.qrsl_qrsl).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

        pickFirstAddress(form);
        // Removing the first address after it was picked makes the submission point at a missing
        // record. The service answers with its not-found message for id 1, and the form stays
        // open.
        service.records().table("addresses").remove(0);
        submit(form);
        waitFor(() -> "记录不存在: 1".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!form.isFinishing());

        // With the service offline, a fresh grid shows the network failure toast instead of
        // products.
        service.offline(true);
        Robolectric.buildActivity(SheBeiShenLingActivity.class).setup();
        waitFor(() -> "联网请求数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}

package com.zalletra.miandian.newstore;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import org.robolectric.shadows.ShadowDialog;

/** Taps in the dialogs these screens show. */
final class Taps {

    private Taps() {
    }

    /** Presses the positive button of the latest platform AlertDialog (confirmations, pickers). */
    static void confirm() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the latest AppCompat item dialog. */
    static void choose(int item) {
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

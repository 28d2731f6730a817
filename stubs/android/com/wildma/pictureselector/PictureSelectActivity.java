/* Stand-in for the com.wildma.pictureselector library (not served here): a window-less step
 * between the app and the system picker. It starts Intent.ACTION_GET_CONTENT for image/*, and
 * when a picture comes back finishes with RESULT_OK and a PictureBean under "picture_result".
 * If the person backs out (or no picker app exists) it finishes with RESULT_CANCELED and no
 * data, which the app's callers take as "nothing chosen". */
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class PictureSelectActivity extends Activity {
    /** Extra key of the PictureBean in the result. */
    public static final String PICTURE_RESULT = "picture_result";
    private static final int REQUEST_PICK = 1;
    private static final String TAG = "PictureSelectActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the picker was already started before the activity was recreated
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app can pick an image", e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        Uri uri = data != null ? data.getData() : null;
        if (resultCode == RESULT_OK && uri != null) {
            PictureBean bean = new PictureBean(ImageUtils.getImagePath(this, uri), uri, false);
            Intent result = new Intent();
            result.putExtra(PICTURE_RESULT, bean);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

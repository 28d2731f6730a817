/* Stand-in for the com.wildma.pictureselector library (not served here): starts
 * PictureSelectActivity for the caller's request code. That activity lets the person pick an
 * image with the system picker and answers with a PictureBean under the extra
 * "picture_result". Camera capture and cropping are not rebuilt: the picture always comes from
 * the system picker and is returned uncropped (isCut() is false). */
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;

public class PictureSelector {
    private final Activity activity;
    private final int requestCode;

    private PictureSelector(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** The result arrives in activity.onActivityResult with this request code. */
    public static PictureSelector create(Activity activity, int requestCode) {
        return new PictureSelector(activity, requestCode);
    }

    /**
     * Opens the picker. isCamera and the four crop sizes are accepted but not used (camera and
     * cropping are not rebuilt; the app passes false and zeros).
     */
    public void selectPicture(boolean isCamera, int cropWidth, int cropHeight,
                              int aspectRatioX, int aspectRatioY) {
        Intent intent = new Intent(activity, PictureSelectActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}

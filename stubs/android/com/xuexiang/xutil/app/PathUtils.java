/* Stand-in for the com.xuexiang.xutil library (not served here): the app's external download
 * directory (getExternalFilesDir(DIRECTORY_DOWNLOADS)); when external storage is not available,
 * a "Download" folder in the app's internal files directory. */
package com.xuexiang.xutil.app;

import android.content.Context;
import android.os.Environment;

import com.xuexiang.xutil.AppContext;

import java.io.File;

public final class PathUtils {
    private PathUtils() {
    }

    /** Absolute path of the directory (created if missing), or "" if there is no context. */
    public static String getAppExtDownloadPath() {
        Context context = AppContext.get();
        if (context == null) {
            return "";
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}

/* Stand-in for the com.xuexiang.xutil library (not served here): where ToastUtils and PathUtils
 * get a context from. The app never initialises XUtil, so the running Application is read from
 * the platform's ActivityThread.currentApplication() (by reflection, as it is a hidden API). */
package com.xuexiang.xutil;

import android.content.Context;
import android.util.Log;

public final class AppContext {
    private AppContext() {
    }

    /** The running Application, or null if it cannot be found. */
    public static Context get() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app instanceof Context ? (Context) app : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w("AppContext", "no application context", e);
            return null;
        }
    }
}

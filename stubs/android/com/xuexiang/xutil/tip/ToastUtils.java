/* Stand-in for the com.xuexiang.xutil library (not served here): shows a short Toast with the
 * application context, from any thread (it is posted to the main thread when needed). */
package com.xuexiang.xutil.tip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.xuexiang.xutil.AppContext;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void toast(final CharSequence message) {
        final Context context = AppContext.get();
        if (context == null) {
            Log.w("ToastUtils", "no context to show: " + message);
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}

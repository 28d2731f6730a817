/*
 * Boots the app under Robolectric from the package's own launch intent, as the home screen would.
 * It lets queued main-thread work run, then prints the window title and the whole view tree, so
 * the first screen can be read from the console.
 */
package com.zalletra.miandian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.zalletra.miandian.service.ServiceStandIn;

/**
 * Not a test (its name matches no Surefire include pattern): starts the service stand-in, points
 * the app at it, starts the app the way the launcher would and prints the screen.
 * Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // ServiceStandIn.start() runs before the activity is built, so requests made during setup
        // find it running.
        System.out.println("service stand-in: " + ServiceStandIn.start().url());
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = intent.getComponent();
        System.out.println("launcher activity: " + component.flattenToShortString());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs posted work before the dump reads sizes and texts.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("title: " + activity.getTitle());
        dump(activity.getWindow().getDecorView(), "");
    }

    private static void dump(View v, String indent) {
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // id without a name
            }
        }
        // Sizes come from the last layout pass, so a view that was never laid out prints 0x0.
        line.append(' ').append(v.getWidth()).append('x').append(v.getHeight());
        if (v.getVisibility() != View.VISIBLE) line.append(" (hidden)");
        if (v instanceof TextView) line.append(" \"").append(((TextView) v).getText()).append('"');
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Depth-first, with two more spaces of indent per level.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}

package com.zalletra.miandian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.wildma.pictureselector.PictureBean;
import com.zalletra.miandian.service.ServiceStandIn;
import com.zalletra.miandian.uitls.MySharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Test helpers: the service stand-in, waiting for its answers, signing in. */
public final class Screens {

    private Screens() {
    }

    /** Starts the service stand-in (once) with the records of its data file. */
    public static ServiceStandIn service() throws Exception {
        ServiceStandIn service = ServiceStandIn.start();
        service.reset();
        return service;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Opens the screen, lets it ask, and leaves it before the service answers; then lets the late
     * answers land: first the service's answers, then its failures.
     */
    public static <T extends Activity> void leaveBeforeTheAnswers(ServiceStandIn service, Class<T> type, Intent intent, Consumer<T> ask) throws InterruptedException {
        for (boolean offline : new boolean[] {false, true}) {
            service.hold();
            ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
            ask.accept(screen.get());
            screen.pause().stop().destroy();
            service.offline(offline);
            service.release();
            long end = System.currentTimeMillis() + 500;
            waitFor(() -> System.currentTimeMillis() > end);
        }
        service.offline(false);
    }

    /** The same for a screen that asks as it opens. */
    public static void leaveBeforeTheAnswers(ServiceStandIn service, Class<? extends Activity> type, Intent intent) throws InterruptedException {
        leaveBeforeTheAnswers(service, type, intent, screen -> { });
    }

    /** Waits until a toast shows, and answers its text. */
    public static String toast() throws InterruptedException {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits until Picasso has put a downloaded picture in the view. Picasso hands its pictures to
     * the main thread in batches after a delay on its own looper, so the clock is moved on too.
     */
    public static void waitForPicture(ImageView view) throws InterruptedException {
        waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return view.getDrawable() != null && view.getDrawable().getClass().getName().equals("com.squareup.picasso.PicassoDrawable");
        });
    }

    /**
     * Answers a screen's picture request as PictureSelectActivity does: a PictureBean under
     * "picture_result" for a copy of a small JPEG of the data set.
     */
    public static void pickPicture(Activity screen) throws Exception {
        File jpeg = File.createTempFile("picked", ".jpg");
        Files.copy(Paths.get("stubs/service/files/idcard.jpg"), jpeg.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("picture_result", new PictureBean(jpeg.getPath(), Uri.fromFile(jpeg), false)));
    }

    /** Stores the account of the data file as sign-in does (MySharedPreferences.SPFStore). */
    public static void signIn(ServiceStandIn service, String userId) throws Exception {
        JSONObject user = service.records().find("users", "id", userId);
        Context context = RuntimeEnvironment.getApplication();
        new MySharedPreferences().SPFStore(new org.json.JSONObject(user.toJSONString()), user.getString("accountType"), context);
    }

    /** The text a list row shows in the view of this id, as the list's adapter binds it. */
    public static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Answers a WeChat sign-in request as the WeChat app does, through the app's callback activity. */
    public static void weChatSignInAnswer(String code) {
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        resp.code = code;
        resp.state = "none";
        android.os.Bundle answer = new android.os.Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        com.tencent.mm.opensdk.channel.MMessageActV2.Args args = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
        Context app = RuntimeEnvironment.getApplication();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = answer;
        com.tencent.mm.opensdk.channel.MMessageActV2.send(app, args);
        org.robolectric.Robolectric.buildActivity(com.zalletra.miandian.wxapi.WXEntryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }
}

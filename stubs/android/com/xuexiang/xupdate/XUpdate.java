/* Stand-in for the com.xuexiang.xupdate library (not served here): the app-update check.
 * newBuild(context)...build().update() sends a GET to the update url with OkHttp (on OkHttp's own
 * threads) and reads the back-end's usual answer {"code":"200","msg":"...","data":{...}}. From
 * data it reads versionCode, versionName, downloadUrl and content (the release notes). When
 * versionCode is greater than the installed app's versionCode (or, if the answer has no
 * versionCode, versionName is a higher dotted number than the installed versionName) an
 * AlertDialog on the main thread offers the update; "立即更新" opens downloadUrl with
 * Intent.ACTION_VIEW. Downloading and installing the apk in the app (apkCacheDir, background
 * update) is not rebuilt; those settings and the prompt's sizes are accepted and ignored. The
 * theme colour is used for the dialog's buttons. */
package com.xuexiang.xupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs one update check: newBuild gives a Builder whose url and theme colour pass into an Updater,
 * and update() queues a GET on one lazily built OkHttp client, shared by every check, with
 * 10-second connect and read timeouts. The body is read and the response closed on OkHttp's
 * thread. A status outside 200–299, an answer that does not parse, or a version that is not newer
 * ends the check with only a log line. Otherwise the prompt is posted to the main looper, and it
 * shows only when the context is an Activity that is not finishing or destroyed. VersionInfo
 * prefers the numeric versionCode and falls back to comparing the dotted versionName parts as
 * numbers.
 */
public final class XUpdate {
    private static final String TAG = "XUpdate";
    private static OkHttpClient client;

    private XUpdate() {
    }

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /** Settings of one update check. */
    public static final class Builder {
        private final Context context;
        private String updateUrl;
        private Integer themeColor;

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String url) {
            this.updateUrl = url;
            return this;
        }

        /** Colour of the prompt's buttons. */
        public Builder promptThemeColor(int color) {
            this.themeColor = color;
            return this;
        }

        /** Styling only; ignored. */
        public Builder promptButtonTextColor(int color) {
            return this;
        }

        /** In-app download is not rebuilt; ignored. */
        public Builder supportBackgroundUpdate(boolean support) {
            return this;
        }

        /** Styling only; ignored. */
        public Builder promptWidthRatio(float ratio) {
            return this;
        }

        /** In-app download is not rebuilt; ignored. */
        public Builder apkCacheDir(String dir) {
            return this;
        }

        public Updater build() {
            return new Updater(context, updateUrl, themeColor);
        }
    }

    /** One update check, started by update(). */
    public static final class Updater {
        private final Context context;
        private final String updateUrl;
        private final Integer themeColor;

        Updater(Context context, String updateUrl, Integer themeColor) {
            this.context = context;
            this.updateUrl = updateUrl;
            this.themeColor = themeColor;
        }

        /** Asks the update url off the main thread; a newer version is offered in a dialog. */
        public void update() {
            if (context == null || updateUrl == null || updateUrl.length() == 0) {
                Log.w(TAG, "no context or update url");
                return;
            }
            Request request;
            try {
                request = new Request.Builder().url(updateUrl).get().build();
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "bad update url " + updateUrl, e);
                return;
            }
            client().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w(TAG, "update check failed", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body;
                    try {
                        ResponseBody rb = response.body();
                        body = rb != null ? rb.string() : "";
                    } finally {
                        response.close();
                    }
                    if (!response.isSuccessful()) {
                        Log.w(TAG, "update check answered HTTP " + response.code());
                        return;
                    }
                    final VersionInfo info = VersionInfo.parse(body);
                    if (info == null || !info.isNewerThan(context)) {
                        Log.i(TAG, "no newer version");
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            prompt(info);
                        }
                    });
                }
            });
        }

        private void prompt(final VersionInfo info) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
            } else {
                Log.w(TAG, "a newer version exists but the context cannot show a dialog");
                return;
            }
            String title = "发现新版本" + (info.versionName.length() > 0 ? " " + info.versionName : "");
            String message = info.content.length() > 0 ? info.content : "是否更新到最新版本？";
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            openDownload(info.downloadUrl);
                        }
                    })
                    .setNegativeButton("以后再说", null)
                    .create();
            dialog.show();
            if (themeColor != null) {
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (positive != null) {
                    positive.setTextColor(themeColor);
                }
                if (negative != null) {
                    negative.setTextColor(themeColor);
                }
            }
        }

        private void openDownload(String url) {
            if (url.length() == 0) {
                Toast.makeText(context, "没有下载地址", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "无法打开下载地址", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** The version fields of the answer's data object. */
    static final class VersionInfo {
        /** -1 when the answer has none. */
        final long versionCode;
        final String versionName;
        final String downloadUrl;
        final String content;

        VersionInfo(long versionCode, String versionName, String downloadUrl, String content) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.downloadUrl = downloadUrl;
            this.content = content;
        }

        /** Null when the answer is not JSON, its code is not 200 or it has no data object. */
        static VersionInfo parse(String body) {
            try {
                JSONObject answer = new JSONObject(body);
                if (!"200".equals(String.valueOf(answer.opt("code")))) {
                    Log.w(TAG, "update check answered code " + answer.opt("code")
                            + " " + answer.optString("msg"));
                    return null;
                }
                JSONObject data = answer.optJSONObject("data");
                if (data == null) {
                    return null;
                }
                long code = -1;
                String codeText = data.optString("versionCode", "").trim();
                if (codeText.length() > 0) {
                    try {
                        code = Long.parseLong(codeText);
                    } catch (NumberFormatException e) {
                        code = -1;
                    }
                }
                return new VersionInfo(code,
                        textOf(data, "versionName"),
                        textOf(data, "downloadUrl"),
                        textOf(data, "content"));
            } catch (JSONException e) {
                Log.w(TAG, "update answer is not JSON", e);
                return null;
            }
        }

        private static String textOf(JSONObject data, String name) {
            if (data.isNull(name)) {
                return "";
            }
            return data.optString(name, "").trim();
        }

        boolean isNewerThan(Context context) {
            long installedCode;
            String installedName;
            try {
                PackageInfo pi = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                installedCode = Build.VERSION.SDK_INT >= 28 ? pi.getLongVersionCode() : pi.versionCode;
                installedName = pi.versionName != null ? pi.versionName : "";
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "cannot read the installed version", e);
                return false;
            }
            if (versionCode >= 0) {
                return versionCode > installedCode;
            }
            return versionName.length() > 0 && compareVersionNames(versionName, installedName) > 0;
        }

        /** Compares dotted numbers part by part ("1.10.0" > "1.9"); non-digits are skipped. */
        static int compareVersionNames(String a, String b) {
            String[] pa = a.split("\\.");
            String[] pb = b.split("\\.");
            for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
                long x = i < pa.length ? numberOf(pa[i]) : 0;
                long y = i < pb.length ? numberOf(pb[i]) : 0;
                if (x != y) {
                    return x < y ? -1 : 1;
                }
            }
            return 0;
        }

        private static long numberOf(String part) {
            String digits = part.replaceAll("[^0-9]", "");
            if (digits.length() == 0) {
                return 0;
            }
            try {
                return Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}

/*
 * Answers a WebView page's geolocation prompt through up to two trips outside the activity: the
 * runtime permission dialog and the system location settings screen. The pending request is held
 * in mOrigin and mCallback. Every path that settles it goes through answer, which clears both
 * fields before invoking the callback, so a late or repeated result finds mCallback null and does
 * nothing. A new prompt refuses the one still pending before taking its place.
 */
package com.zalletra.miandian.uitls;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 处理网页定位请求的WebChromeClient
 * When the page asks for the position, the location permission is asked for first, then, if
 * location services are off, the person is offered the system location settings. The page gets its
 * answer once both are settled. The activity must pass its onRequestPermissionsResult and
 * onActivityResult calls to getLocationWebChromeClientListener().
 */
public class LocationWebChromeClient extends WebChromeClient {

    //定位权限的请求码
    private static final int REQUEST_LOCATION_PERMISSION = 1101;
    //定位设置页面的请求码
    private static final int REQUEST_LOCATION_SETTING = 1102;

    /**
     * Either permission is enough: hasLocationPermission and the result handler both accept the
     * first granted entry, so coarse-only access still lets the page go on.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private Activity mActivity;
    //等待答复的网页请求
    private String mOrigin;
    private GeolocationPermissions.Callback mCallback;

    /**
     * Returns false for request codes that are not this client's, so the activity can forward
     * every result here and handle the rest itself. True means the code was claimed, even when no
     * request was pending.
     */
    private LocationWebChromeClientListener mListener = new LocationWebChromeClientListener() {
        @Override
        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_LOCATION_PERMISSION) {
                return false;
            }
            // The prompt may have been hidden or replaced while the permission dialog was up. The
            // result is then claimed but ignored.
            if (mCallback == null) {
                return true;
            }
            // With grantResults {DENIED, GRANTED} (fine refused, coarse allowed), the loop stops
            // at the second entry and the flow goes on to the service check. An empty array counts
            // as refused.
            boolean granted = false;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                    break;
                }
            }
            if (granted) {
                checkLocationService();
            } else {
                Toast.makeText(mActivity, "未获得定位权限，无法获取当前位置", Toast.LENGTH_SHORT).show();
                answer(false);
            }
            return true;
        }

        @Override
        public boolean onReturnFromLocationSetting(int requestCode) {
            if (requestCode != REQUEST_LOCATION_SETTING) {
                return false;
            }
            // The answer reflects the service state as read now, not which choice was made on the
            // settings screen.
            if (mCallback != null) {
                answer(ScreenUitls.isLocServiceEnable(mActivity));
            }
            return true;
        }
    };

    public LocationWebChromeClient(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 交给activity转发权限结果和设置页面返回结果
     */
    public LocationWebChromeClientListener getLocationWebChromeClientListener() {
        return mListener;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        //新的请求到来时，之前没答复的请求按拒绝处理
        if (mCallback != null) {
            answer(false);
        }
        mOrigin = origin;
        mCallback = callback;
        if (hasLocationPermission()) {
            checkLocationService();
        } else {
            // The outcome comes back through the activity to mListener.onRequestPermissionsResult,
            // which goes on to checkLocationService or refuses.
            ActivityCompat.requestPermissions(mActivity, LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSION);
        }
    }

    /**
     * Nothing is invoked when the page withdraws. A permission or settings result that arrives
     * later sees mCallback as null and is swallowed.
     */
    @Override
    public void onGeolocationPermissionsHidePrompt() {
        //网页取消了请求
        mOrigin = null;
        mCallback = null;
    }

    private boolean hasLocationPermission() {
        for (String permission : LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    //已有权限：定位服务打开就允许，没打开就提示去设置
    private void checkLocationService() {
        if (ScreenUitls.isLocServiceEnable(mActivity)) {
            answer(true);
            return;
        }
        // setCancelable(false) stops back presses and outside taps from closing the dialog. One of
        // the two buttons must run, so the pending request cannot be dropped that way.
        new AlertDialog.Builder(mActivity)
                .setMessage("定位服务未开启，是否前往设置开启？")
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(false);
                    }
                })
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // The answer waits until the activity forwards this request code to
                            // onReturnFromLocationSetting. If no settings screen can be started,
                            // the page is refused at once.
                            mActivity.startActivityForResult(intent, REQUEST_LOCATION_SETTING);
                        } catch (ActivityNotFoundException e) {
                            answer(false);
                        }
                    }
                })
                .show();
    }

    //答复网页并清掉等待中的请求
    private void answer(boolean allow) {
        // Clearing the fields before invoke means any call during invoke, or any later result,
        // finds nothing pending. The final false tells WebView not to keep the decision, so the
        // next prompt from the origin asks again.
        GeolocationPermissions.Callback callback = mCallback;
        String origin = mOrigin;
        mCallback = null;
        mOrigin = null;
        if (callback != null) {
            callback.invoke(origin, allow, false);
        }
    }

    /**
     * 由activity转发的回调，返回true表示该请求码属于定位
     */
    public interface LocationWebChromeClientListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

        boolean onReturnFromLocationSetting(int requestCode);
    }
}

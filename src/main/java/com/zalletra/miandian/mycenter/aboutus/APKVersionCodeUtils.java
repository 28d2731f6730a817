/*
 * Returns the app's own version name as the package manager reports it for this package. When the
 * package cannot be found or has no version name, it returns an empty string.
 */
package com.zalletra.miandian.mycenter.aboutus;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 获取应用版本信息
 */
public class APKVersionCodeUtils {

    /**
     * 获取当前应用的版本名称
     *
     * @param context 上下文
     * @return 清单里的versionName，如"1.0.0"；取不到时为空字符串
     */
    public static String getVerName(Context context) {
        try {
            String verName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return verName == null ? "" : verName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}

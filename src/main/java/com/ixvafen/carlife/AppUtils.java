/*
 * Reads the versionCode declared for this app's own package through PackageManager, giving -1 when
 * the package lookup fails.
 */
package com.ixvafen.carlife;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * 获取应用自身的versionCode（清单中的版本号）
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}

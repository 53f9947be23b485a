/*
 * Reads the app's versionName from the package manager, and returns an empty string if its own
 * package cannot be found.
 */
package com.callatix.smasterFitment.utl;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 网络与版本工具
 */
public class NetworkUtils {

    /**
     * 清单里的版本名 (versionName)
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}

/*
 * Asks the package manager whether this app has been denied any permission in a given set.
 */
package com.callatix.smasterFitment.activity;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionsChecker {
    PackageManager pm = null;
    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Only the application context is kept, so the checker holds no reference to the activity
        // that created it.
        mContext = context.getApplicationContext();
        pm = mContext.getPackageManager();
    }

    /* 判断权限集合
     * permissions ： 判断的权限的集合
     * return  ：只要有一个权限没有通过，就返回true 。
     *
     */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first denied permission; with no arguments the loop is skipped and false is
        // returned.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    //判断是否缺少单个权限
    private boolean lacksPermission(String permission) {
    	
        return PackageManager.PERMISSION_DENIED == pm.checkPermission(permission, mContext.getPackageName());
    }
}

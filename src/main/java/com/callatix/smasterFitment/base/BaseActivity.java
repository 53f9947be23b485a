/*
 * Base for the app's activities: each resume records the activity as current in
 * TestActivityManager, and isAppOnForeground asks the system about this process.
 */
package com.callatix.smasterFitment.base;

import android.app.ActivityManager;
import android.support.v4.app.FragmentActivity;

import example.TestActivityManager;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // 记下当前在前台的界面，MyApp 的提示框要用它
        TestActivityManager.getInstance().setCurrentActivity(this);
    }

    /**
     * 应用是否在前台
     */
    public boolean isAppOnForeground() {
        // getMyMemoryState fills the given info for this process; only IMPORTANCE_FOREGROUND
        // counts as foreground.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}

/*
 * Holds one process-wide instance that remembers the Activity last passed to setCurrentActivity.
 */
package example;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录当前在前台的界面
 */
public class TestActivityManager {

    private static TestActivityManager instance = new TestActivityManager();

    /**
     * The reference is weak, so the Activity can still be collected after it is destroyed.
     */
    private WeakReference<Activity> currentActivity;

    private TestActivityManager() {
    }

    public static TestActivityManager getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        if (currentActivity == null) {
            // This is null until the first set call; get() below also returns null once the
            // Activity has been collected.
            return null;
        }
        return currentActivity.get();
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }
}

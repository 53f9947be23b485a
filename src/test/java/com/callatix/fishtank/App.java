package com.callatix.fishtank;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import com.callatix.light.Light;
import com.callatix.smasterFitment.activity.WelcomeActivity;
import com.callatix.smasterFitment.coordinatormenudemo.DeviceListActivity;
import com.callatix.smasterFitment.coordinatormenudemo.MainActivity;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.callatix.smasterFitment.service.ControlService;
import com.callatix.smasterFitment.utl.BaseVolume;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Starts the app under Robolectric as a phone would: MyApp, then WelcomeActivity, which opens
 * MainActivity. Does the host's part and runs the light stand-in on 127.0.0.1.
 */
public class App {

    public static final String MAC = "ACCF23A1B2C3";
    public static final int DEVICE_ID = 1007;

    public static Light light;

    /** The light stand-in on a free port of 127.0.0.1; the SDK stand-in reads it from xlink.port. */
    public static Light startLight() throws Exception {
        light = new Light(MAC, DEVICE_ID, BaseVolume.PRODUCTID);
        System.setProperty("xlink.port", "" + light.start(0));
        return light;
    }

    public static void stop() {
        if (light != null) {
            light.close();
            light = null;
        }
        XlinkAgent.getInstance().stop();
    }

    /** A light stored as a previous run of the app would have left it. */
    public static XDevice storeLight(String mac, int deviceId, String name) throws Exception {
        JSONObject device = new JSONObject().put("macAddress", mac).put("productID", BaseVolume.PRODUCTID)
                .put("deviceID", deviceId);
        XDevice x = XlinkAgent.JsonToDevice(new JSONObject().put("device", device).put("protocol", 1));
        DeviceInfoDao dao = new DeviceInfoDao(RuntimeEnvironment.getApplication());
        dao.insertSingleData(new DeviceInfoCache(BaseVolume.PRODUCTID, name, "8888", mac, x));
        dao.closeDb();
        return x;
    }

    /** The host's part: the clock, the service binder, the running task, and Wi-Fi as a phone reports them. */
    public static void host(boolean wifi) {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ControlService.class),
                Robolectric.setupService(ControlService.class).onBind(null));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf(am).setTasks(Collections.singletonList(task));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"FishRoom\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** WelcomeActivity, then after 800 ms the MainActivity it starts, with the device list embedded. */
    public static MainActivity launch() {
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next[0] = shadowOf(welcome).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    public static DeviceListActivity list() {
        return DeviceListActivity.getDeviceListActivity();
    }

    /** Runs the main looper until the condition holds (answers come from socket threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 5000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("condition not reached");
    }

    /** Lets answers that may still come arrive, then runs the main looper. */
    public static void settle() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

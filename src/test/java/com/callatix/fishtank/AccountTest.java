package com.callatix.fishtank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.callatix.smasterFitment.coordinatormenudemo.MainActivity;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.callatix.smasterFitment.utl.BaseVolume;

import example.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The cloud account on a later start: login with the stored account, the stored lights,
 * MyApp's one retry, and the USER_NOT_LINE dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @After
    public void tearDown() {
        App.stop();
    }

    @Test
    public void secondStartLogsInWithStoredAccountAndRetriesOnce() throws Exception {
        App.startLight();
        App.host(true);
        XlinkAgent.getInstance().registerUser("stored@qq.com", "pwd1");
        storeAccount("stored@qq.com", "pwd1");
        App.storeLight(App.MAC, App.DEVICE_ID, "light");
        App.storeLight("ACCF23000000", 2, "light");
        App.launch();
        final ListView lv = (ListView) App.list().findViewById(R.id.lvDevice);
        // LOGIN_USER with the stored account (REGISTER_USER would have made a new one)
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MyApp.getApp().isAPP_IS_LINE() && state(lv, 0) == 1;
            }
        });
        assertEquals("stored@qq.com", MyApp.sharedPreferences.getString("APP_USER", ""));
        assertEquals(0, state(lv, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, state(lv, 0));
        assertEquals(2, state(lv, 1));

        // a network error: MyApp logs in once more with the stored account, onLogin reconnects
        MyApp.getApp().setAPP_IS_LINE(false);
        loginError();
        assertTrue(MyApp.getApp().isAPP_IS_LINE());
        assertEquals(0, state(lv, 1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // the second one gives up: USER_NOT_LINE, its dialog
        loginError();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void wrongStoredPasswordEndsInUserNotLine() throws Exception {
        App.host(true);
        XlinkAgent.getInstance().registerUser("wrong@qq.com", "right");
        storeAccount("wrong@qq.com", "bad");
        App.storeLight(App.MAC, App.DEVICE_ID, "light");
        MainActivity main = App.launch();
        final ListView lv = (ListView) App.list().findViewById(R.id.lvDevice);
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.wan_control_repairing), shadowOf(dialog).getMessage().toString());
        assertFalse(MyApp.getApp().isAPP_IS_LINE());
        assertEquals(2, state(lv, 0));
        // confirm sends CHANGE_USER: MainActivity finishes
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /** MyApp.onCreate ran before the test: store the account and take it as onCreate reads it. */
    private static void storeAccount(String user, String pwd) {
        MyApp.sharedPreferences.edit().putString("APP_USER", user).putString("APP_PWD", pwd).commit();
        MyApp.getApp().appUser = user;
        MyApp.getApp().appPwd = pwd;
    }


    /** LOGIN_ERROR as the service sends it for a network error. */
    private static void loginError() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("LOGIN_ERROR").putExtra("ERROR_CODE", 1001001));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int state(ListView lv, int row) {
        return ((DeviceInfoCache) lv.getAdapter().getItem(row)).getOnLine();
    }
}

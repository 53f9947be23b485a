package com.callatix.fishtank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.callatix.smasterFitment.coordinatormenudemo.DeviceListActivity;
import com.callatix.smasterFitment.coordinatormenudemo.MainActivity;

import example.MyApp;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: MyApp, WelcomeActivity, MainActivity with the device list, the cloud account, and a
 * LAN search that finds the light stand-in. Also the README's start command: it prints the list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        App.stop();
    }

    @Test
    public void startShowsTheListAndTheLightFoundOnline() throws Exception {
        App.startLight();
        App.host(true);
        MainActivity main = App.launch();
        final DeviceListActivity list = App.list();
        assertTrue(list != null && main.mactivityManager.getActivity("DeviceListActivity") == list);
        // first start: an account made from the phone id is registered, onLogin stores it
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MyApp.getApp().isAPP_IS_LINE();
            }
        });
        assertEquals(MyApp.getApp().appUser, MyApp.sharedPreferences.getString("APP_USER", ""));
        // its password is not the account name's local part
        assertFalse(MyApp.getApp().appUser.startsWith(MyApp.getApp().appPwd + "@"));
        list.findViewById(R.id.imgSeek).performClick();
        final ListView lv = (ListView) list.findViewById(R.id.lvDevice);
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == 1
                        && ((com.callatix.smasterFitment.data.DeviceInfoCache) lv.getAdapter().getItem(0)).getOnLine() == 1;
            }
        });
        System.out.println("设备列表:");
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            android.view.View row = lv.getAdapter().getView(i, null, lv);
            System.out.println("  " + text(row));
        }
    }

    private static String text(android.view.View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                b.append(text(g.getChildAt(i))).append(' ');
            }
        }
        return b.toString().trim();
    }
}

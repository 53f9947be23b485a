/*
 * Exercises the device list screen end to end under Robolectric through App's helpers: lights are
 * stored and started, the app is launched, and rows, toasts, popups, dialogs, stored records and
 * the light's own state answers are checked. Each test first stores lights and launches, then
 * waits with waitLogin before reading rows, and moves time with App.waitFor or idleFor on the main
 * looper. The private helpers build a fresh adapter view per position to read row text, and fetch
 * whatever popup window or dialog Robolectric recorded last, so each must be called right after
 * the click that opens it.
 */
package com.callatix.fishtank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callatix.smasterFitment.activity.ControlDeviceActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The device list: states and taps, LAN search, rename, delete, all on/off/mode.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * A second MAC, different from App.MAC, so renameAndDelete can store two lights (this one with
     * device id 2002) and tell their rows and records apart.
     */
    private static final String OTHER_MAC = "ACCF23000002";

    /**
     * JUnit runs this after every test, pass or fail, so App.stop is reached even when an
     * assertion throws.
     */
    @After
    public void tearDown() {
        App.stop();
    }

    @Test
    public void statesAndTaps() throws Exception {
        // The single row is offline here with Wi-Fi reported; starting the light afterwards does
        // not change the row until something makes the app connect again.
        final ListView lv = launchWithLightOff(true);
        App.startLight();
        // Tapping an offline row only starts connecting: the row shows the connecting text and no
        // activity is started, since getNextStartedActivity returns null.
        tap(lv);
        assertEquals(str(R.string.device_state_connecting), row(lv, 0, R.id.tvDeviceState));
        assertNull(shadowOf(MainActivity.getMainActivity()).getNextStartedActivity());
        waitOnline(lv);
        // Once the row is online the same tap opens ControlDeviceActivity; the earlier null check
        // drained nothing, so the next started intent is the one from this tap.
        tap(lv);
        Intent next = shadowOf(MainActivity.getMainActivity()).getNextStartedActivity();
        assertEquals(ControlDeviceActivity.class.getName(), next.getComponent().getClassName());
        // The "device" extra carries the row's DeviceInfoCache, checked here by its MAC.
        assertEquals(App.MAC, ((DeviceInfoCache) next.getSerializableExtra("device")).getMac());
    }

    @Test
    public void lanSearchNeedsWifiCountsAndReconnects() throws Exception {
        // Launched with no Wi-Fi reported, so the first search press must be refused.
        final ListView lv = launchWithLightOff(false);
        App.startLight();
        // Without Wi-Fi the search control only shows the please_connecte_wifi_scan toast, and the
        // row stays offline.
        App.list().findViewById(R.id.imgSeek).performClick();
        App.settle();
        assertEquals(str(R.string.please_connecte_wifi_scan), ShadowToast.getTextOfLatestToast());
        assertEquals(str(R.string.device_state_offline), row(lv, 0, R.id.tvDeviceState));

        App.host(true);
        App.list().findViewById(R.id.imgSeek).performClick();
        // Idling the main looper lets the search popup show before it is fetched as the latest
        // popup window.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView found = (TextView) pw.getContentView().findViewById(R.id.tvFindDeviceText);
        // The popup text is find_ing followed by the count of lights found, 0 at first.
        assertEquals(str(R.string.find_ing) + 0, found.getText().toString());
        waitOnline(lv);
        // One more second of looper time after the row is online lets the popup's count move to 1.
        idleFor(1000);
        App.settle();
        assertEquals(str(R.string.find_ing) + 1, found.getText().toString());
        // The found light is the one already listed, so the list still has one row rather than
        // two.
        assertEquals(1, lv.getAdapter().getCount());
        // After five more seconds of looper time the search popup is no longer showing.
        idleFor(5000);
        assertFalse(pw.isShowing());
    }

    @Test
    public void renameAndDelete() throws Exception {
        // Two stored lights; row 1 is expected to hold the second one, which the dialog's
        // prefilled name confirms.
        App.storeLight(App.MAC, App.DEVICE_ID, "灯一");
        App.storeLight(OTHER_MAC, 2002, "灯二");
        App.startLight();
        App.host(true);
        App.launch();
        // Rows are read only after login, as in launchWithLightOff.
        waitLogin();
        final ListView lv = (ListView) App.list().findViewById(R.id.lvDevice);

        // rename the second light: the dialog holds its name, an empty name is refused
        EditText name = rename(lv, 1);
        assertEquals("灯二", name.getText().toString());
        // Confirming an empty name shows name_not_null and leaves the stored record unchanged.
        name.setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAreaConfirm).performClick();
        assertEquals(str(R.string.name_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals("灯二", stored(OTHER_MAC).getName());
        // rename opens a new dialog each time, so the field set here is the one the next confirm
        // reads.
        rename(lv, 1).setText("客厅鱼缸");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAreaConfirm).performClick();
        // A valid name reaches both the database record and the row text.
        assertEquals("客厅鱼缸", stored(OTHER_MAC).getName());
        assertEquals("客厅鱼缸", row(lv, 1, R.id.tvDeviceName));

        // delete the first light: gone from the agent, the database and the list
        XDevice x = ((DeviceInfoCache) lv.getAdapter().getItem(0)).getXDevice();
        // Before the delete the agent still knows the light, so sendPipeData returns 0; after it,
        // the same call returns -1.
        assertEquals(0, XlinkAgent.getInstance().sendPipeData(x, BaseVolume.QueryDeviceState));
        // Delete goes through the row's long-press popup and then a confirm dialog; both clicks
        // are needed.
        longPress(lv, 0).findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAreaConfirm).performClick();
        assertEquals(-1, XlinkAgent.getInstance().sendPipeData(x, BaseVolume.QueryDeviceState));
        assertNull(stored(App.MAC));
        // Only the second light remains, now at position 0.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(OTHER_MAC, ((DeviceInfoCache) lv.getAdapter().getItem(0)).getMac());
    }

    @Test
    public void allOnOffAndModeReachOnlyOnlineLights() throws Exception {
        // The list shows the light offline while the light itself is running again after the next
        // line.
        final ListView lv = launchWithLightOff(true);
        App.startLight();
        // the light is up again but still offline in the list: all off must not reach it
        App.list().findViewById(R.id.tvAllClose).performClick();
        App.settle();
        // Offset 4 of the light's state answer still reads "01", so all-off skipped the offline
        // row.
        assertEquals("01", state(4));
        tap(lv);
        waitOnline(lv);
        App.list().findViewById(R.id.tvAllClose).performClick();
        // Once the row is online, all-off and all-on change offset 4 to "00" and back to "01".
        waitState(4, "00");
        App.list().findViewById(R.id.tvAllOpen).performClick();
        waitState(4, "01");
        // buttons and modes pair by index: tvModeTwo expects "02", tvModeThree "04", tvModeFour
        // "03", tvModeOne "01", all read at offset 6.
        int[] buttons = {R.id.tvModeTwo, R.id.tvModeThree, R.id.tvModeFour, R.id.tvModeOne};
        String[] modes = {"02", "04", "03", "01"};
        for (int i = 0; i < buttons.length; i++) {
            App.list().findViewById(R.id.tvAllMode).performClick();
            PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            pw.getContentView().findViewById(buttons[i]).performClick();
            // Each mode pick dismisses the mode popup before the light's answer is awaited.
            assertFalse(pw.isShowing());
            waitState(6, modes[i]);
        }
    }

    /** One stored light (the stand-in's MAC) while the light is off: connecting, then offline. */
    private ListView launchWithLightOff(boolean wifi) throws Exception {
        App.storeLight(App.MAC, App.DEVICE_ID, "鱼缸灯");
        // The light is started and closed at once, so it is down when the app launches and tries
        // to connect.
        App.startLight().close();
        App.host(wifi);
        App.launch();
        ListView lv = (ListView) App.list().findViewById(R.id.lvDevice);
        // Rows are read only after login; before it the row text may not be set yet.
        waitLogin();
        assertEquals("鱼缸灯", row(lv, 0, R.id.tvDeviceName));
        assertEquals(str(R.string.device_state_connecting), row(lv, 0, R.id.tvDeviceState));
        // Looper time is moved 100 ms past XlinkAgent.CONNECT_TIMEOUT so the pending connect gives
        // up and the row turns offline.
        idleFor(XlinkAgent.CONNECT_TIMEOUT + 100);
        assertEquals(str(R.string.device_state_offline), row(lv, 0, R.id.tvDeviceState));
        return lv;
    }


    /**
     * Opens its own DeviceInfoDao, fetches by MAC and closes the database before returning;
     * renameAndDelete expects null once the MAC is deleted.
     */
    private static DeviceInfoCache stored(String mac) {
        DeviceInfoDao dao = new DeviceInfoDao(RuntimeEnvironment.getApplication());
        DeviceInfoCache device = dao.featchDeviceByID(mac);
        dao.closeDb();
        return device;
    }

    /**
     * Hands App.waitFor a condition that holds once MyApp.getApp().isAPP_IS_LINE() returns true.
     */
    private static void waitLogin() {
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MyApp.getApp().isAPP_IS_LINE();
            }
        });
    }

    /**
     * Only row 0 is checked; the condition is met when its state text equals device_state_online.
     */
    private static void waitOnline(final ListView lv) {
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(lv, 0, R.id.tvDeviceState).equals(str(R.string.device_state_online));
            }
        });
    }

    /** Waits until the light's state answer holds value at offset (4 on/off, 6 mode). */
    private static void waitState(final int offset, final String value) {
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return state(offset).equals(value);
            }
        });
    }

    /**
     * Returns the two hex characters at offset in App.light's answer to QueryDeviceState; offset 4
     * yields characters 4 and 5.
     */
    private static String state(int offset) {
        return App.light.answer(BaseVolume.QueryDeviceState).substring(offset, offset + 2);
    }

    /**
     * Always clicks row 0, with a freshly built row view and id 0, so the list's item click
     * listener handles it as a normal tap.
     */
    private static void tap(ListView lv) {
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
    }

    /**
     * Calls the long-click listener directly instead of simulating a touch, then returns the
     * content of the row menu popup it opened (tvReName, tvDelete, tvShare).
     */
    private static View longPress(ListView lv, int position) {
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(position, null, lv), position, position);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Opens the rename dialog through the row menu and returns its etAreaValue field; the caller
     * sets text and presses btnAreaConfirm.
     */
    private static EditText rename(ListView lv, int position) {
        longPress(lv, position).findViewById(R.id.tvReName).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (EditText) dialog.findViewById(R.id.etAreaValue);
    }

    /**
     * Builds a new view with a null convertView each time, so the text reflects the adapter's
     * current data, not a view built earlier.
     */
    private static String row(ListView lv, int position, int id) {
        View v = lv.getAdapter().getView(position, null, lv);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Advances the main looper's clock by ms, running every task posted to fire within that time.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

/*
 * Drives MainActivity's side menu and the screens it hosts, checking which child activity's decor
 * view fills the container, which entry is highlighted, and how Back and the exit dialog act. The
 * menu's entries are clicked through the ListView at android.R.id.list, and each hosted screen is
 * looked up by name in main.mactivityManager. The Back test first waits for a connected light, so
 * the agent's forgetting it after exit can be shown through sendPipeData going from 0 to -1.
 */
package com.callatix.fishtank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callatix.smasterFitment.coordinatormenudemo.MainActivity;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.utl.BaseVolume;
import com.qiantao.coordinatormenu.CoordinatorMenu;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The side menu (entries, highlight, top-left control, Back) and the Help and About screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @After
    public void tearDown() {
        App.stop();
    }

    @Test
    public void menuEntriesSwitchScreenAndHighlight() {
        // Wi-Fi is reported before launch, as in the other tests.
        App.host(true);
        MainActivity main = App.launch();
        CoordinatorMenu menu = (CoordinatorMenu) main.findViewById(R.id.menu);
        ListView entries = (ListView) main.findViewById(android.R.id.list);
        View topLeft = App.list().findViewById(R.id.imgbtn_top_left);
        assertFalse(menu.isOpened());
        topLeft.performClick();
        assertTrue(menu.isOpened());
        // Indexed by menu position: 0 is the device list, 3 is SomThingInfoActivity.
        String[] screens = {"DeviceListActivity", "AKeyConfigActivity", "HelperInfoActivity", "SomThingInfoActivity"};
        // Visits positions 3, 2, 1, 0, so each click changes the screen and the loop ends back on
        // the device list.
        for (int pos : new int[] {3, 2, 1, 0}) {
            entries.performItemClick(entries.getAdapter().getView(pos, null, entries), pos, pos);
            assertFalse(menu.isOpened());
            View shown = ((LinearLayout) main.findViewById(R.id.container)).getChildAt(0);
            // The container's first child must be the very decor view of the child activity named
            // for that position.
            assertSame(main.mactivityManager.getActivity(screens[pos]).getWindow().getDecorView(), shown);
            // Exactly the picked entry uses select_function_text; the other three are black.
            for (int i = 0; i < 4; i++) {
                TextView name = (TextView) entries.getAdapter().getView(i, null, entries).findViewById(R.id.tvItem);
                assertEquals(main.getResources().getColor(i == pos ? R.color.select_function_text : R.color.black),
                        name.getCurrentTextColor());
            }
            // Only the screen at position 3 has tvVersion; its text must contain "1.0".
            if (pos == 3) {
                String version = ((TextView) shown.findViewById(R.id.tvVersion)).getText().toString();
                assertTrue(version, version.contains("1.0"));
            }
            // each screen's own top-left control opens the menu again
            shown.findViewById(pos >= 2 ? R.id.img_left : R.id.imgbtn_top_left).performClick();
            assertTrue(menu.isOpened());
        }
        // The loop ends on the list screen with the menu open, so its top-left control now closes
        // it.
        topLeft.performClick();
        assertFalse(menu.isOpened());
    }

    @Test
    public void backClosesMenuThenExitStopsAgent() throws Exception {
        App.startLight();
        App.host(true);
        XDevice light = App.storeLight(App.MAC, App.DEVICE_ID, "light");
        MainActivity main = App.launch();
        final ListView lv = (ListView) App.list().findViewById(R.id.lvDevice);
        // Waits for the row to be online, so the agent holds a connected light before exit.
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((DeviceInfoCache) lv.getAdapter().getItem(0)).getOnLine() == 1;
            }
        });
        CoordinatorMenu menu = (CoordinatorMenu) main.findViewById(R.id.menu);
        App.list().findViewById(R.id.imgbtn_top_left).performClick();
        assertTrue(menu.isOpened());
        // The first Back only closes the open menu; no exit dialog appears yet.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(menu.isOpened());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The second Back, with the menu closed, shows the exit dialog with exit_content.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit_content), shadowOf(dialog).getMessage().toString());
        // releasing Back leaves the dialog waiting for an answer
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        // The agent still answers for the light (0) while the dialog is open.
        assertEquals(0, XlinkAgent.getInstance().sendPipeData(light, BaseVolume.QueryDeviceState));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's work run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        // the agent was stopped: it forgot the light
        assertEquals(-1, XlinkAgent.getInstance().sendPipeData(light, BaseVolume.QueryDeviceState));
    }
}

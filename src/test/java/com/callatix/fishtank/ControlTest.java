/*
 * Robolectric tests of the control screen's four pages against the test light on loopback. open()
 * launches the app, waits for login and for the LAN search to list the light online, then builds
 * ControlDeviceActivity from the intent that the tap starts. Each test first sets the light's
 * state with light.answer, then drives the page. It checks results by re-querying the light with
 * state() and by polling views through App.waitFor, since answers arrive on socket threads. The
 * fields light and control are set per test and are read by every helper.
 */
package com.callatix.fishtank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callatix.light.Light;
import com.callatix.smasterFitment.activity.ControlDeviceActivity;
import com.callatix.smasterFitment.data.CreateControlDevice;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.utl.BaseVolume;

import example.MyApp;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The control screen and its four pages, opened by tapping the online light in the list;
 * every check reads the light stand-in's state or the screen after its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

    private Light light;
    private ControlDeviceActivity control;

    @After
    public void tearDown() {
        App.stop();
    }

    /** Starts the app, finds the light by LAN search and taps it in the list. */
    private void open() {
        App.host(true);
        App.launch();
        // Waits for the account login to finish before starting the search.
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MyApp.getApp().isAPP_IS_LINE();
            }
        });
        // imgSeek starts the LAN search that adds the light to the list.
        App.list().findViewById(R.id.imgSeek).performClick();
        final ListView lv = (ListView) App.list().findViewById(R.id.lvDevice);
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // There must be exactly one row, and it must be online (getOnLine() == 1) before
                // it can be tapped.
                return lv.getAdapter().getCount() == 1 && ((DeviceInfoCache) lv.getAdapter().getItem(0)).getOnLine() == 1;
            }
        });
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        // The tap only records the started intent; the activity is built from that intent by hand,
        // so it opens with the same extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ControlDeviceActivity.class.getName(), intent.getComponent().getClassName());
        control = Robolectric.buildActivity(ControlDeviceActivity.class, intent).setup().get();
    }

    /**
     * The current page is the first child of the container, as on the main screen.
     */
    private View page() {
        return ((ViewGroup) control.findViewById(R.id.container)).getChildAt(0);
    }

    /**
     * Each working mode has its own mark view, and a mark becomes visible once the light's answer
     * for that mode is shown.
     */
    private void waitMark(final int markId) {
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return control.findViewById(markId).getVisibility() == View.VISIBLE;
            }
        });
    }

    private String state(String query) {
        // Drops the first four characters of the answer; the substring indices in the tests count
        // from there.
        return light.answer(query).substring(4);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(ListView lv, int i) {
        // A null convertView makes the adapter build a fresh row, so the row reflects the current
        // data rather than a stale view.
        return lv.getAdapter().getView(i, null, lv);
    }

    private void typeInDialog(String value) {
        // Uses the most recent dialog, so it must be called right after the click that opens the
        // value dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAreaValue)).setText(value);
        dialog.findViewById(R.id.btnAreaConfirm).performClick();
    }

    @Test
    public void controlScreenQueriesStateSwitchesTabsAndSetsTheClock() throws Exception {
        light = App.startLight();
        // The light gets these channels before open, so the state query on open reads them back;
        // 30 is expected in the night-blue field.
        light.answer(CreateControlDevice.ControlLightColor(10, 20, 30));
        open();
        // state query on open: the light is on in manual mode with its channels on the page
        waitMark(R.id.imgLeftWorkingOne);
        assertTrue(text(page(), R.id.tvMNightBlue).endsWith("30"));
        // time query on the title: the light's answer comes back to the pages
        control.findViewById(R.id.tvControlName).performClick();
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                    // The matching broadcast is the LAN answer whose data starts with "cc13", the
                    // reply to the time query.
                    if ("BROADCAST_RECVPIPE_LAN_GOOD".equals(i.getAction()) && i.getStringExtra("RESULT_DATA").startsWith("cc13")) {
                        return true;
                    }
                }
                return false;
            }
        });
        // tabs (the other three pages' tests open theirs): away and back to the manual page
        control.findViewById(R.id.rlFour).performClick();
        // Each page is identified by a view that only it contains.
        assertTrue(page().findViewById(R.id.rlModeOne) != null);
        control.findViewById(R.id.rlOne).performClick();
        assertTrue(page().findViewById(R.id.imgOpenClose) != null);
        // time correction: the light's clock is set and its answer gives the tip
        control.findViewById(R.id.tvTimeCorrect).performClick();
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return control.getString(R.string.time_check_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        Time now = new Time();
        now.setToNow();
        // Characters 12–14 of the clock answer hold the year minus 2000, in hex.
        assertEquals(now.year - 2000, Integer.parseInt(state("aa03").substring(12, 14), 16));
        // a stray chunk before a frame, on the LAN and on the cloud pipe: the frame still counts
        String[] pipes = {BaseVolume.BROADCAST_RECVPIPE_LAN, BaseVolume.BROADCAST_RECVPIPE};
        String[] modes = {"04", "03"};
        int[] marks = {R.id.imgLeftWorkingThree, R.id.imgLeftWorkingFour};
        // Each broadcast prefixes "0a" to a real frame. The LAN pipe carries mode 04, which should
        // mark three, and the cloud pipe carries mode 03, which should mark four.
        for (int i = 0; i < 2; i++) {
            control.sendBroadcast(new Intent(pipes[i]).putExtra("RESULT_XDEVICE", ControlDeviceActivity.nowDevice.getXDevice())
                    .putExtra("RESULT_DATA", "0a" + light.answer(CreateControlDevice.ControlLightWorkMode(modes[i]))));
            waitMark(marks[i]);
        }
    }

    @Test
    public void manualPageSwitchesTheLightAndSendsTheChannels() throws Exception {
        light = App.startLight();
        light.answer(CreateControlDevice.ControlLightWorkMode("02"));
        open();
        waitMark(R.id.imgLeftWorkingTwo);
        final View page = page();
        final SeekBar white = (SeekBar) page.findViewById(R.id.seekBarWhite);
        // In mode 02 the white bar stays disabled until manual mode is entered.
        assertFalse(white.isEnabled());
        // enter manual mode: the light's answer marks it and the state query fills the page
        page.findViewById(R.id.tvRunManual).performClick();
        waitMark(R.id.imgLeftWorkingOne);
        // Characters 2–4 of this state hold the mode, and 01 is manual.
        assertEquals("01", state("aa0b").substring(2, 4));
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return white.isEnabled();
            }
        });
        // a drag of the white bar, then a + step of the blue one
        white.setProgress(100);
        // setProgress does not call onStopTrackingTouch, so the test calls it by hand, as the end
        // of a drag would.
        shadowOf(white).getOnSeekBarChangeListener().onStopTrackingTouch(white);
        page.findViewById(R.id.imgBlueJia).performClick();
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Expected fields: on = 01, mode = 01, white = 0x64 = 100, then 01 for blue after
                // one + step.
                return state("aa0b").startsWith("0101640100")
                        && text(page, R.id.tvMBlue).endsWith("1");
            }
        });
        assertTrue(text(page, R.id.tvMWhite).endsWith("100"));
        // off, then on again: the light switches and its answer sets the control
        for (final boolean on : new boolean[] {false, true}) {
            page.findViewById(R.id.imgOpenClose).performClick();
            App.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The button's tag holds the on state as a Boolean, so equals(on) compares it
                    // after autoboxing.
                    return page.findViewById(R.id.imgOpenClose).getTag().equals(on);
                }
            });
            // Characters 0–2 of this state hold on (01) or off (00).
            assertEquals(on ? "01" : "00", state("aa0b").substring(0, 2));
        }
    }

    @Test
    public void autoPageEditsOneHourOfTheTable() throws Exception {
        light = App.startLight();
        // 24 hours of "0a0b0c" give 144 hex characters, 6 per hour; 0x0c = 12 is the night-blue
        // value that row 23 must show.
        String table = "";
        for (int i = 0; i < 24; i++) {
            table += "0a0b0c";
        }
        light.answer("aa08" + table);
        open();
        waitMark(R.id.imgLeftWorkingOne);
        // the tab's query fills the 24 rows from the light's table
        control.findViewById(R.id.rlTwo).performClick();
        final ListView lv = (ListView) page().findViewById(R.id.lvAutoTimer);
        assertEquals(24, lv.getAdapter().getCount());
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(row(lv, 23), R.id.tvNightBlue).equals("12");
            }
        });
        page().findViewById(R.id.tvAuto).performClick();
        waitMark(R.id.imgLeftWorkingTwo);
        assertEquals("02", state("aa0b").substring(2, 4));
        Time now = new Time();
        now.setToNow();
        final int hour = now.hour;
        // Only the current hour's row is marked as working.
        assertEquals(View.VISIBLE, row(lv, hour).findViewById(R.id.imgWorking).getVisibility());
        assertEquals(View.GONE, row(lv, (hour + 1) % 24).findViewById(R.id.imgWorking).getVisibility());
        // blue of this hour through the dialog: the light's table changes for this hour only
        row(lv, hour).findViewById(R.id.tvBlue).performClick();
        typeInDialog("200");
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(row(lv, hour), R.id.tvBlue).equals("200");
            }
        });
        // Hour h occupies characters 6h to 6h + 6. Typing 200 (0xc8) replaces the middle byte, so
        // for hour 5 characters 30–36 become "0ac80c" and every other hour stays the same.
        assertEquals(table.substring(0, hour * 6) + "0ac80c" + table.substring(hour * 6 + 6), state("aa0c").substring(0, 144));
    }

    @Test
    public void timerPageEnablesSetsTimeAndChannelsOfATimer() throws Exception {
        light = App.startLight();
        // Sets timer 0 to 07:30 with channels 1, 2 and 3 and flag 01. It must come back unchanged
        // as "0001071e010203" (0x1e = 30).
        light.answer(CreateControlDevice.ControlLightFiveTimer(0, 7, 30, 1, 2, 3, "01"));
        open();
        waitMark(R.id.imgLeftWorkingOne);
        // the tab's query fills the five rows from the light's timers
        control.findViewById(R.id.rlThree).performClick();
        final ListView lv = (ListView) page().findViewById(R.id.lvTimer);
        assertEquals(5, lv.getAdapter().getCount());
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(row(lv, 0), R.id.tvTime).equals("07:30");
            }
        });
        page().findViewById(R.id.tvTimer).performClick();
        waitMark(R.id.imgLeftWorkingThree);
        // The timer mode is 04.
        assertEquals("04", state("aa0b").substring(2, 4));
        // timer 2 (id 1): enable, start time 02:01 from the popup, white 100 from the dialog, disable
        row(lv, 1).findViewById(R.id.imgLeft).performClick();
        // Record fields, as waitTimer reads them: id, an enable flag (01 = on, 02 = off), hour,
        // minute, white, and the remaining bytes. All are hex.
        waitTimer("01010000000000");
        row(lv, 1).findViewById(R.id.llStartTime).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View time = pop.getContentView();
        // Two clicks on the hour picker and one on the minute picker are expected to move 00:00 to
        // 02:01, as the next record checks.
        time.findViewById(R.id.hour_pv).performClick();
        time.findViewById(R.id.hour_pv).performClick();
        time.findViewById(R.id.minute_pv).performClick();
        time.findViewById(R.id.tvConfirm).performClick();
        waitTimer("01010201000000");
        row(lv, 1).findViewById(R.id.tvWhite).performClick();
        typeInDialog("100");
        waitTimer("01010201640000");
        row(lv, 1).findViewById(R.id.imgLeft).performClick();
        waitTimer("01020201640000");
        // Timer 0 is still the record set before open, so the edits reached timer 1 only.
        assertEquals("0001071e010203", state("aa05").substring(0, 14));
    }

    /** Waits until the light holds the record for timer id 1 and the page shows its answer. */
    private void waitTimer(final String record) {
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View row = row((ListView) page().findViewById(R.id.lvTimer), 1);
                // Timer id 1 is the second 7-byte record, at characters 14–28. Both the light and
                // the row's time and white text must agree with it.
                return state("aa05").substring(14, 28).equals(record)
                        && text(row, R.id.tvTime).equals(record.substring(4, 6) + ":" + record.substring(6, 8))
                        && text(row, R.id.tvWhite).equals("" + Integer.parseInt(record.substring(8, 10), 16));
            }
        });
    }

    @Test
    public void modePageChoosesAPreset() throws Exception {
        light = App.startLight();
        open();
        waitMark(R.id.imgLeftWorkingOne);
        control.findViewById(R.id.rlFour).performClick();
        final View page = page();
        // not yet in preset mode: a tip, nothing sent
        page.findViewById(R.id.rlModeThree).performClick();
        // A preset tapped outside mode 03 only shows a tip.
        assertEquals(control.getString(R.string.please_set_mode), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.tvMode).performClick();
        waitMark(R.id.imgLeftWorkingFour);
        assertEquals("03", state("aa0b").substring(2, 4));
        page.findViewById(R.id.rlModeThree).performClick();
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ImageView img = (ImageView) page.findViewById(R.id.imgModeThree);
                // The row counts as chosen when its image was created from radio_sel.
                return shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.radio_sel;
            }
        });
        // Characters 2–6 hold the mode 03 followed by the preset 02 sent for the third preset row.
        assertEquals("0302", state("aa0b").substring(2, 6));
    }
}

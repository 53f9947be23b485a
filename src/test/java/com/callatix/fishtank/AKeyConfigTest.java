/*
 * Robolectric tests of the one-key Wi-Fi screen. They read the app's AirKiss datagrams on a fixed
 * loopback port. They also count its LAN scans on a second socket, which the xlink.port property
 * points the app at. The tests drive the UI through App's helpers. drain and scans interleave real
 * socket reads with runs of the main looper, so the sends and the UI-thread work behind them keep
 * moving while the test waits. The sockets are bound before the app starts and are closed with
 * App.stop after each test.
 */
package com.callatix.fishtank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callatix.smasterFitment.coordinatormenudemo.MainActivity;
import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.callatix.smasterFitment.view.AreaAddWindowHint;
import com.example.airkissdemo_android.JMAirKissEncoder;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The one-key Wi-Fi screen, its AirKiss datagrams on 127.0.0.1:10000 and its LAN scans. */
@RunWith(RobolectricTestRunner.class)
public class AKeyConfigTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DatagramSocket airkiss;
    private DatagramSocket watcher;

    @Before
    public void setUp() throws Exception {
        // The app sends to this fixed address, so the socket must already be bound before submit;
        // otherwise those datagrams are lost. Binding fails if another process holds the port.
        airkiss = new DatagramSocket(new InetSocketAddress("127.0.0.1", 10000));
        // Port 0 lets the system choose a port. Only when xlink.port is set to it do scans come
        // here instead of to the light.
        watcher = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() {
        airkiss.close();
        watcher.close();
        // Closes the light and stops the XlinkAgent singleton, so the next test starts from a
        // stopped agent.
        App.stop();
    }

    @Test
    public void passwordWindowSendsAirKissStoresFoundLightAndCancelStopsBoth() throws Exception {
        App.startLight();
        App.host(true);
        final MainActivity main = App.launch();
        ListView menu = (ListView) main.findViewById(android.R.id.list);
        // Menu position 1 is expected to open the config screen; the next lines check that its
        // decor view is the one shown in the container.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        View ak = main.mactivityManager.getActivity("AKeyConfigActivity").getWindow().getDecorView();
        assertSame(ak, shown(main));
        // App.host reports the SSID with quotes; the screen shows it without them.
        assertEquals("FishRoom", text(ak.findViewById(R.id.tvSSID)));
        EditText pwd = (EditText) ak.findViewById(R.id.etPwd);
        // Each click toggles the password field between plain and hidden text.
        ak.findViewById(R.id.imgShowPwd).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        ak.findViewById(R.id.imgShowPwd).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        pwd.setText("secret12");
        ak.findViewById(R.id.submit).performClick();
        // the AirKiss lengths arrive as datagrams of '0's, led by the guide field 1, 2, 3, 4
        airkiss.setSoTimeout(2000);
        DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
        for (int i = 1; i <= 4; i++) {
            airkiss.receive(p);
            // The datagram length carries the encoder value, so the first four datagrams must be
            // 1, 2, 3 and 4 bytes long.
            assertTrue(p.getLength() == i && p.getData()[0] == '0');
        }
        // the first scan finds the light: stored and announced to the list
        final ListView lv = (ListView) App.list().findViewById(R.id.lvDevice);
        // waitFor keeps idling the main looper for up to 5 s while the scan answer arrives on a
        // socket thread.
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == 1;
            }
        });
        DeviceInfoDao dao = new DeviceInfoDao(app);
        assertTrue(dao.isDeviceExist(App.MAC));
        dao.closeDb();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View pv = popup.getContentView();
        // One second of looper time takes the countdown from 60 s to 59 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(popup.isShowing() && text(pv.findViewById(R.id.tvTime)).endsWith("59s)"));
        // The text is the find_devices string followed by the count, which is 1 here.
        assertTrue(text(pv.findViewById(R.id.tvFindDeviceText)).endsWith(app.getString(R.string.find_devices) + 1));

        // cancel: no AirKiss datagram and no scan afterwards
        pv.findViewById(R.id.tvCancel).performClick();
        assertFalse(popup.isShowing());
        // From here on, any scan goes to the watcher and is counted, and the light no longer
        // answers.
        System.setProperty("xlink.port", "" + watcher.getLocalPort());
        Thread.sleep(100);
        // The first drain discards datagrams already in flight, stopping at a 50 ms gap or after
        // 300 ms. The second must then see none for a full 300 ms.
        drain(airkiss, 50, 300);
        assertEquals(0, drain(airkiss, 300, 300));
        // Five seconds of looper time covers at least two 2 s scan intervals, so a timer that was
        // still running would show up as a scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(100);
        assertEquals(0, scans());

        // leaving the screen while a window runs ends it: no popup, AirKiss or scan afterwards
        ak.findViewById(R.id.submit).performClick();
        // Idling runs the posted work that shows the popup again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShowing());
        main.mactivityManager.destroyActivity("AKeyConfigActivity", true);
        assertFalse(popup.isShowing());
        Thread.sleep(100);
        drain(airkiss, 50, 300);
        assertEquals(0, drain(airkiss, 300, 300));
        // The result is ignored; this call only empties the watcher of the scans sent while this
        // window ran.
        scans();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(100);
        assertEquals(0, scans());
    }

    @Test
    public void noWifiTipEmptyPasswordAsksThenTwoRoundsAndFinishReturnsToList() throws Exception {
        App.host(true);
        // The property is set before launch and no light is started, so scans go to the watcher
        // and nothing answers them.
        System.setProperty("xlink.port", "" + watcher.getLocalPort());
        MainActivity main = App.launch();
        main.switchActivity(2);
        View ak = main.mactivityManager.getActivity("AKeyConfigActivity").getWindow().getDecorView();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // The active network is saved first so it can be restored after the no-Wi-Fi tip.
        shadowOf(cm).setActiveNetworkInfo(null);
        ak.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.please_connecte_wifi_config), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(wifi);
        ak.findViewById(R.id.submit).performClick();
        AreaAddWindowHint hint = (AreaAddWindowHint) ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        // With an empty password, the dialog asks first and no popup exists until the user
        // confirms.
        assertNull(shadowOf(app).getLatestPopupWindow());
        assertEquals(app.getString(R.string.password_null), text(hint.findViewById(R.id.tvAreaMessage)));
        hint.findViewById(R.id.btnAreaConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // two AirKiss rounds while the window lasts, then no third
        int round = new JMAirKissEncoder().CreateAirKissEncorderWithSSID("FishRoom", "").size();
        // The call waits for a 600 ms gap, up to 20 s in total. It must count exactly 2 × 390 =
        // 780 datagrams, with no third round.
        assertEquals(2 * round, drain(airkiss, 600, 20000));
        // a scan every 2 s: at 60, 58 and 56 s left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        Thread.sleep(100);
        assertEquals(3, scans());

        popup.getContentView().findViewById(R.id.tvFinish).performClick();
        assertFalse(popup.isShowing());
        // Finish puts the device list back as the view shown in the container.
        assertSame(App.list().getWindow().getDecorView(), shown(main));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(100);
        assertEquals(0, scans());
    }

    /** Datagrams read until none came for quietMs (at most maxMs); the main looper runs in gaps. */
    private static int drain(DatagramSocket s, int quietMs, int maxMs) throws Exception {
        // The 20 ms timeout wakes the loop often enough to keep the main looper running between
        // datagrams.
        s.setSoTimeout(20);
        int n = 0;
        long quietSince = System.currentTimeMillis();
        long end = quietSince + maxMs;
        // The loop ends after quietMs pass with no datagram or once maxMs have passed in total.
        // For example, drain(s, 50, 300) stops 50 ms after the last datagram, or at 300 ms at the
        // latest.
        while (System.currentTimeMillis() - quietSince < quietMs && System.currentTimeMillis() < end) {
            try {
                s.receive(new DatagramPacket(new byte[1024], 1024));
                n++;
                // Each datagram restarts the quiet period.
                quietSince = System.currentTimeMillis();
            } catch (SocketTimeoutException e) {
                // Idling in the gaps lets UI-thread work that leads to further sends go on while
                // the test waits.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return n;
    }

    /** SCAN datagrams the app sent to the watcher since the last call. */
    private int scans() throws Exception {
        // Reading stops at the first 20 ms gap. The packet buffer is reused, which is safe because
        // only getLength bytes are read each time.
        watcher.setSoTimeout(20);
        int n = 0;
        DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
        try {
            while (true) {
                watcher.receive(p);
                // Other datagrams from the app are read and dropped, so they do not count as
                // scans.
                n += new String(p.getData(), 0, p.getLength(), "UTF-8").startsWith("SCAN ") ? 1 : 0;
            }
        } catch (SocketTimeoutException e) {
            return n;
        }
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static View shown(MainActivity main) {
        // The screen currently shown is the first child of the container.
        return ((ViewGroup) main.findViewById(R.id.container)).getChildAt(0);
    }
}

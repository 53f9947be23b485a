/*
 * Covers adding a light by QR code and reading back the shared code, without a real camera: ZXing
 * encodes text into a BitMatrix, frame paints it into a white NV21 preview frame, and scan feeds
 * that frame to CaptureActivity's camera preview callback. CaptureActivity's result intent is then
 * handed back to MainActivity with receiveResult, which is where the device list acts on it. The
 * share test samples ShareDeviceActivity's shown bitmap back into a 400 x 400 matrix and scans
 * that, so the code shown and the code accepted are checked against each other.
 */
package com.callatix.fishtank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callatix.smasterFitment.activity.CaptureActivity;
import com.callatix.smasterFitment.activity.ShareDeviceActivity;
import com.callatix.smasterFitment.coordinatormenudemo.MainActivity;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import example.MyApp;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Add by QR code and share: the camera's frames reach CaptureActivity, its result
 * reaches the device list through MainActivity; ShareDeviceActivity's code is read back by the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class QrTest {

    /**
     * The light's code: the prefix, App.MAC and App.DEVICE_ID joined by underscores; scanning it
     * stores a device with App.DEVICE_ID.
     */
    private static final String CODE = "gicisky_" + App.MAC + "_" + App.DEVICE_ID;

    @After
    public void tearDown() {
        App.stop();
    }

    @Test
    public void scanAddsTheLightAndRefusesOtherText() throws Exception {
        App.startLight();
        MainActivity main = launch();
        final ListView lv = (ListView) App.list().findViewById(R.id.lvDevice);

        // other text: the tip, nothing added
        Intent result = scan(main, frame(new QRCodeWriter().encode("hello_world_1", BarcodeFormat.QR_CODE, 400, 400)));
        assertEquals("hello_world_1", result.getStringExtra("result"));
        assertEquals(str(R.string.jiexi_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, lv.getAdapter().getCount());

        // back: no data, nothing changes
        App.list().findViewById(R.id.tvTwoScan).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Built from the started intent so CaptureActivity sees the same extras the app passed.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        capture.onBackPressed();
        assertTrue(capture.isFinishing());
        assertNull(shadowOf(capture).getResultIntent());
        // Main receives CaptureActivity's own result code and null data, and the list stays empty.
        shadowOf(main).receiveResult(intent, shadowOf(capture).getResultCode(), null);
        assertEquals(0, lv.getAdapter().getCount());

        // the light's code: stored, listed and connected
        result = scan(main, frame(new QRCodeWriter().encode(CODE, BarcodeFormat.QR_CODE, 400, 400)));
        assertEquals(CODE, result.getStringExtra("result"));
        DeviceInfoDao dao = new DeviceInfoDao(RuntimeEnvironment.getApplication());
        DeviceInfoCache stored = dao.featchDeviceByID(App.MAC);
        dao.closeDb();
        assertEquals(App.DEVICE_ID, stored.getXDevice().getDeviceId());
        assertEquals(1, lv.getAdapter().getCount());
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((DeviceInfoCache) lv.getAdapter().getItem(0)).getOnLine() == 1;
            }
        });
    }

    @Test
    public void shareShowsTheCodeTheScanReads() throws Exception {
        // The light is stored before launch so row 0 exists to long-press.
        App.storeLight(App.MAC, App.DEVICE_ID, "鱼缸灯");
        App.startLight();
        MainActivity main = launch();
        ListView lv = (ListView) App.list().findViewById(R.id.lvDevice);
        // Long-clicks row 0 through its listener; tvShare in the popup then starts
        // ShareDeviceActivity with the row's data.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tvShare).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ShareDeviceActivity share = Robolectric.buildActivity(ShareDeviceActivity.class, intent).setup().get();
        assertEquals("鱼缸灯", ((TextView) share.findViewById(R.id.tvShareName)).getText().toString());

        // the camera looking at the shown code (scaled to 400 x 400) reads the light; it is known already
        Bitmap b = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.imgShareCode)).getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        BitMatrix shown = new BitMatrix(400);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // Nearest-pixel scaling to 400 x 400: source row y*height/400 and column
                // x*width/400, so for a 200 x 200 bitmap (399, 399) reads pixel (199, 199). Only
                // pure black pixels set a bit.
                if (pixels[y * b.getHeight() / 400 * b.getWidth() + x * b.getWidth() / 400] == Color.BLACK) {
                    shown.set(x, y);
                }
            }
        }
        Intent result = scan(main, frame(shown));
        assertEquals(CODE, result.getStringExtra("result"));
        // The light is already stored, so the scan gives the device_have toast and the list keeps
        // one row.
        assertEquals(str(R.string.device_have), ShadowToast.getTextOfLatestToast());
        assertEquals(1, lv.getAdapter().getCount());

        share.findViewById(R.id.tvShareBack).performClick();
        assertTrue(share.isFinishing());
    }

    /**
     * Reports Wi-Fi, launches, and waits until MyApp.getApp().isAPP_IS_LINE() is true before
     * returning.
     */
    private static MainActivity launch() {
        App.host(true);
        MainActivity main = App.launch();
        App.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MyApp.getApp().isAPP_IS_LINE();
            }
        });
        return main;
    }

    /** tvTwoScan, CaptureActivity gets the frame and finishes with its result, handed back to MainActivity. */
    private static Intent scan(MainActivity main, byte[] frame) {
        // CAMERA is granted each time before the scan control is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        App.list().findViewById(R.id.tvTwoScan).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // CaptureActivity's private camera field is read by reflection so its shadow can deliver
        // the preview frame.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame);
        // One frame is enough: decoding it finishes CaptureActivity with RESULT_OK.
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        // Hands the result intent back to main as a finished CaptureActivity would, so main's
        // result handling runs.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, result);
        return result;
    }

    /** A 640 x 480 NV21 preview frame, white, with the 400 x 400 code at left 120, top 40. */
    private static byte[] frame(BitMatrix m) {
        // NV21 size: 640*480 luma bytes plus half as many chroma bytes, 307200 + 153600 = 460800.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, 0, 640 * 480, (byte) 255);
        // Chroma 128 means no colour, so the frame is plain grey levels.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                if (m.get(x, y)) {
                    // A set module darkens luma at row 40+y, column 120+x; module (0, 0) lands at
                    // 40*640+120 = 25720, and the code fills columns 120 to 519 and rows 40 to
                    // 439.
                    frame[(40 + y) * 640 + 120 + x] = 0;
                }
            }
        }
        return frame;
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}

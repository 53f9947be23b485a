/*
 * Scans a QR code from the live camera preview and returns its text to the caller. onCreate
 * attaches the surface callback and asks for camera permission. onResume opens the camera and
 * registers this class for preview frames. Preview starts once both the camera and the surface
 * exist, from whichever of onResume or surfaceCreated runs second. onPreviewFrame decodes each
 * frame, and the first successful decode ends the activity with RESULT_OK; onPause releases the
 * camera so the next onResume can reopen it.
 */
package com.callatix.smasterFitment.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.base.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码: 相机预览, 每一帧 (NV21) 用 zxing 找二维码, 找到就把文字放进 "result" 返回 RESULT_OK.
 * 按返回键不带数据返回.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Holder of the preview SurfaceView; startPreview hands it to the camera as the display.
     */
    private SurfaceHolder m_holder;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it to decide whether it may
     * start preview itself.
     */
    private boolean m_hasSurface = false;

    /** onResume 打开, onPause 释放 */
    Camera camera;
    /**
     * Preview frame size read in onResume; onPreviewFrame needs it to know where the luminance
     * bytes lie in each frame.
     */
    private int m_previewWidth;
    private int m_previewHeight;

    /**
     * One reader is reused for every frame; the reset in onPreviewFrame's finally block clears its
     * state between decodes.
     */
    private QRCodeReader m_reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        m_holder = ((SurfaceView) findViewById(R.id.svCapture)).getHolder();
        m_holder.addCallback(this);

        // 6.0 以上相机权限要在运行时申请, 同意后回到 onResume 打开相机
        if (lacksCamera()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    /**
     * True only on API 23 and above while CAMERA is not yet granted; below that the permission
     * comes with installation.
     */
    private boolean lacksCamera() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array (a cancelled request) or a denial closes the screen, since there
        // is no camera to scan with.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the permission dialog is up, onResume returns here without a camera and opens it
        // on a later resume.
        if (lacksCamera()) {
            return;
        }
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // 连续对焦, 近处的二维码才清楚
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        Camera.Size size = parameters.getPreviewSize();
        m_previewWidth = size.width;
        m_previewHeight = size.height;
        camera.setPreviewCallback(this);
        // 回到前台时 surface 可能已经在了, 否则等 surfaceCreated
        if (m_hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(m_holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before stopping so no frame is delivered for a released
            // camera, and camera is nulled so surfaceCreated will not start a released one.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        m_hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        m_hasSurface = false;
    }

    /** 预览的一帧 (NV21, 前 宽x高 个字节是亮度) */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The crop covers the whole frame, from origin 0,0 at full width and height, and is not
        // mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, m_previewWidth, m_previewHeight,
                0, 0, m_previewWidth, m_previewHeight, false);
        try {
            Result result = m_reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Stops further frames so a later one cannot decode again and call setResult and
            // finish a second time.
            camera.setPreviewCallback(null);
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // 这一帧没有二维码, 等下一帧
        } finally {
            m_reader.reset();
        }
    }
}

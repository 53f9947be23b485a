/*
 * Shows a device's name and a QR code built from its MAC and device id. The device arrives as the
 * Serializable extra "device"; createQRCode turns the text into a 500 by 500 black and white
 * bitmap for the image view, and the back text closes the screen.
 */
package com.callatix.smasterFitment.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.base.BaseActivity;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 分享设备: 把 "device" 里的灯显示成二维码 gicisky_<MAC>_<deviceId>, 扫描添加 (CaptureActivity) 读的就是这个格式.
 */
public class ShareDeviceActivity extends BaseActivity {

    /**
     * Width and height in pixels of both the encoded matrix and the bitmap, so matrix cells map to
     * pixels one to one.
     */
    private static final int QR_SIZE = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device);

        DeviceInfoCache device = (DeviceInfoCache) getIntent().getSerializableExtra("device");

        ((TextView) findViewById(R.id.tvShareName)).setText(device.getName());
        ((ImageView) findViewById(R.id.imgShareCode)).setImageBitmap(
                createQRCode("gicisky_" + device.getMac() + "_" + device.getXDevice().getDeviceId()));

        findViewById(R.id.tvShareBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** 文字 -> 二维码图片 (黑白, QR_SIZE x QR_SIZE) */
    private Bitmap createQRCode(String text) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        } catch (WriterException e) {
            e.printStackTrace();
            // On an encoding failure the image view receives null.
            return null;
        }
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                // Row-major index: pixel x=3, y=2 lands at 2*500+3 = 1003. Set cells are black and
                // the others white.
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        // Stride equals QR_SIZE because each row of the array is exactly one bitmap row.
        bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
        return bitmap;
    }
}

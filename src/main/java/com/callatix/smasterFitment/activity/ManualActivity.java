/*
 * Gives manual control of three light channels, white, blue and night blue, through seek bars,
 * step buttons and value labels. User changes are sent through ControlDeviceActivity.sendData as
 * one colour command built from the three current bar values. A broadcast receiver takes
 * local-network and cloud frames from the current device: type "1a" sets the on/off state, and
 * type "11" writes three reported intensities into the labels and bars. Two Boolean view tags hold
 * the shared state, light on in the on/off image and manual mode active in the run label;
 * updateWorking and updateWaiting, called from outside, set the mode.
 */
package com.callatix.smasterFitment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.base.BaseActivity;
import com.callatix.smasterFitment.data.CreateControlDevice;
import com.callatix.smasterFitment.utl.XlinkUtils;
import com.callatix.smasterFitment.view.AreaAddWindowSetValue;

import io.xlink.wifi.sdk.XDevice;

public class ManualActivity extends BaseActivity implements View.OnClickListener {

    private ImageView m_imgOpenClose;
    private TextView m_tvWhite;
    private TextView m_tvBlue;
    private TextView m_tvNightBlue;
    private TextView m_tvRun;

    /**
     * Disabled in initUI and setCloseLightState and enabled only by updateWorking;
     * SeekBarSetLightValue sends their progress values.
     */
    private SeekBar m_sbWhite;
    private SeekBar m_sbBlue;
    private SeekBar m_sbNightBlue;

    /**
     * Jian and Jia step a channel down or up by one; see onClick.
     */
    private ImageView m_imgWhiteJian;
    private ImageView m_imgWhiteJia;
    private ImageView m_imgBlueJian;
    private ImageView m_imgBlueJia;
    private ImageView m_imgNightBlueJian;
    private ImageView m_imgNightBlueJia;

    /**
     * Only the end of a drag sends a command, so one drag produces one message rather than one per
     * progress step; programmatic setProgress calls never reach onStopTrackingTouch.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            SeekBarSetLightValue();//此处当seekbar拖动结束时，下发消息
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    //---xlink接收数据的广播变量
    private String LAN_DATA = "";
    private String WAN_DATA = "";
    //广播的接收
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("BROADCAST_RECVPIPE_LAN_GOOD")) {//局域网广播
                XDevice device = (XDevice) intent.getSerializableExtra("RESULT_XDEVICE");
                String data = intent.getStringExtra("RESULT_DATA");
                // At least 4 characters are needed before the frame type at characters 2 and 3 is
                // read.
                if (device == null || data == null || data.length() < 4) {
                    return;
                }
                String mac = device.getMacAddress();

                // Frames from any device other than the one open in ControlDeviceActivity are
                // ignored.
                if (ControlDeviceActivity.nowDevice.getMac().equals(mac)) {

                    // Type "1a" needs characters 4 and 5. A value of "00" means off and resets the
                    // whole panel; any other value marks the light on and only swaps the image,
                    // leaving bars and labels as they were.
                    if (data.substring(2, 4).equals("1a") && data.length() >= 6) {//此处接收单机的灯条开关数据

                        if (data.substring(4, 6).equals("00")) {
                            setCloseLightState();
                        } else {
                            m_imgOpenClose.setTag(Boolean.valueOf(true));
                            m_imgOpenClose.setImageResource(R.drawable.img_device_open);
                        }

                    } else if (data.substring(2, 4).equals("11") && data.length() >= 10) {//此处假如接收到是设置颜色返回的值
                        // Type "11" needs 10 characters so that three hex pairs fit at characters
                        // 4 to 9.
                        updateLightValue(data);
                    }
                }
            } else if (action.equals("BROADCAST_RECVPIPE_GOOD")) {//远程云广播
                XDevice device = (XDevice) intent.getSerializableExtra("RESULT_XDEVICE");
                String data = intent.getStringExtra("RESULT_DATA");
                if (device == null || data == null || data.length() < 4) {
                    return;
                }
                String mac = device.getMacAddress();

                // Same device filter and dispatch as the local-network branch above.
                if (ControlDeviceActivity.nowDevice.getMac().equals(mac)) {

                    if (data.substring(2, 4).equals("1a") && data.length() >= 6) {//此处接收单机的灯条开关数据

                        if (data.substring(4, 6).equals("00")) {
                            setCloseLightState();
                        } else {
                            m_imgOpenClose.setTag(Boolean.valueOf(true));
                            m_imgOpenClose.setImageResource(R.drawable.img_device_open);
                        }

                    } else if (data.substring(2, 4).equals("11") && data.length() >= 10) {//此处假如接收到是设置颜色返回的值
                        updateLightValue(data);
                    }
                }
            }
        }
    };

    /**
     * Parses three hex pairs into intensities from 0 to 255; for example, "ff8000" at characters 4
     * to 9 gives white 255, blue 128 and night blue 0. All three are parsed before setLightValue
     * runs, so a malformed pair is logged and the display is left unchanged.
     */
    private void updateLightValue(String data) {
        try {
            setLightValue(Integer.parseInt(data.substring(4, 6), 16), Integer.parseInt(data.substring(6, 8), 16), Integer.parseInt(data.substring(8, 10), 16));
        } catch (NumberFormatException e) {
            Log.e("ManualActivity", "颜色数据格式错误：" + data, e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one);

        initUI();

        reciverBand();
    }

    private void initUI() {//初始化控件的赋值

        m_imgOpenClose = (ImageView) findViewById(R.id.imgOpenClose);
        m_tvWhite = (TextView) findViewById(R.id.tvMWhite);
        m_tvBlue = (TextView) findViewById(R.id.tvMBlue);
        m_tvNightBlue = (TextView) findViewById(R.id.tvMNightBlue);
        m_tvRun = (TextView) findViewById(R.id.tvRunManual);
        m_sbWhite = (SeekBar) findViewById(R.id.seekBarWhite);
        m_sbBlue = (SeekBar) findViewById(R.id.seekBarBlue);
        m_sbNightBlue = (SeekBar) findViewById(R.id.seekBarNightBlue);

        m_imgWhiteJian = (ImageView) findViewById(R.id.imgWhiteJian);
        m_imgWhiteJia = (ImageView) findViewById(R.id.imgWhiteJia);
        m_imgBlueJian = (ImageView) findViewById(R.id.imgBlueJian);
        m_imgBlueJia = (ImageView) findViewById(R.id.imgBlueJia);
        m_imgNightBlueJian = (ImageView) findViewById(R.id.imgNightBlueJian);
        m_imgNightBlueJia = (ImageView) findViewById(R.id.imgNightBlueJia);

        m_imgWhiteJian.setOnClickListener(this);
        m_imgWhiteJia.setOnClickListener(this);
        m_imgBlueJian.setOnClickListener(this);
        m_imgBlueJia.setOnClickListener(this);
        m_imgNightBlueJian.setOnClickListener(this);
        m_imgNightBlueJia.setOnClickListener(this);

        // Bars start disabled and both tags start false, so nothing can be changed until
        // updateWorking turns on manual mode and an "on" state arrives.
        m_sbWhite.setEnabled(false);
        m_sbBlue.setEnabled(false);
        m_sbNightBlue.setEnabled(false);

        m_imgOpenClose.setTag(Boolean.valueOf(false));
        m_tvRun.setTag(Boolean.valueOf(false));

        m_imgOpenClose.setOnClickListener(this);
        m_tvRun.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Requests work mode "01" only while manual mode is not shown as active; the tag
                // changes only through updateWorking or updateWaiting.
                if (!(Boolean) m_tvRun.getTag()) {
                    ControlDeviceActivity.sendData(CreateControlDevice.ControlLightWorkMode("01"));
                }
            }
        });

        m_sbWhite.setOnSeekBarChangeListener(seekBarChangeListener);
        m_sbBlue.setOnSeekBarChangeListener(seekBarChangeListener);
        m_sbNightBlue.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    /**
     * Sends all three channels together from the bars' current progress, so changing one channel
     * re-sends the other two unchanged.
     */
    private void SeekBarSetLightValue() {
        int whiteValue = m_sbWhite.getProgress();
        int blueValue = m_sbBlue.getProgress();
        int nightBlue = m_sbNightBlue.getProgress();

        Log.e("ManualActivity", "设置颜色，白：" + whiteValue + "蓝：" + blueValue + "夜蓝：" + nightBlue);

        ControlDeviceActivity.sendData(CreateControlDevice.ControlLightColor(whiteValue, blueValue, nightBlue));
    }

    private void reciverBand() {
        //广播注册部分，此处是接收数据的广播
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("BROADCAST_RECVPIPE_LAN_GOOD");//接收局域网内透传数据的广播
        mFilter.addAction("BROADCAST_RECVPIPE_GOOD");
        // Registered here and unregistered in onDestroy.
        this.registerReceiver(mBroadcastReceiver, mFilter);
    }

    /**
     * Sets only the on/off tag and image; unlike setCloseLightState, it leaves the bars and labels
     * alone.
     */
    public void deviceStateClose(boolean isOpen) {
        if (!isOpen) {
            m_imgOpenClose.setTag(Boolean.valueOf(false));
            m_imgOpenClose.setImageResource(R.drawable.img_device_close);
        } else {
            m_imgOpenClose.setTag(Boolean.valueOf(true));
            m_imgOpenClose.setImageResource(R.drawable.img_device_open);
        }
    }

    public void updateWorking() {

        // Enabling the bars lets drags reach seekBarChangeListener, while the step buttons check
        // the run tag instead.
        m_sbWhite.setEnabled(true);
        m_sbBlue.setEnabled(true);
        m_sbNightBlue.setEnabled(true);
        m_tvRun.setTag(Boolean.valueOf(true));
        Drawable drawable = getResources().getDrawable(R.drawable.mode_select);
        // Bounds must be set before setCompoundDrawables, or the icon is drawn with zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        m_tvRun.setCompoundDrawables(null, null, drawable, null);
    }

    public void updateWaiting() {

        // Disables the bars and clears the run tag, which also blocks the step buttons and
        // showSetValue.
        m_sbWhite.setEnabled(false);
        m_sbBlue.setEnabled(false);
        m_sbNightBlue.setEnabled(false);
        m_tvRun.setTag(Boolean.valueOf(false));

        Drawable drawable = getResources().getDrawable(R.drawable.mode_not_sel);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        m_tvRun.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgOpenClose:

                String command = "";

                // The command is chosen from the current on/off tag, but the tag is not flipped
                // here; it changes when the device answers with a "1a" frame or when
                // deviceStateClose is called.
                if ((Boolean) m_imgOpenClose.getTag()) {
                    command = "aa0a000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000abb";
                } else {
                    command = "aa0a010000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000bbb";
                }

                ControlDeviceActivity.sendData(command);
                break;
            case R.id.imgWhiteJian:

                // Steps work only when manual mode is active and the light is on. The bar is moved
                // first so that SeekBarSetLightValue sends the new value.
                if (((Boolean) m_tvRun.getTag()) && ((Boolean) m_imgOpenClose.getTag())) {

                    // Stops at 0, so a press at the lower end sends nothing.
                    if (m_sbWhite.getProgress() > 0) {
                        m_sbWhite.setProgress(m_sbWhite.getProgress() - 1);
                        SeekBarSetLightValue();
                    }
                }

                break;
            case R.id.imgWhiteJia:

                if (((Boolean) m_tvRun.getTag()) && ((Boolean) m_imgOpenClose.getTag())) {

                    // Caps at 255, the largest value one hex pair in a "11" frame can report; at
                    // 255 a press sends nothing.
                    if (m_sbWhite.getProgress() < 255) {
                        m_sbWhite.setProgress(m_sbWhite.getProgress() + 1);
                        SeekBarSetLightValue();
                    }
                }
                break;
            case R.id.imgBlueJian:
                if (((Boolean) m_tvRun.getTag()) && ((Boolean) m_imgOpenClose.getTag())) {
                    if (m_sbBlue.getProgress() > 0) {
                        m_sbBlue.setProgress(m_sbBlue.getProgress() - 1);
                        SeekBarSetLightValue();
                    }
                }
                break;
            case R.id.imgBlueJia:
                if (((Boolean) m_tvRun.getTag()) && ((Boolean) m_imgOpenClose.getTag())) {
                    if (m_sbBlue.getProgress() < 255) {
                        m_sbBlue.setProgress(m_sbBlue.getProgress() + 1);
                        SeekBarSetLightValue();
                    }
                }

                break;
            case R.id.imgNightBlueJian:

                if (((Boolean) m_tvRun.getTag()) && ((Boolean) m_imgOpenClose.getTag())) {

                    if (m_sbNightBlue.getProgress() > 0) {
                        m_sbNightBlue.setProgress(m_sbNightBlue.getProgress() - 1);
                        SeekBarSetLightValue();
                    }

                }

                break;
            case R.id.imgNightBlueJia:

                if (((Boolean) m_tvRun.getTag()) && ((Boolean) m_imgOpenClose.getTag())) {

                    if (m_sbNightBlue.getProgress() < 255) {
                        m_sbNightBlue.setProgress(m_sbNightBlue.getProgress() + 1);
                        SeekBarSetLightValue();
                    }
                }
                break;
        }
    }

    //弹出输入框，设置某一路颜色的值
    private void showSetValue(String someTitle, String Value, final int type) {

        // The dialog is refused unless manual mode is active; unlike the step buttons, it does not
        // check the on/off tag.
        if (!(Boolean) m_tvRun.getTag()) {
            XlinkUtils.shortTips("请先设置该模式！");
            return;
        }

        new AreaAddWindowSetValue(this, R.style.Dialogstyle, someTitle, new AreaAddWindowSetValue.PeriodListener() {

            @Override
            public void refreshListener(String value) {

                if (value.equals("")) {
                    return;
                }

                String command = "";
                // Only the chosen channel takes the typed value, and the other two are read from
                // the label texts.
                switch (type) {
                    case 1://白光
                        command = CreateControlDevice.ControlLightColor(Integer.parseInt(value), Integer.parseInt(m_tvBlue.getText().toString()), Integer.parseInt(m_tvNightBlue.getText().toString()));
                        break;
                    case 2://蓝光
                        command = CreateControlDevice.ControlLightColor(Integer.parseInt(m_tvWhite.getText().toString()), Integer.parseInt(value), Integer.parseInt(m_tvNightBlue.getText().toString()));
                        break;
                    case 3://夜蓝光
                        command = CreateControlDevice.ControlLightColor(Integer.parseInt(m_tvWhite.getText().toString()), Integer.parseInt(m_tvBlue.getText().toString()), Integer.parseInt(value));
                        break;
                }

                ControlDeviceActivity.sendData(command);
            }
        }, Value).show();
    }

    //此处是直接设置白蓝夜蓝的颜色显示值
    public void setLightValue(int whiteLight, int blueLight, int nightBlueLight) {
        // Each label shows the localized channel name followed by the number, and the bars move to
        // match. setProgress does not trigger onStopTrackingTouch, so showing a reported value
        // sends nothing back.
        m_tvWhite.setText(getResources().getString(R.string.white) + whiteLight);
        m_tvBlue.setText(getResources().getString(R.string.blue) + blueLight);
        m_tvNightBlue.setText(getResources().getString(R.string.night_blue) + nightBlueLight);
        m_sbWhite.setProgress(whiteLight);
        m_sbBlue.setProgress(blueLight);
        m_sbNightBlue.setProgress(nightBlueLight);
    }

    //设置灯条线关闭
    public void setCloseLightState() {

        // Resets the tag, image, labels and bars to the off state and disables the bars, so drags
        // stay blocked until updateWorking enables them again.
        m_imgOpenClose.setTag(Boolean.valueOf(false));
        m_imgOpenClose.setImageResource(R.drawable.img_device_close);
        m_tvWhite.setText(getResources().getString(R.string.white) + "0");
        m_tvBlue.setText(getResources().getString(R.string.blue) + "0");
        m_tvNightBlue.setText(getResources().getString(R.string.night_blue) + "0");
        m_sbWhite.setProgress(0);
        m_sbBlue.setProgress(0);
        m_sbNightBlue.setProgress(0);
        m_sbWhite.setEnabled(false);
        m_sbBlue.setEnabled(false);
        m_sbNightBlue.setEnabled(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in reciverBand.
        unregisterReceiver(mBroadcastReceiver);
    }
}

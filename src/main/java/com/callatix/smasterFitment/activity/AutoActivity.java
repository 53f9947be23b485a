/*
 * Shows a 24-hour lighting schedule for the current device and lets the user edit one hour's value
 * while auto mode is active. onCreate builds 24 hour entries, binds them to a list adapter and
 * registers a receiver for local-network and cloud data broadcasts; frames of type "18" or "1c"
 * overwrite the white, blue and night-blue values of every entry. updateWorking and updateWaiting,
 * called from outside, switch the mode flag kept in the auto label's tag, and while working a
 * handler runnable re-reads the current hour every minute and passes it to the adapter.
 */
package com.callatix.smasterFitment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.adapter.AutoTimerAdapter;
import com.callatix.smasterFitment.base.BaseActivity;
import com.callatix.smasterFitment.data.CreateControlDevice;
import com.callatix.smasterFitment.data.TimerInfoCache;
import com.callatix.smasterFitment.utl.XlinkUtils;
import com.callatix.smasterFitment.view.AreaAddWindowSetValue;

import io.xlink.wifi.sdk.XDevice;

import java.util.ArrayList;
import java.util.List;

public class AutoActivity extends BaseActivity {

    private ListView m_lvTimer;
    private TextView m_tvAuto;

    private List<TimerInfoCache> timerList = new ArrayList<>();
    private AutoTimerAdapter autoTimerAdapter = null;

    /**
     * Hour of day passed to the adapter: 0 to 23 while auto mode is working, and -1 while it is
     * waiting.
     */
    private int NowTime = -1;
    /**
     * Built once by startTimerRefresh and then reused, so stopTimerRefresh and onDestroy can
     * remove it from the handler by reference.
     */
    private Runnable timerRunnable = null;
    //用于每分钟刷新当前时间段
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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
                // At least 4 characters are needed so substring(2, 4) can read the two-character
                // frame type without throwing.
                if (device == null || data == null || data.length() < 4) {
                    return;
                }
                String mac = device.getMacAddress();

                // Only frames from the device currently open in ControlDeviceActivity are applied,
                // and data from other devices is ignored.
                if (ControlDeviceActivity.nowDevice.getMac().equals(mac)) {

                    // The type comparison is case sensitive, so only lowercase codes match; "18"
                    // and "1c" go to the same parser and are read with the same layout.
                    if (data.substring(2, 4).equals("18")) {//此处接收单机的定时数据，共24个时间段，从00点起，每段包含白光、蓝光、夜蓝光强度
                        updateAutoTimer(data);
                    } else if (data.substring(2, 4).equals("1c")) {
                        updateAutoTimer(data);
                    }
                }
            } else if (action.equals("BROADCAST_RECVPIPE_GOOD")) {//远程云广播
                XDevice device = (XDevice) intent.getSerializableExtra("RESULT_XDEVICE");
                String data = intent.getStringExtra("RESULT_DATA");
                if (device == null || data == null || data.length() < 4) {
                    return;
                }
                String mac = device.getMacAddress();

                // Same device filter and type dispatch as the local-network branch above.
                if (ControlDeviceActivity.nowDevice.getMac().equals(mac)) {

                    if (data.substring(2, 4).equals("18")) {//此处接收单机的定时数据，共24个时间段，从00点起，每段包含白光、蓝光、夜蓝光强度
                        updateAutoTimer(data);
                    } else if (data.substring(2, 4).equals("1c")) {
                        updateAutoTimer(data);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two);
        m_tvAuto = (TextView) findViewById(R.id.tvAuto);
        // The tag holds the auto-mode flag. It stays false until updateWorking sets it, and it
        // gates both the mode request below and setLightValue.
        m_tvAuto.setTag(Boolean.valueOf(false));


        m_tvAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Requests work mode "02" only while auto mode is not already shown as active; the
                // flag itself changes only when updateWorking or updateWaiting is called.
                if (!(Boolean) m_tvAuto.getTag()) {
                    ControlDeviceActivity.sendData(CreateControlDevice.ControlLightWorkMode("02"));
                }
            }
        });

        //此处是初始化一个24小时的list
        for (int i = 0; i < 24; i++) {
            // Hour i sits at index i, which updateAutoTimer relies on when it writes segment i
            // into timerList.get(i); intensities stay 0 until a schedule frame arrives.
            timerList.add(new TimerInfoCache(i, 0, 0, 0, i, 0, i + 1, 0));
        }

        m_lvTimer = (ListView) findViewById(R.id.lvAutoTimer);
        // NowTime is still -1 here, so the list starts with no current hour.
        autoTimerAdapter = new AutoTimerAdapter(timerList, this, NowTime);
        m_lvTimer.setAdapter(autoTimerAdapter);

        reciverBand();
    }

    public void updateWorking() {//当此页面被选中时更新状态

        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        // Time.hour is 0 to 23, read from the system clock at the moment the page is selected.
        NowTime = t.hour;
        autoTimerAdapter.updateList(timerList, NowTime);
        m_tvAuto.setTag(Boolean.valueOf(true));
        Drawable drawable = getResources().getDrawable(R.drawable.mode_select);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
        // the icon has zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        m_tvAuto.setCompoundDrawables(null, null, drawable, null);

        startTimerRefresh();
    }

    public void updateWaiting() {

        // -1 is passed to the adapter so no hour counts as current while waiting.
        NowTime = -1;
        autoTimerAdapter.updateList(timerList, NowTime);
        m_tvAuto.setTag(Boolean.valueOf(false));
        Drawable drawable = getResources().getDrawable(R.drawable.mode_not_sel);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        m_tvAuto.setCompoundDrawables(null, null, drawable, null);

        stopTimerRefresh();
    }

    private void startTimerRefresh() {

        if (timerRunnable == null) {
            timerRunnable = new Runnable() {
                public void run() {
                    Time t = new Time();
                    t.setToNow(); // 取得系统时间。
                    NowTime = t.hour;
                    autoTimerAdapter.updateList(timerList, NowTime);

                    handler.postDelayed(this, 60000);
                }
            };
        }
        // The first refresh runs one minute after start, and after that the runnable reposts
        // itself every 60000 ms until it is removed.
        handler.postDelayed(timerRunnable, 60000);
    }

    private void stopTimerRefresh() {

        // removeCallbacks drops every pending post of this runnable, which also ends the
        // self-reposting chain.
        handler.removeCallbacks(timerRunnable);//停止定时刷新
    }

    private void reciverBand() {
        //广播注册部分，此处是接收数据的广播
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("BROADCAST_RECVPIPE_LAN_GOOD");//接收局域网内透传数据的广播
        mFilter.addAction("BROADCAST_RECVPIPE_GOOD");
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
        // the activity.
        this.registerReceiver(mBroadcastReceiver, mFilter);
    }


    public void setLightValue(String timer, final int timerID, final int type) {

        // Edits are refused with a tip unless auto mode is active.
        if (!(Boolean) m_tvAuto.getTag()) {
            XlinkUtils.shortTips(getResources().getString(R.string.please_set_mode));
            return;
        }

        String someTitle = "";
        // All three light types show the same prompt string; type is still passed on to choose the
        // channel.
        switch (type) {
            case 1:
                someTitle = getResources().getString(R.string.please_input_color);
                break;
            case 2:
                someTitle = getResources().getString(R.string.please_input_color);
                break;
            case 3:
                someTitle = getResources().getString(R.string.please_input_color);
                break;
        }

        // timer is the dialog's starting value, and the entered number is sent for segment timerID
        // together with the whole timerList.
        new AreaAddWindowSetValue(this, R.style.Dialogstyle, someTitle, new AreaAddWindowSetValue.PeriodListener() {

            @Override
            public void refreshListener(String value) {

                // An empty entry sends nothing.
                if (value.equals("")) {
                    return;
                }

                ControlDeviceActivity.sendData(CreateControlDevice.ControlLightAutoTimer(timerList, timerID, type, Integer.parseInt(value)));
            }
        }, timer).show();

    }

    //此处解析单机的定时数据，更新24个时间段的灯光强度
    private void updateAutoTimer(String data) {

        // 4 header characters plus 24 segments of 6 hex characters gives a minimum of 148, and
        // shorter frames are ignored.
        if (data.length() < 4 + 24 * 6) {
            return;
        }

        // Values are parsed into temporary arrays first, so a bad hex pair leaves timerList
        // unchanged rather than half updated.
        int[] whiteLights = new int[24];
        int[] blueLights = new int[24];
        int[] nightBlueLights = new int[24];
        int length = 0;
        try {
            for (int i = 0; i < 24; i++) {

                int offset = i * 6;//每个时间段6个字符
                length = 4 + offset;//跳过开头的“aa”和长度共4个字符
                // Example: for i = 2, offset is 12 and length is 16, so white is characters 16-17,
                // blue is 18-19 and night blue is 20-21; a pair "ff" gives 255.
                whiteLights[i] = Integer.parseInt(data.substring(length + 0, length + 2), 16);
                blueLights[i] = Integer.parseInt(data.substring(length + 2, length + 4), 16);
                nightBlueLights[i] = Integer.parseInt(data.substring(length + 4, length + 6), 16);
            }
        } catch (NumberFormatException e) {
            return;
        }

        for (int i = 0; i < 24; i++) {
            //更新
            timerList.get(i).setWhiteLight(whiteLights[i]);
            timerList.get(i).setBlueLight(blueLights[i]);
            timerList.get(i).setNightBlueLight(nightBlueLights[i]);

        }
        // Passes the hour most recently stored in NowTime, so refreshing the values does not
        // change which hour the adapter receives.
        autoTimerAdapter.updateList(timerList, NowTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the minute refresh so the runnable no longer reposts itself after the activity is
        // destroyed.
        handler.removeCallbacks(timerRunnable);
        unregisterReceiver(mBroadcastReceiver);
    }
}

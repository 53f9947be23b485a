/*
 * Screen that sends the current Wi-Fi name and a password to nearby devices through AirKiss while
 * scanning the LAN for them over a 60-second window. A click on the submit button checks Wi-Fi and
 * the password, then starts two self-rescheduling handler loops and the first AirKiss round. All
 * three share the count field, and a second round can follow from a handler message. Each scan
 * result is stored in the device database or reported by broadcast, and kept once per MAC address
 * in find_list. The popup shows that list's size and the seconds left. A connectivity receiver
 * keeps the shown SSID current between runs.
 */
package com.callatix.smasterFitment.coordinatormenudemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.airkissdemo_android.AirKissHelper;
import com.callatix.fishtank.R;
import com.callatix.smasterFitment.base.BaseActivity;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.callatix.smasterFitment.utl.BaseVolume;
import com.callatix.smasterFitment.utl.XlinkUtils;
import com.callatix.smasterFitment.view.AreaAddWindowHint;

import example.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;

import java.util.ArrayList;
import java.util.List;

public class AKeyConfigActivity extends BaseActivity {

    /**
     * Set to this in onCreate; resources, system services and broadcasts all go through it, so
     * nothing here may run before onCreate.
     */
    private Context mContext;

    private LinearLayout m_rlParent;
    private TextView m_tvSSID, m_tvAuthMode;
    private EditText m_etPassWord;
    private ImageView m_imgShowPwd;
    private Button m_btnAdapter;

    private WifiManager mWifiManager;
    /**
     * Result of the last getAuthMode call. It is only overwritten on a match, so a later call that
     * finds nothing returns the earlier value, or "" if none ever matched.
     */
    private String sAuthMode = "";
    private boolean showPwd = false;
    /**
     * Current Wi-Fi SSID, set by initUi and the connectivity receiver; every StartAirKiss call
     * sends this value, so a network change after a run starts does not affect that run.
     */
    private String m_sOldID = "";

    private AirKissHelper airKiss = null;
    Bundle b = new Bundle();

    /*************************
     * 全局变量
     *****************************/
    private String pwd = "";
    /**
     * Seconds left in the current configuration window. CONFIG_DEVICE and STOP stop
     * rescheduling themselves once it reaches 0, so setting it to 0 ends both loops within about one second.
     */
    private int count = 0;
    /**
     * Devices seen in the current window, with at most one entry per MAC address; cleared when a
     * run starts and when the STOP loop ends it.
     */
    private List<XDevice> find_list = new ArrayList<XDevice>();
    /**
     * AirKiss rounds started in this window: 1 when a run starts, raised to 2 by the -654123
     * message, after which no further round starts.
     */
    private int configcount = 0;
    /**
     * Submit handler. When not on Wi-Fi it only shows a tip. An empty password opens a
     * confirmation dialog instead, and confirming it starts the same run with the empty password.
     */
    private View.OnClickListener AKeyAdapter = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            pwd = m_etPassWord.getText().toString();
            if (!MyApp.isWifi(mContext)) {
                XlinkUtils.shortTips(mContext.getResources().getString(R.string.please_connecte_wifi_config));
            } else {
                if (pwd.equals("")) {
                    hintRegister(mContext.getResources().getString(R.string.system_hint), mContext.getResources().getString(R.string.password_null));
                } else {
                    /**开始查找*/
                    find_list.clear();
                    Log.e("设备", "配置设备！");
                    // Resets the window to 60 seconds. The STOP loop lowers this by one each
                    // second, so the popup counts from 60s down to 1s.
                    count = 60;
                    configcount = 1;
                    Log.e("AKeyConfigActivity", "第一次配置！");
                    // Both loops start at once. CONFIG_DEVICE drives the periodic LAN scan, and STOP drives
                    // the countdown, the popup and the final stop. Ticks left from a cancelled run
                    // are dropped first, so only one of each loop runs.
                    handler.removeMessages(BaseVolume.CONFIG_DEVICE);
                    handler.removeMessages(BaseVolume.STOP);
                    handler.sendEmptyMessage(BaseVolume.CONFIG_DEVICE);
                    handler.sendEmptyMessage(BaseVolume.STOP);
                    // The handler is passed in, so messages the helper posts back arrive in
                    // handleMessage below.
                    airKiss.StartAirKiss(m_sOldID, pwd, handler);
                }
            }

        }
    };

    /**
     * Created on the thread that builds the activity, so all three cases run one at a time on that
     * thread's looper and read and write count, configcount and find_list in turn.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Starts the second AirKiss round only while the window is still open (count > 0)
                // and only once per run; a later message with configcount already 2 just logs.
                // This case never reschedules itself.
                case -654123:
                    /** 开启第二次配置*/
                    if (count > 0) {
                        if (configcount < 2) {
                            ++configcount;
                            Log.e("AKeyConfigActivity", "第二次配置！");
                            airKiss.StartAirKiss(m_sOldID, pwd, handler);
                        } else {
                            Log.e("AKeyConfigActivity", "两次配置都已经结束！");
                        }
                    }
                    break;
                case BaseVolume.CONFIG_DEVICE:
                    // Scans only when count is even and just reschedules when it is odd. Because
                    // STOP lowers count once per second, this gives about one scan every two
                    // seconds, for example at 60, 58, 56 and so on.
                    if (count % 2 != 0) {
                        if (count > 0) {
                            handler.sendEmptyMessageDelayed(BaseVolume.CONFIG_DEVICE, 1000);
                        }
                    } else if (count % 2 == 0) {
                        if (count > 0) {
                            /*******************局域网定时查找**************/
                            Log.e("一键配置", "开始查找！");
                            findDevice();
                            handler.sendEmptyMessageDelayed(BaseVolume.CONFIG_DEVICE, 1000);
                        }
                    }
                    break;
                // While count > 0, each tick redraws the popup with the number of devices found
                // and the seconds left, then counts down by one. At 0 it stops AirKiss, closes the
                // popup and empties find_list, which ends the run.
                case BaseVolume.STOP:
                    if (count > 0) {
                        showFind(mContext.getResources().getString(R.string.peizhi_ing) + "\n" + mContext.getResources().getString(R.string.find_devices) + find_list.size(), count + "s");
                        --count;
                        handler.sendEmptyMessageDelayed(BaseVolume.STOP, 1000);
                    } else {
                        airKiss.StopAirKiss();
                        // m_pwWifiSelect is not null here, because a run always begins with count
                        // 60, so the first STOP tick has already built it in showFind.
                        m_pwWifiSelect.dismiss();
                        find_list.clear();
                        Log.e("一键配置", "全部停止！");
                    }
                    break;
            }
        }
    };

    /**
     * Runs once per device the SDK reports. The same device can be reported again on later scans:
     * the first report stores it, and later reports take the known-device branch and only
     * broadcast a state update.
     */
    ScanDeviceListener scanListener = new ScanDeviceListener() {

        @Override
        public void onGotDeviceByScan(XDevice lanDevice) {
            Log.e("设备", "找到设备：" + XlinkAgent.deviceToJson(lanDevice).toString());
            boolean isExist = false;

            // A new DAO is opened for each report and closed in both branches below.
            DeviceInfoDao infoDao = new DeviceInfoDao(mContext);

            if (!infoDao.isDeviceExist(lanDevice.getMacAddress())){
                isExist = false;
            }else
                isExist = true;

            if (!isExist){
                //自动添加到设备列表中

                /**存入数据库中
                 *
                 */
                DeviceInfoCache deviceInfoCache = new DeviceInfoCache(lanDevice.getProductId(),"0","0",lanDevice.getMacAddress(),lanDevice);
                infoDao.insertSingleData(deviceInfoCache);

                // Reads back the row just inserted so the broadcast carries the stored record.
                // Marking it offline changes only this copy, and nothing here writes it back to the
                // database.
                DeviceInfoCache deviceInfoCache1 = infoDao.featchDeviceByID(lanDevice.getMacAddress());
                deviceInfoCache1.setOnLine(BaseVolume.DEVICE_NOT_LINE);
                Intent intent = new Intent();
                intent.setAction("UPDATE_ACTION_DEVICELIST");
                intent.putExtra("ADD_DEVICE", true);
                // Receivers of UPDATE_ACTION_DEVICELIST get ADD_DEVICE=true and the stored record
                // under "device"; Intent accepts such an object only if it is Parcelable or
                // Serializable.
                intent.putExtra("device",deviceInfoCache1);
                mContext.sendBroadcast(intent);
                infoDao.closeDb();
            }else{
                infoDao.closeDb();
				/*******************发广播**************/
                Intent intent = new Intent("UPDATE_DEVICE_STATE");
                intent.putExtra("DEVICE_MAC", lanDevice.getMacAddress());
                mContext.sendBroadcast(intent);
            }
            // Compares MAC addresses so the count shown in the popup counts each device once,
            // however many scans report it.
            boolean find = false;
            for (XDevice xDevice : find_list) {
                if (xDevice.getMacAddress().equals(lanDevice.getMacAddress())) {
                    find = true;
                }
            }
            if (!find) {
                find_list.add(lanDevice);
            }
        }

    };

    /**
     * mContext must be set before initUi, because getWIFIInfo uses it. airKiss must exist before
     * the submit button can be pressed. The receiver is registered after the views are bound, so
     * its SSID update finds m_tvSSID.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_smart_config);

        mContext = this;

        airKiss = new AirKissHelper(mContext);
        initUi();
        IntentFilter intentFilterNet = new IntentFilter();
        intentFilterNet.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myNetReceiver, intentFilterNet);
    }

    /**
     * Refreshes the SSID only when the active network is Wi-Fi; other network types just log. With
     * no active network nothing changes, so the last SSID stays shown and is used by the next run.
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(mContext.CONNECTIVITY_SERVICE);

                NetworkInfo info = manager.getActiveNetworkInfo();

                if (info!=null&&info.isAvailable()) {
                    //wifi
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        m_sOldID = getWIFIInfo();
                        m_tvSSID.setText(m_sOldID);

                    }
                    else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        Log.e("网络监测", "当前网络2G");

                    }
                    else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {

                        Log.e("网络监测", "当前网络3G");
                    }
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myNetReceiver);
        // Leaving ends the window: no more ticks, no second AirKiss round, no popup.
        count = 0;
        // Passing null drops every pending message and callback of this handler, including any
        // queued -654123, so no loop tick runs after destruction.
        handler.removeCallbacksAndMessages(null);
        airKiss.StopAirKiss();
        // The popup is created only after a run has begun, so it may still be null here.
        if (m_pwWifiSelect != null) {
            m_pwWifiSelect.dismiss();
        }
    }

    /**
     * Binds views and listeners and fills the SSID once; the connectivity receiver keeps it
     * updated afterwards.
     */
    private void initUi() {
        findViewById(R.id.imgbtn_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Depends on MainActivity.getMainActivity() returning the live main screen at
                // click time.
                MainActivity.getMainActivity().openMenu();
            }
        });
        m_rlParent = (LinearLayout) findViewById(R.id.llContext);
        m_rlParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        m_tvSSID = (TextView) findViewById(R.id.tvSSID);
        m_etPassWord = (EditText) findViewById(R.id.etPwd);
        m_imgShowPwd = (ImageView) findViewById(R.id.imgShowPwd);
        m_imgShowPwd.setOnClickListener(pwdShow);
        m_tvAuthMode = (TextView) findViewById(R.id.tvAuthMode);
        m_btnAdapter = (Button) findViewById(R.id.submit);
        m_btnAdapter.setOnClickListener(AKeyAdapter);

        m_sOldID = getWIFIInfo();
        m_tvSSID.setText(m_sOldID);


    }

    /**
     * Reads the SSID of the current connection. On API levels above HONEYCOMB_MR2 it removes every
     * double quote, because newer Android versions wrap the name in quotes: "\"Home\"" becomes
     * Home. A quote that is part of the real name is removed too.
     */
    private String getWIFIInfo() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Log.d("wifiInfo", wifiInfo.toString());
        String wifiId = wifiInfo.getSSID();
        if (getAndroidSDKVersion() > Build.VERSION_CODES.HONEYCOMB_MR2) {
            return wifiId.replaceAll("\"", "");
        } else {
            return wifiId;
        }

    }

    /**
     * The confirm callback starts a run the same way AKeyAdapter does, with the current pwd, which
     * is "" when called from the empty-password check.
     */
    private void hintRegister(String title, String message) {
        new AreaAddWindowHint(mContext, R.style.Dialogstyle, title, new AreaAddWindowHint.PeriodListener() {
            @Override
            public void refreshListener(String text) {
                /**开始查找*/
                find_list.clear();
                Log.e("设备", "配置设备！");
                count = 60;
                configcount = 1;
                handler.removeMessages(BaseVolume.CONFIG_DEVICE);
                handler.removeMessages(BaseVolume.STOP);
                handler.sendEmptyMessage(BaseVolume.CONFIG_DEVICE);
                handler.sendEmptyMessage(BaseVolume.STOP);
                airKiss.StartAirKiss(m_sOldID, pwd, handler);
            }
        }, message).show();
    }

    /**
     * 查找设备的倒计时器类
     */
    public class TimeCount extends CountDownTimer {
        /**
         * Each tick runs one LAN scan through findDevice; onFinish only logs.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            cancel();
            Log.e("设备", "停止查找！");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.e("设备", "开始查找！");
            findDevice();
        }
    }

    /**
     * 配置的倒计时器类
     */
    public class TimeAKey extends CountDownTimer {
        /**
         * Ticks and finish only log; nothing is scanned or configured here.
         */
        public TimeAKey(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            cancel();
            Log.e("设备", "停止配置！");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.e("设备", "开始配置！");
        }
    }

	/*
     * 查找设备
	 */

    private void findDevice() {
        // A negative return means the scan call failed. The failure is only shown as a toast, and
        // the CONFIG_DEVICE loop still tries again on its next scan tick.
        int ret = XlinkAgent.getInstance().scanDeviceByProductId(BaseVolume.PRODUCTID, scanListener);
        if (ret < 0) {
            Toast.makeText(mContext, "调用Scan失败! ret = " + ret, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the first scan result with this SSID whose capabilities match a listed mode and stops
     * there. WEP is tested first, then PSK, with the combined WPA/WPA2 case ahead of the single
     * ones, then EAP in the same order. For example "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives
     * "WPA-PSK、WPA2-PSK", since "WPA2-PSK" does not contain "WPA-PSK". A match with none of these,
     * or Wi-Fi being off, leaves sAuthMode unchanged.
     */
    private String getAuthMode(String SSID) {
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            List<ScanResult> sacnResultList = mWifiManager.getScanResults();

            int i = 0;
            int sacnResultCount = sacnResultList.size();
            for (i = 0; i < sacnResultCount; i++) {
                ScanResult result = sacnResultList.get(i);
                if (result.SSID.equals(SSID)) {
                    boolean isWPA = result.capabilities.contains("WPA-PSK");
                    boolean isWPA2 = result.capabilities.contains("WPA2-PSK");
                    boolean isWPAEAP = result.capabilities.contains("WPA-EAP");
                    boolean isWPA2EAP = result.capabilities.contains("WPA2-EAP");

                    if (result.capabilities.contains("WEP")) {
                        sAuthMode = "WEP";
                        break;
                    } else if (isWPA && isWPA2) {
                        sAuthMode = "WPA-PSK、WPA2-PSK";
                        break;
                    } else if (isWPA2) {
                        sAuthMode = "WPA2-PSK";
                        break;
                    } else if (isWPA) {
                        sAuthMode = "WPA-PSK";
                        break;
                    } else if (isWPAEAP && isWPA2EAP) {
                        sAuthMode = "WPA-EAP、WPA2-EAP";
                        break;
                    } else if (isWPA2EAP) {
                        sAuthMode = "WPA2-EAP";
                        break;
                    } else if (isWPAEAP) {
                        sAuthMode = "WPA-EAP";
                        break;
                    }

                }
            }
        }
        return sAuthMode;
    }

    /**
     * Parses the Build.VERSION.SDK string; if it is not a number the result is 0, and getWIFIInfo
     * then returns the SSID with its quotes kept.
     */
    private int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {

        }
        return version;
    }

    private View popupWindowWifi = null;
    private TextView popupText = null, popupTime = null, popupCancel = null, popupFinish = null;
    /**
     * The popup and its views are created once by showFind and reused by every later tick and run.
     */
    private PopupWindow m_pwWifiSelect = null;

    /**
     * Called once per second by the STOP loop. The first call inflates the layout and creates the
     * popup; every call sets the message and time text, sets the two button listeners again and
     * shows the popup centered over m_rlParent. The time label is the peizhi_device string
     * followed by time and ")".
     */
    private void showFind(String msg, String time) {

        if (popupWindowWifi == null) {
            popupWindowWifi = LayoutInflater.from(mContext).inflate(
                    R.layout.popup_window_find_config_device, null);
            popupText = (TextView) popupWindowWifi
                    .findViewById(R.id.tvFindDeviceText);
            popupTime = (TextView) popupWindowWifi
                    .findViewById(R.id.tvTime);
            popupCancel = (TextView) popupWindowWifi.findViewById(R.id.tvCancel);
            popupFinish = (TextView) popupWindowWifi.findViewById(R.id.tvFinish);

        }


        if (m_pwWifiSelect == null) {
            m_pwWifiSelect = new PopupWindow(popupWindowWifi, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }
        if (m_pwWifiSelect.isShowing()) {
            popupText.setText(msg);
            popupTime.setText(mContext.getResources().getString(R.string.peizhi_device) + time + ")");
        }

        popupText.setText(msg);
        popupTime.setText(mContext.getResources().getString(R.string.peizhi_device) + time + ")");
        popupCancel.setOnClickListener(new View.OnClickListener() {

            // Setting count to 0 makes the CONFIG_DEVICE and STOP loops stop at their next tick. The STOP
            // branch then calls StopAirKiss and dismiss once more.
            @Override
            public void onClick(View v) {
                airKiss.StopAirKiss();
                m_pwWifiSelect.dismiss();
                count = 0;
            }
        });
        // Ends the run the same way as cancel, then asks MainActivity to switch to screen 1.
        popupFinish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                airKiss.StopAirKiss();
                m_pwWifiSelect.dismiss();
                count = 0;
                MainActivity.getMainActivity().switchActivity(1);
            }
        });


        m_pwWifiSelect.setFocusable(true);
        m_pwWifiSelect.showAtLocation(
                m_rlParent, Gravity.CENTER, 0, 0);


    }

    /**
     * Only closes the popup and leaves count alone. While a run is active, the next STOP tick
     * calls showFind, which shows it again.
     */
    private View.OnClickListener hidePop = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (m_pwWifiSelect != null) {
                m_pwWifiSelect.dismiss();
            }
        }
    };

    /**
     * Toggles the password field between plain and masked text and swaps the eye icon; showPwd
     * records which state is shown.
     */
    private View.OnClickListener pwdShow = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!showPwd) {
                m_etPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                m_imgShowPwd.setImageResource(R.drawable.show_pwd);
                showPwd = true;
            } else {
                m_etPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                m_imgShowPwd.setImageResource(R.drawable.hint_pwd);
                showPwd = false;
            }
        }
    };

    //获取当前界面的名称
    public static String getActivityName(){
        // Returns a fixed string, so renaming the class does not change this value.
        return "AKeyConfigActivity";
    }
}

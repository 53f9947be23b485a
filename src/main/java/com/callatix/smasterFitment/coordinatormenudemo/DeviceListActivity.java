/*
 * Shows the user's saved devices in a list and keeps each entry's connection state current. From
 * the list the user can reconnect, control, rename, share or delete a device, add one by QR code
 * or LAN scan, and send all-on, all-off or mode commands to every online device. onCreate loads
 * rows from DeviceInfoDao into deviceList, binds DeviceAdapter to that same list, registers
 * mBroadcastReceiver and then asks MainActivity to log in. The work of connecting and sending is
 * handed to MainActivity through initDevice followed by connectDevice, and sendData. Results come
 * back as broadcasts that change entries of deviceList before each deviceAdapter.updateList
 * refresh. deviceList, selectDevice, find_list and time are shared by the listeners, the receiver
 * and the handler.
 */
package com.callatix.smasterFitment.coordinatormenudemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.activity.ControlDeviceActivity;
import com.callatix.smasterFitment.activity.ShareDeviceActivity;
import com.callatix.smasterFitment.adapter.DeviceAdapter;
import com.callatix.smasterFitment.base.BaseActivity;
import com.callatix.smasterFitment.data.CreateControlDevice;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.callatix.smasterFitment.utl.BaseVolume;
import com.callatix.smasterFitment.utl.XlinkUtils;
import com.callatix.smasterFitment.view.AreaAddWindow;
import com.callatix.smasterFitment.view.AreaAddWindowHint;

import example.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的设备界面
 */

public class DeviceListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The activity itself, set in onCreate; used for DAOs, resources, inflaters and intents.
     */
    private Context mContext;
    /**是否有网络*/
    private ConnectivityManager connectivityManager;     //获取连接管理器
    /**
     * Latest active network, re-read on each connectivity broadcast; null means there is no
     * network.
     */
    private NetworkInfo info;
    /** 跟布局*/
    private RelativeLayout m_llParent;
    /**自定义PopuWindow,当长按设备 弹出*/
    private PopupWindow m_popupWindowLong;
    /**弹出多模式选择*/
    private PopupWindow m_popupWindowMode;
    /** 二维码图标*/
    private ImageView m_imgTwoScan = null;
    /**长按设备之后的弹出框*/
    private View popupWindowViewLong;
    /**点击模式之后的弹出框*/
    private View popupWindowViewMode;
    /**搜索设备弹出框的布局*/
    private View popupWindowWifi = null;
    /**
     * Views inside the search popup, looked up once when showFind first inflates it.
     */
    private TextView popupCancel = null;
    private TextView popupText = null;
    private TextView popupTime = null;
    /** 全开  全关  模式 在listview顶部的三个textview*/
    private TextView m_tvAllOpen,m_tvAllClose,m_tvMode;
    /** 当搜索 设备 弹出框 */
    private PopupWindow m_pwWifiSelect = null;
    /** 设备list*/
    private ListView m_lvDevice = null;
    /**list 适配器*/
    private DeviceAdapter deviceAdapter = null;
    /**设备数据*/
    private ArrayList<DeviceInfoCache> deviceList = new ArrayList<DeviceInfoCache>();
    /**当前选择的设备*/
    private DeviceInfoCache  selectDevice = null;
    /** 当前 activity 实例*/
    private static DeviceListActivity deviceListActivity;
    /**
     * Order matters: initUi fills deviceList and the adapter before the receiver can touch them.
     * The receiver is registered before startLogin, so the "onLogin" broadcast that starts all
     * connections can be received.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_device_list);
        mContext = this;
        MyApp.getApp().auth = true;
        // Kept in a static field so other classes can reach the list screen through
        // getDeviceListActivity.
        deviceListActivity = this;

        initUi();
        //接受广播
        reciverBand();
        // Because this is set after initUi, this listener replaces the activity's own onClick on
        // this button and opens the menu directly.
        findViewById(R.id.imgbtn_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getMainActivity().openMenu();
            }
        });
        // 登陆
        MainActivity.getMainActivity().startLogin();
    }

    /**获取当前activity 实例*/
    public static DeviceListActivity getDeviceListActivity(){
        // Returns the most recently created instance, or null if onCreate has not run yet.
        return deviceListActivity;
    }

    /**
     * 让设备列表重新获取焦点
     * */
    public void getFocusable(){
        // Sets both focus flags before requesting focus, so the list can take focus in touch mode
        // as well as through key navigation.
        m_lvDevice.setFocusable(true);
        m_lvDevice.setFocusableInTouchMode(true);
        m_lvDevice.requestFocus();
        m_lvDevice.requestFocusFromTouch();
    }

    /**
     * Builds the list from the database and wires all click handlers. Every stored device starts
     * as connecting, because no link state is known until the login broadcast and the later status
     * broadcasts arrive.
     */
    private void initUi() {
        /** 获取所有已经添加过的设备 并且设置都是连接中状态*/
        DeviceInfoDao dao = new DeviceInfoDao(mContext);
        // Replaces the field's initial empty list. The adapter receives this same instance, so
        // later edits to deviceList are what updateList redraws.
        deviceList = dao.queryAllDevice();
        for (DeviceInfoCache device:deviceList){
            device.setOnLine(BaseVolume.DEVICE_CONNECTING);
        }
        // The DAO is opened per use and closed as soon as the read finishes; every other DAO use
        // in this class follows the same open/close pattern.
        dao.closeDb();
        m_llParent = (RelativeLayout)findViewById(R.id.content_frame);
        m_imgTwoScan = (ImageView)findViewById(R.id.tvTwoScan);
        m_lvDevice=(ListView)findViewById(R.id.lvDevice);
        deviceAdapter = new DeviceAdapter(deviceList,mContext);
        m_lvDevice.setAdapter(deviceAdapter);
        m_tvAllOpen = (TextView)findViewById(R.id.tvAllOpen);
        m_tvAllClose = (TextView)findViewById(R.id.tvAllClose);
        m_tvMode = (TextView)findViewById(R.id.tvAllMode);
        m_tvAllOpen.setOnClickListener(this);
        m_tvAllClose.setOnClickListener(this);
        m_tvMode.setOnClickListener(this);
        /**
         * 这些view 都要设置为单机事件
         * */
        findViewById(R.id.imgbtn_top_left).setOnClickListener(this);
        findViewById(R.id.imgSeek).setOnClickListener(this);
        m_imgTwoScan.setOnClickListener(this);
        /**
         * listview 点击事件 可以响应控制灯
         * 如果当前设备离线 则重新连接
         * */
        m_lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (deviceList.get(position).getOnLine() == BaseVolume.DEVICE_NOT_LINE) {
                    deviceList.get(position).setOnLine(BaseVolume.DEVICE_CONNECTING);
                    // initDevice takes a list, so the single device is wrapped in a one-element
                    // list; initDevice is always called before connectDevice.
                    final ArrayList<DeviceInfoCache> deviceInfoCaches = new ArrayList<>();
                    deviceInfoCaches.add(deviceList.get(position));
                    deviceAdapter.updateList(deviceList);
                    MainActivity.getMainActivity().initDevice(deviceInfoCaches);
                    MainActivity.getMainActivity().connectDevice(deviceList.get(position));
                }else if (deviceList.get(position).getOnLine() == BaseVolume.DEVICE_ON_LINE){
                    Intent intent = new Intent(mContext, ControlDeviceActivity.class);
                    intent.putExtra("device",deviceList.get(position));
                    startActivity(intent);
                }
            }
        });
        /**
         * listview 长按事件
         * 长按设备弹出菜单 可以重命名  删除  分享
         * */
        m_lvDevice.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembers the pressed entry; the rename, share and delete handlers all act on
                // selectDevice.
                selectDevice = deviceList.get(position);
                showEditDevice();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    // 注册广播接收
    private void reciverBand() {
        // Listens for login, per-device status, newly added devices, reconnect requests,
        // user-offline and connectivity changes; the receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BaseVolume.BROADCAST_RECVPIPE_LAN);
        intentFilter.addAction(BaseVolume.BROADCAST_RECVPIPE);
        intentFilter.addAction(BaseVolume.BROADCAST_DEVICE_CHANGED);
        intentFilter.addAction(BaseVolume.BROADCAST_DEVICE_SYNC);
        intentFilter.addAction("onLogin");
        intentFilter.addAction("BROADCAST_DEVICE_STATUE");
        intentFilter.addAction("UPDATE_ACTION_DEVICELIST");
        intentFilter.addAction("UPDATE_DEVICE_STATE");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("USER_NOT_LINE");
        registerReceiver(mBroadcastReceiver,intentFilter);
    }

    /**
     *  当长按设备时候显示 一个 popuwindow 里面有三个按钮
     *  重命名  分享  删除
     * */
    private void showEditDevice() {
        // The popup view is inflated once and reused. Taps on the four edge views dismiss it
        // through hidePop, and the three text buttons start rename, share and delete.
        if (popupWindowViewLong == null){
            popupWindowViewLong = LayoutInflater.from(mContext).inflate(R.layout.popupwindo_device_long,null);
            popupWindowViewLong.findViewById(R.id.vLeft).setOnClickListener(hidePop);
            popupWindowViewLong.findViewById(R.id.vRight).setOnClickListener(hidePop);
            popupWindowViewLong.findViewById(R.id.vTop).setOnClickListener(hidePop);
            popupWindowViewLong.findViewById(R.id.vBottom).setOnClickListener(hidePop);
            popupWindowViewLong.findViewById(R.id.tvReName).setOnClickListener(reName);
            popupWindowViewLong.findViewById(R.id.tvShare).setOnClickListener(shareDevice);
            popupWindowViewLong.findViewById(R.id.tvDelete).setOnClickListener(deleteDevice);
        }
        if (m_popupWindowLong == null){
            m_popupWindowLong = new PopupWindow(popupWindowViewLong,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Full-screen popup centred over the root layout, so taps outside the menu land on the
        // edge views.
        m_popupWindowLong.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
    }

    /** 重命名设备 */
    private View.OnClickListener reName = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses the menu first, then opens a rename dialog prefilled with the current
            // name.
            m_popupWindowLong.dismiss();
            new AreaAddWindow(mContext,R.style.Dialogstyle, mContext.getResources().getString(R.string.reName),
                    new AreaAddWindow.PeriodListener() {
                @Override
                public void refreshListener(String name) {
                    // An empty name shows a tip and changes nothing, neither in the database nor
                    // in the list.
                    if (name.equals("")){
                        XlinkUtils.shortTips(getResources().getString(R.string.name_not_null));
                        return;
                    }
                    // The new name is written to the database, then copied to every list entry
                    // with the same MAC before the adapter redraws.
                    selectDevice.setName(name);
                    /** 修改数据库中 设备数据*/
                    DeviceInfoDao dao = new DeviceInfoDao(mContext);
                    dao.updateData(selectDevice);
                    dao.closeDb();
                    for (DeviceInfoCache device:deviceList){
                        if (device.getMac().equals(selectDevice.getMac())){
                            device.setName(name);
                        }
                    }
                    deviceAdapter.updateList(deviceList);
                }
            },selectDevice.getName())
                    .show();
        }
    };
    /** 分享设备*/
    private View.OnClickListener shareDevice = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the share screen with the selected device passed as the "device" extra.
            m_popupWindowLong.dismiss();
            Intent intent = new Intent(mContext, ShareDeviceActivity.class);
            intent.putExtra("device",selectDevice);
            startActivity(intent);
        }
    };

    /** 删除设备 */
    private View.OnClickListener deleteDevice = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks for confirmation first. Only when confirmed does it drop the connection in
            // MainActivity, delete the database row by MAC and remove matching entries from
            // deviceList.
            m_popupWindowLong.dismiss();
            new AreaAddWindowHint(mContext,R.style.Dialogstyle, mContext.getResources().getString(R.string.system_hint),
                    new AreaAddWindowHint.PeriodListener() {
                        @Override
                        public void refreshListener(String name) {
                            /** 删除连接  删除数据库中设备 删除list中设备 刷新适配器*/
                            MainActivity.getMainActivity().deleteDevice(selectDevice);
                            // Deletion in the database is keyed by MAC, the same key used to find
                            // the entries to remove from the list.
                            DeviceInfoDao dao = new DeviceInfoDao(mContext);
                            dao.deleteData(selectDevice.getMac());
                            dao.closeDb();
                            for (int i = 0;i < deviceList.size();i++){
                                if (deviceList.get(i).getMac().equals(selectDevice.getMac())){
                                    deviceList.remove(i);
                                }
                            }
                            deviceAdapter.updateList(deviceList);
                        }
                    },mContext.getResources().getString(R.string.delete_content))
                    .show();
        }
    };

    /** 隐藏弹出框 */
    private View.OnClickListener hidePop = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by both popups. Each window is checked for null because either one may never
            // have been created.
            if (m_popupWindowLong != null && m_popupWindowLong.isShowing()){
                m_popupWindowLong.dismiss();
            }
            if (m_popupWindowMode != null && m_popupWindowMode.isShowing()){
                m_popupWindowMode.dismiss();
            }
        }
    };

    /**
     * 二维码返回后 自动添加设备并连接 已经存在则提示
     * 格式: gicisky_MAC_设备ID   简单的字符截取下
     * */
    public void onQRImageResult(Intent data) {
        // Expects text of the form gicisky_MAC_ID. For example, "gicisky_ABC_42" gives MAC "ABC"
        // and device ID 42, which are used to build an XDevice and a new database row. The device
        // then connects and is appended to the list.
        if (data != null) {
            String scanResult = data.getStringExtra("result");
            String [] str = scanResult.split("_");
            // Rejects text with fewer than three parts, a wrong first part, or a non-numeric third
            // part, so parseInt below receives only digits. Any parts after the third are ignored.
            if (str.length < 3 || !str[0].equals("gicisky") || !str[2].matches("\\d+")){
                XlinkUtils.shortTips(mContext.getResources().getString(R.string.jiexi_error));
                return;
            }
            String mac = str[1];
            String name = mContext.getResources().getString(R.string.device);
            XDevice device =CreateXDevice(mac,Integer.parseInt(str[2]));
            DeviceInfoDao dao = new DeviceInfoDao(mContext);
            // A MAC already in the database only shows a tip; nothing is inserted or connected.
            if (dao.isDeviceExist(mac)){
                dao.closeDb();
                XlinkUtils.shortTips(mContext.getResources().getString(R.string.device_have));
                return;
            }
            // Stored with the product ID and the default device name, then read back by MAC so the
            // list holds the stored form of the row.
            dao.insertSingleData(new DeviceInfoCache(BaseVolume.PRODUCTID,name,"8888",mac,device));
            DeviceInfoCache cache = dao.featchDeviceByID(mac);
            dao.closeDb();
            // Same start-up sequence as every new device here: mark connecting, initDevice,
            // connectDevice, then append and redraw.
            cache.setOnLine(BaseVolume.DEVICE_CONNECTING);
            final ArrayList<DeviceInfoCache> deviceInfoCaches = new ArrayList<>();
            deviceInfoCaches.add(cache);
            MainActivity.getMainActivity().initDevice(deviceInfoCaches);
            MainActivity.getMainActivity().connectDevice(cache);
            deviceList.add(cache);
            deviceAdapter.updateList(deviceList);
        }
    }

    /** 生成 连接设备 数据*/
    private XDevice CreateXDevice(String mac,int deviceId){
        // Wraps the device fields in {"device": {...}, "protocol": 1} and hands that to
        // XlinkAgent.JsonToDevice. Only the MAC and device ID vary between calls. If building the
        // JSON throws, the exception is printed and null is returned.
        JSONObject json_svrcfg = new JSONObject();
        XDevice xDevice = null;
        try {
            json_svrcfg.put("mucSoftVersion",1);
            json_svrcfg.put("mcuHardVersion",1);
            json_svrcfg.put("deviceName","");
            json_svrcfg.put("deviceID",deviceId);
            json_svrcfg.put("deviceIP","");
            json_svrcfg.put("devicePort",0);
            json_svrcfg.put("macAddress",mac);
            json_svrcfg.put("productID",BaseVolume.PRODUCTID);
            json_svrcfg.put("version",1);
            json_svrcfg.put("deviceInit",true);
            JSONObject json = new JSONObject();
            json.put("device", json_svrcfg);
            json.put("protocol", 1);
            xDevice =  XlinkAgent.JsonToDevice(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return xDevice;
    }
    /**本次搜索到的设备*/
    private List<XDevice> find_list = new ArrayList<>();

    private void findDevice() {
        // Starts one product-filtered scan whose results go to scanListener. A nonzero return is
        // shown in a toast with the code, and no devices are reported for that call.
        int ret = XlinkAgent.getInstance().scanDeviceByProductId(BaseVolume.PRODUCTID, scanListener);
        Log.e("查找设备","返回状态："+ret);
        if (ret != 0) {
            Toast.makeText(mContext, "调用Scan失败! ret = " + ret, Toast.LENGTH_SHORT).show();
            return;
        }
    }


    /** 扫描连接设备  。  发现已经存在设备 则去连接*/
    ScanDeviceListener scanListener = new ScanDeviceListener() {
        // Handles each scan hit. An unknown MAC is stored under the name "0", connected and
        // appended to the list. A known MAC only triggers a reconnect for matching entries that
        // are offline; online or connecting ones are left alone.
        @Override
        public void onGotDeviceByScan(XDevice xDevice) {
            // 连接搜索到的设备
            Log.e("设备","找到设备："+ XlinkAgent.deviceToJson(xDevice).toString());
            DeviceInfoDao dao = new DeviceInfoDao(mContext);
            if (!dao.isDeviceExist(xDevice.getMacAddress())){
                dao.insertSingleData(new DeviceInfoCache(xDevice.getProductId(),"0","8888",xDevice.getMacAddress(),xDevice));
                DeviceInfoCache device = dao.featchDeviceByID(xDevice.getMacAddress());
                dao.closeDb();
                device.setOnLine(BaseVolume.DEVICE_CONNECTING);
                final ArrayList<DeviceInfoCache> deviceInfoCaches = new ArrayList<>();
                deviceInfoCaches.add(device);
                MainActivity.getMainActivity().initDevice(deviceInfoCaches);
                MainActivity.getMainActivity().connectDevice(device);
                deviceList.add(device);
                deviceAdapter.updateList(deviceList);
            }else{
                for (DeviceInfoCache device:deviceList){
                    if (device.getMac().equals(xDevice.getMacAddress())) {
                        if (device.getOnLine() == BaseVolume.DEVICE_NOT_LINE) {
                            device.setOnLine(BaseVolume.DEVICE_CONNECTING);
                            final ArrayList<DeviceInfoCache> deviceInfoCaches = new ArrayList<>();
                            deviceInfoCaches.add(device);
                            MainActivity.getMainActivity().initDevice(deviceInfoCaches);
                            MainActivity.getMainActivity().connectDevice(device);
                        }
                    }
                }
                deviceAdapter.updateList(deviceList);
            }
            // Scans repeat every second, so the same device can answer several times. For example,
            // one device replying to all five scans is still counted once.
            boolean isAdd = false;
            for (XDevice xDevice1:find_list){
                if (xDevice1.getMacAddress().equals(xDevice.getMacAddress())){
                    isAdd = true;
                }
            }
            if (!isAdd)find_list.add(xDevice);
            // In the known-device branch this is where the DAO opened for the existence check gets
            // closed.
            dao.closeDb();
        }
    };

    /**
     * 接受数据更新
     * 接受一些连接状态
     * 网络断开状态
     * 连接状态
     * 设备不在线等。。
     *
     * */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "onLogin" is tested in its own if statement; every other action goes through the
            // else-if chain below.
            String action = intent.getAction();
            // After login, every device is initialised and connected in one go. UPDATE_State is
            // then posted for ten seconds later to mark any device still connecting as offline.
            if (action.equals("onLogin")) {
                MainActivity.getMainActivity().initDevice(deviceList);
                for (DeviceInfoCache device:deviceList){
                    device.setOnLine(BaseVolume.DEVICE_CONNECTING);
                    MainActivity.getMainActivity().connectDevice(device);
                }
                handler.sendEmptyMessageDelayed(UPDATE_State,10000);
                deviceAdapter.updateList(deviceList);
            }
            if (action.equals(BaseVolume.BROADCAST_RECVPIPE_LAN)) {
                String DATA = intent.getStringExtra("RESULT_DATA");
                XDevice xDevice = (XDevice)intent.getSerializableExtra("RESULT_XDEVICE");
                String mac = xDevice.getMacAddress();
            } else if (action.equals(BaseVolume.BROADCAST_RECVPIPE)) {
                String DATA = intent.getStringExtra("RESULT_DATA");
                XDevice xDevice = (XDevice)intent.getSerializableExtra("RESULT_XDEVICE");
                String mac = xDevice.getMacAddress();
            } else if (action.equals(BaseVolume.BROADCAST_DEVICE_CHANGED)) {
                // A missing status defaults to -1 and changes nothing. For a matching MAC, -3 sets
                // the device online and -2 sets it offline, and any other value leaves it
                // unchanged. The adapter is redrawn in every case.
                int status = intent.getIntExtra("status", -1);
                String device_mac = intent.getStringExtra("DEVICE_MAC");
                if (status != -1) {
                    if (status == -3) {
                        for (DeviceInfoCache device:deviceList){
                            if (device.getMac().equals(device_mac)){
                                device.setOnLine(BaseVolume.DEVICE_ON_LINE);
                            }
                        }
                    } else if (status == -2) {
                        for (DeviceInfoCache device:deviceList){
                            if (device.getMac().equals(device_mac)){
                                device.setOnLine(BaseVolume.DEVICE_NOT_LINE);
                            }
                        }
                    }
                }
                deviceAdapter.updateList(deviceList);
            }else if (action.equals("USER_NOT_LINE")){
                for (DeviceInfoCache device:deviceList){
                    device.setOnLine(BaseVolume.DEVICE_NOT_LINE);
                }
                deviceAdapter.updateList(deviceList);
            } else if (action.equals("BROADCAST_DEVICE_STATUE")) {
                // Matches entries by the MAC in "command_device" and stores the new XDevice in
                // both cases. On connect it also sends the command built by ControlLightUpdateTime
                // to that device; on disconnect it only marks the device offline.
                String command_device = intent.getStringExtra("command_device");
                XDevice xDevice = (XDevice) intent.getSerializableExtra("xDevice");
                boolean ERROR = intent.getBooleanExtra("BROADCAST_DEVICE_PWD_ERROR",false);
                boolean isConect = intent.getBooleanExtra("BROADCAST_DEVICE_STATUE",false);
                if (isConect){
                    for (DeviceInfoCache device:deviceList){
                        if (device.getMac().equals(command_device)) {
                            device.setOnLine(BaseVolume.DEVICE_ON_LINE);
                            device.setXDevice(xDevice);
                            String data = CreateControlDevice.ControlLightUpdateTime();
                            MainActivity.getMainActivity().sendData(device,data);
                        }
                    }
                }else{
                    for (DeviceInfoCache device:deviceList){
                        if (device.getMac().equals(command_device)) {
                            device.setOnLine(BaseVolume.DEVICE_NOT_LINE);
                            device.setXDevice(xDevice);
                        }
                    }
                }
                deviceAdapter.updateList(deviceList);
            }else if (action.equals("UPDATE_ACTION_DEVICELIST")) {  // 添加了新设备  添加到当前list
                // The new device arrives as the "device" extra. It goes through the usual start-up
                // sequence only when ADD_DEVICE is true; otherwise it is ignored.
                boolean isAdd = (Boolean) intent.getSerializableExtra("ADD_DEVICE");
                DeviceInfoCache device = (DeviceInfoCache) intent.getSerializableExtra("device");
                if (isAdd){
                    device.setOnLine(BaseVolume.DEVICE_CONNECTING);
                    final ArrayList<DeviceInfoCache> deviceInfoCaches = new ArrayList<>();
                    deviceInfoCaches.add(device);
                    MainActivity.getMainActivity().initDevice(deviceInfoCaches);
                    MainActivity.getMainActivity().connectDevice(device);
                    deviceList.add(device);
                    deviceAdapter.updateList(deviceList);
                }
            }else if (action.equals("UPDATE_DEVICE_STATE")) {
                // A reconnect request for one MAC acts only if that device is offline, so a device
                // already connecting or online is not connected twice.
                String macDevice = (String) intent.getSerializableExtra("DEVICE_MAC");
                for (DeviceInfoCache device : deviceList) {
                    if (device.getMac().equals(macDevice)) {
                        if (device.getOnLine() == BaseVolume.DEVICE_NOT_LINE) {
                            device.setOnLine(BaseVolume.DEVICE_CONNECTING);
                            final ArrayList<DeviceInfoCache> deviceInfoCaches = new ArrayList<>();
                            deviceInfoCaches.add(device);
                            MainActivity.getMainActivity().initDevice(deviceInfoCaches);
                            MainActivity.getMainActivity().connectDevice(device);
                        }
                    }
                }
                deviceAdapter.updateList(deviceList);
            }else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Only the loss of a network is handled: every device goes offline. Regaining a
                // network changes nothing here.
                connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                //判断当前是否有网络连接
                if(info == null || !info.isAvailable()){
                    Log.e("网络监听","没有网络");
                    for (DeviceInfoCache device:deviceList){
                        device.setOnLine(BaseVolume.DEVICE_NOT_LINE);
                    }
                    deviceAdapter.updateList(deviceList);
                }
            }

        }
    };

    /**
     * Message code for the ten-second timeout after login. Both codes are case labels in one
     * switch, so a clash with BaseVolume.FIND_DEVICE would not compile.
     */
    private final int UPDATE_State = 333;
    /**
     * Created with no looper argument during construction, so messages run on the main thread
     * alongside the receiver and click handlers.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case BaseVolume.FIND_DEVICE:
                    // One tick of the search countdown. Starting from time 5, ticks at 5, 4, 3, 2
                    // and 1 each update the popup, scan once and post the next tick one second
                    // later. At 0 the search ends: find_list is cleared and the popup is closed.
                    // Cancel sets time to 0, so the next tick ends the search.
                    if (time > 0 ){
                        showFind(mContext.getResources().getString(R.string.find_ing)+find_list.size(),time+"s");
                        findDevice();
                        time--;
                        handler.sendEmptyMessageDelayed(BaseVolume.FIND_DEVICE,1000);
                    }else{
                        time = 0;
                        find_list.clear();
                        // The popup exists here because the first tick always runs with time 5,
                        // and showFind creates it then.
                        m_pwWifiSelect.dismiss();
                        Log.e("设备","全部停止！");
                    }
                    break;
                // Only devices still connecting are changed; ones already reported online or
                // offline keep their state.
                case UPDATE_State:  // 登陆十秒后 仍在连接中的设备 全部设为离线
                        for (DeviceInfoCache device:deviceList){
                            if (device.getOnLine() == BaseVolume.DEVICE_CONNECTING) {
                                device.setOnLine(BaseVolume.DEVICE_NOT_LINE);
                            }
                        }
                        deviceAdapter.updateList(deviceList);
                    break;
            }
        }
    };

    /**
     * Seconds left in the current search, shared by onClick, the handler tick and the popup's
     * cancel button.
     */
    private int time = 5;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgbtn_top_left:
                mContext.sendBroadcast(new Intent("SHOW_MENU_VIEW_TAG"));
                break;
             case R.id.tvTwoScan:
                 MainActivity.getMainActivity().gotoCaptureActivity();
                  break;
             case R.id.imgSeek:
                 // Scanning needs Wi-Fi; without it a tip is shown and no search starts.
                 if (!MyApp.isWifi(mContext)){
                     XlinkUtils.shortTips(mContext.getResources().getString(R.string.please_connecte_wifi_scan));
                     return;
                 }
                 // Resets the countdown and the found list before the first tick runs immediately.
                 time = 5;
                 find_list.clear();
                 handler.sendEmptyMessage(BaseVolume.FIND_DEVICE);
                 break;
             case R.id.tvAllOpen:
                // Fixed command strings sent as-is, and only to devices that are online.
                SendData("aa0a010000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000bbb");
                 break;
             case R.id.tvAllClose:
                 SendData("aa0a000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000abb");
                 break;
             case R.id.tvAllMode:
                 // The mode button toggles the popup: tapping while it is showing closes it.
                 if ( m_popupWindowMode != null && m_popupWindowMode.isShowing()){
                     m_popupWindowMode.dismiss();
                 }else showSelectMode();
                 break;
        }
    }

    // 向当前list中所有在线设备发送数据
    private void SendData(String str){
        // Devices that are connecting or offline are skipped; an empty list sends nothing.
        for (DeviceInfoCache device:deviceList){
            if (device.getOnLine() == BaseVolume.DEVICE_ON_LINE){
                MainActivity.getMainActivity().sendData(device,str);
            }
        }
    }
    /**
     * The view and window are created once, but the option listeners are set again on every show.
     * The codes passed to ControlLightWorkMode are not in button order: the third option sends
     * "04" and the fourth sends "03". Each option sends to online devices and then closes the
     * popup.
     */
    private  void showSelectMode(){
        if (popupWindowViewMode == null){
            popupWindowViewMode = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_mode_select,null);
            popupWindowViewMode.findViewById(R.id.rlParent).setOnClickListener(hidePop);
        }
        if (m_popupWindowMode == null){
            m_popupWindowMode = new PopupWindow(popupWindowViewMode,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }
        popupWindowViewMode.findViewById(R.id.tvModeOne).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Mode = CreateControlDevice.ControlLightWorkMode("01");
               SendData(Mode);
                m_popupWindowMode.dismiss();
            }
        });
        popupWindowViewMode.findViewById(R.id.tvModeTwo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Mode = CreateControlDevice.ControlLightWorkMode("02");
                SendData(Mode);
                m_popupWindowMode.dismiss();
            }
        });
        popupWindowViewMode.findViewById(R.id.tvModeThree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Mode = CreateControlDevice.ControlLightWorkMode("04");
                SendData(Mode);
                m_popupWindowMode.dismiss();
            }
        });
        popupWindowViewMode.findViewById(R.id.tvModeFour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Mode = CreateControlDevice.ControlLightWorkMode("03");
                SendData(Mode);
                m_popupWindowMode.dismiss();
            }
        });
        m_popupWindowMode.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
    }

    /** 显示 搜索设备 弹出 框*/
    private  void showFind(String find,String time){
        // Called on every countdown tick. The view and window are built on the first call and then
        // reused, and both texts are set before showAtLocation so the visible popup shows the
        // latest count and seconds.
        if (popupWindowWifi ==null){
            popupWindowWifi = LayoutInflater.from(mContext).inflate(R.layout.popup_window_finddevice,null);
            popupText = (TextView) popupWindowWifi.findViewById(R.id.tvFindDeviceText);
            popupTime = (TextView) popupWindowWifi.findViewById(R.id.tvTime);
            popupCancel = (TextView) popupWindowWifi.findViewById(R.id.tvCancel);
        }
        if (m_pwWifiSelect == null){
            m_pwWifiSelect = new PopupWindow(popupWindowWifi,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (m_pwWifiSelect.isShowing()) {
            popupText.setText(find);
            popupTime.setText(mContext.getResources().getString(R.string.find_device)+time+")");
        }
        popupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_pwWifiSelect.dismiss();
                // The parameter named time hides the field, so the field is reached through
                // DeviceListActivity.this. Setting it to 0 makes the next handler tick end the
                // search.
                DeviceListActivity.this.time = 0;
            }
        });
        popupText.setText(find);
        popupTime.setText(mContext.getResources().getString(R.string.find_device)+time+")");
        m_pwWifiSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onDestroy() {
        // Stops receiving broadcasts and removes every pending handler message, which stops both
        // the search countdown and the post-login timeout. It also closes the search popup if one
        // exists.
        super.onDestroy(); unregisterReceiver(mBroadcastReceiver);
        // 离开时停止搜索和十秒后的离线标记，关闭搜索弹出框
        handler.removeCallbacksAndMessages(null);
        if (m_pwWifiSelect != null){
            m_pwWifiSelect.dismiss();
        }
    }
    /**
     * Returns a fixed literal rather than a name read from the class at run time.
     */
    public static String getActivityName() {
        return "DeviceListActivity";
    }


}

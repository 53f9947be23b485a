/*
 * Wraps the XlinkAgent SDK for the screens. Each request arrives as an Intent whose action string
 * onStartCommand dispatches: register, log in, init, connect, send data or remove a device.
 * Replies go back as broadcasts. onCreate installs the pipe listener, so data from devices is
 * rebroadcast for as long as the service lives. loginListener and connectListener turn SDK codes
 * into the extras that receivers read, and onBind returns a binder that exposes the service
 * instance.
 */
package com.callatix.smasterFitment.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.utl.BaseVolume;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.LoginListener;
import io.xlink.wifi.sdk.listener.PipeListener;

import java.util.ArrayList;

/**
 * 登录、连接、控制设备的服务。界面绑定后直接调用 onStartCommand，由 intent 的 action 决定做什么，
 * 结果都用广播发出。
 */
public class ControlService extends Service {

    public static boolean isCloseService = false;

    public class ServiceBinder extends Binder {
        public ControlService getService() {
            return ControlService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        XlinkAgent.getInstance().setPipeListener(pipeListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An action matching none of the strings does nothing and still returns START_NOT_STICKY.
        String action = intent.getAction();
        if (action.equals("REGISTER_USER")) {
            // Registration and login are started back to back; only the login result is reported,
            // through loginListener.
            XlinkAgent.getInstance().registerUser(intent.getStringExtra("APP_USER"), intent.getStringExtra("APP_PWD"));
            XlinkAgent.getInstance().login(intent.getStringExtra("APP_USER"), intent.getStringExtra("APP_PWD"), loginListener);
        } else if (action.equals("LOGIN_USER")) {
            XlinkAgent.getInstance().login(intent.getStringExtra("APP_USER"), intent.getStringExtra("APP_PWD"), loginListener);
        } else if (action.equals("INIT_DEVICE")) {
            // Each device's XDevice is handed to initDevice in list order.
            ArrayList<DeviceInfoCache> devices = (ArrayList<DeviceInfoCache>) intent.getSerializableExtra("devices");
            for (DeviceInfoCache device : devices) {
                XlinkAgent.getInstance().initDevice(device.getXDevice());
            }
        } else if (action.equals("COMMAND_DEVICE")) {
            DeviceInfoCache device = (DeviceInfoCache) intent.getSerializableExtra("device");
            XlinkAgent.getInstance().connectDevice(device.getXDevice(), connectListener);
        } else if (action.equals("CONTROL_DEVICE")) {
            DeviceInfoCache device = (DeviceInfoCache) intent.getSerializableExtra("device");
            // The data string is passed as is; the SDK's return code is only logged, never
            // broadcast.
            int ret = XlinkAgent.getInstance().sendPipeData(device.getXDevice(), intent.getStringExtra("data"));
            Log.e("ControlService", "发送数据：" + ret);
        } else if (action.equals("DELETE_BINDRELATION")) {
            DeviceInfoCache device = (DeviceInfoCache) intent.getSerializableExtra("device");
            XlinkAgent.getInstance().removeDevice(device.getXDevice());
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // redeliver this intent.
        return START_NOT_STICKY;
    }

    /** 登录成功发 onLogin (status 0)，失败发 LOGIN_ERROR (ERROR_CODE) */
    private LoginListener loginListener = new LoginListener() {
        @Override
        public void onLogin(int code) {
            // Code 0 means success; any other code is passed on unchanged as ERROR_CODE.
            if (code == 0) {
                sendBroadcast(new Intent("onLogin").putExtra("status", 0));
            } else {
                sendBroadcast(new Intent("LOGIN_ERROR").putExtra("ERROR_CODE", code));
            }
        }
    };

    /** 连接结果：BROADCAST_DEVICE_STATUE 和设备状态变化 (-3 在线, -2 离线) */
    private ConnectDeviceListener connectListener = new ConnectDeviceListener() {
        @Override
        public void onConnectDevice(XDevice xDevice, int result) {
            Intent intent = new Intent("BROADCAST_DEVICE_STATUE");
            intent.putExtra("command_device", xDevice.getMacAddress());
            intent.putExtra("xDevice", xDevice);
            // Result 0 gives true here and status -3 below; any other code gives false and -2. The
            // password-error flag is always false on this path.
            intent.putExtra("BROADCAST_DEVICE_STATUE", result == 0);
            intent.putExtra("BROADCAST_DEVICE_PWD_ERROR", false);
            sendBroadcast(intent);
            Intent changed = new Intent(BaseVolume.BROADCAST_DEVICE_CHANGED);
            changed.putExtra("status", result == 0 ? -3 : -2);
            changed.putExtra("DEVICE_MAC", xDevice.getMacAddress());
            sendBroadcast(changed);
        }
    };

    /** 设备发来的数据 */
    private PipeListener pipeListener = new PipeListener() {
        @Override
        public void onRecvPipeData(XDevice xDevice, String data) {
            Intent intent = new Intent(BaseVolume.BROADCAST_RECVPIPE_LAN);
            // The data is lower-cased before the broadcast, so receivers always see it in one
            // case.
            intent.putExtra("RESULT_DATA", data.toLowerCase());
            intent.putExtra("RESULT_XDEVICE", xDevice);
            sendBroadcast(intent);
        }
    };
}

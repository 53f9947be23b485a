/*
 * Stand-in for the Xlink IoT module SDK's agent, written from the app's callers; not the real SDK.
 * LAN part: real UDP text datagrams to the light at System properties xlink.host (unset: the
 * loopback address) and xlink.port (default 9601):
 *   SCAN <productId>        -> FOUND <mac> <deviceId> <productId>
 *   CONNECT <mac>           -> CONNECTED <mac>
 *   PIPE <mac> <hex frame>  -> PIPE <mac> <hex frame>
 * Answers reach the listeners on the main looper. Cloud part: a plain in-process stand-in that
 * keeps the registered accounts in memory.
 */
package io.xlink.wifi.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.LoginListener;
import io.xlink.wifi.sdk.listener.PipeListener;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;

public class XlinkAgent {

    public static final int PORT = 9601;
    /** 连接超时(毫秒) */
    public static final int CONNECT_TIMEOUT = 15000;

    private static XlinkAgent instance;

    public static XlinkAgent getInstance() {
        if (instance == null) {
            instance = new XlinkAgent();
        }
        return instance;
    }

    /** 云端账号 (用户名 -> 密码) */
    private HashMap<String, String> accounts = new HashMap<>();
    /** initDevice 加入、removeDevice 删除的设备 (MAC -> 设备) */
    private HashMap<String, XDevice> devices = new HashMap<>();
    /** 等待应答的连接 (MAC -> 连接) */
    private HashMap<String, Connecting> connecting = new HashMap<>();
    private ScanDeviceListener scanListener;
    private PipeListener pipeListener;
    private DatagramSocket socket;

    public void registerUser(String user, String pwd) {
        if (!accounts.containsKey(user)) {
            accounts.put(user, pwd);
        }
    }

    public void login(String user, String pwd, final LoginListener listener) {
        String known = accounts.get(user);
        final int code = known == null ? 4001007 : known.equals(pwd) ? 0 : 4001008;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLogin(code);
            }
        });
    }

    public void setPipeListener(PipeListener listener) {
        pipeListener = listener;
    }

    public int scanDeviceByProductId(String productId, ScanDeviceListener listener) {
        scanListener = listener;
        return send("SCAN " + productId);
    }

    public void initDevice(XDevice xDevice) {
        devices.put(xDevice.getMacAddress(), xDevice);
    }

    public void removeDevice(XDevice xDevice) {
        devices.remove(xDevice.getMacAddress());
    }

    public int connectDevice(XDevice xDevice, ConnectDeviceListener listener) {
        Connecting c = new Connecting(xDevice, listener);
        connecting.put(xDevice.getMacAddress(), c);
        new Handler(Looper.getMainLooper()).postDelayed(c, CONNECT_TIMEOUT);
        return send("CONNECT " + xDevice.getMacAddress());
    }

    /** 只发给 initDevice 加入过的设备，否则返回 -1 */
    public int sendPipeData(XDevice xDevice, String data) {
        if (!devices.containsKey(xDevice.getMacAddress())) {
            return -1;
        }
        return send("PIPE " + xDevice.getMacAddress() + " " + data);
    }

    /** 关闭局域网连接，忘记所有设备；下次发送时重新打开 */
    public void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        devices.clear();
        connecting.clear();
    }

    private int send(String text) {
        try {
            if (socket == null) {
                socket = new DatagramSocket();
                final DatagramSocket s = socket;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        receive(s);
                    }
                });
                thread.setDaemon(true);
                thread.start();
            }
            byte[] buf = text.getBytes("UTF-8");
            // getByName(null) gives the loopback address
            socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName(System.getProperty("xlink.host")),
                    Integer.getInteger("xlink.port", PORT)));
            return 0;
        } catch (IOException e) {
            Log.e("XlinkAgent", "send failed", e);
            return -1;
        }
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[1024];
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                final String[] f = new String(p.getData(), 0, p.getLength(), "UTF-8").split(" ");
                final String ip = p.getAddress().getHostAddress();
                final int port = p.getPort();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onAnswer(f, ip, port);
                    }
                });
            }
        } catch (IOException e) {
            // stop() 关闭了 socket
        }
    }

    private void onAnswer(String[] f, String ip, int port) {
        if (f[0].equals("FOUND") && scanListener != null) {
            scanListener.onGotDeviceByScan(new XDevice(f[1], f[3], Integer.parseInt(f[2]), ip, port));
        } else if (f[0].equals("CONNECTED")) {
            Connecting c = connecting.remove(f[1]);
            if (c != null) {
                c.listener.onConnectDevice(c.xDevice, 0);
            }
        } else if (f[0].equals("PIPE") && devices.containsKey(f[1]) && pipeListener != null) {
            pipeListener.onRecvPipeData(devices.get(f[1]), f[2]);
        }
    }

    /** 一次连接；CONNECT_TIMEOUT 到时仍无应答则回调 -1 */
    private class Connecting implements Runnable {
        XDevice xDevice;
        ConnectDeviceListener listener;

        Connecting(XDevice xDevice, ConnectDeviceListener listener) {
            this.xDevice = xDevice;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (connecting.get(xDevice.getMacAddress()) == this) {
                connecting.remove(xDevice.getMacAddress());
                listener.onConnectDevice(xDevice, -1);
            }
        }
    }

    public static JSONObject deviceToJson(XDevice xDevice) {
        JSONObject json = new JSONObject();
        try {
            JSONObject device = new JSONObject();
            device.put("macAddress", xDevice.macAddress);
            device.put("productID", xDevice.productId);
            device.put("deviceID", xDevice.deviceId);
            device.put("deviceIP", xDevice.deviceIP);
            device.put("devicePort", xDevice.devicePort);
            json.put("device", device);
            json.put("protocol", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static XDevice JsonToDevice(JSONObject json) {
        JSONObject device = json.optJSONObject("device");
        return new XDevice(device.optString("macAddress"), device.optString("productID"), device.optInt("deviceID"),
                device.optString("deviceIP"), device.optInt("devicePort"));
    }
}

/*
 * Serializable record for one device, passed as an intent extra between screens and the service
 * and rebuilt from database rows. After construction, only the name, the XDevice and the online
 * state can change.
 */
package com.callatix.smasterFitment.data;

import java.io.Serializable;

import io.xlink.wifi.sdk.XDevice;

/**
 * 设备信息 (一个灯)
 * onLine: 0 连接中, 1 在线, 2 离线
 */
public class DeviceInfoCache implements Serializable {

    private String productId;
    private String name;
    private String password;
    private String mac;
    private XDevice xDevice;
    /**
     * Starts at 0 and is set by callers from status updates; DeviceAdapter turns it into a label.
     */
    private int onLine;

    public DeviceInfoCache(String productId, String name, String password, String mac, XDevice xDevice) {
        this.productId = productId;
        this.name = name;
        this.password = password;
        this.mac = mac;
        this.xDevice = xDevice;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public String getMac() {
        return mac;
    }

    public XDevice getXDevice() {
        return xDevice;
    }

    public void setXDevice(XDevice xDevice) {
        this.xDevice = xDevice;
    }

    public int getOnLine() {
        return onLine;
    }

    public void setOnLine(int onLine) {
        this.onLine = onLine;
    }
}

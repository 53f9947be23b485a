/*
 * Stand-in for the Xlink IoT module SDK's device record, written from the app's callers; not the
 * real SDK. Built by XlinkAgent (scan answers, JsonToDevice) and read back with deviceToJson.
 */
package io.xlink.wifi.sdk;

import java.io.Serializable;

public class XDevice implements Serializable {

    String macAddress;
    String productId;
    int deviceId;
    String deviceIP;
    int devicePort;

    XDevice(String macAddress, String productId, int deviceId, String deviceIP, int devicePort) {
        this.macAddress = macAddress;
        this.productId = productId;
        this.deviceId = deviceId;
        this.deviceIP = deviceIP;
        this.devicePort = devicePort;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getProductId() {
        return productId;
    }

    public int getDeviceId() {
        return deviceId;
    }
}

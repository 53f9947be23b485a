/*
 * Stand-in for an Xlink IoT module SDK callback (connect result); not the real SDK. Called on the
 * main looper: result 0 when the light answered, -1 when it did not
 * answer within XlinkAgent.CONNECT_TIMEOUT ms.
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface ConnectDeviceListener {
    void onConnectDevice(XDevice xDevice, int result);
}

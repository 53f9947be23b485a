/*
 * Stand-in for the Xlink IoT module SDK's scan callback, written from the app's callers; not the
 * real SDK. Called on the main looper once for each light that answers a scan.
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface ScanDeviceListener {
    void onGotDeviceByScan(XDevice xDevice);
}

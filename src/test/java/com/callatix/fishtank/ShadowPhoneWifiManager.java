package com.callatix.fishtank;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The host's part: a phone reports its Wi-Fi to every WifiManager; Robolectric keeps it per
 * instance, and each embedded screen has its own.
 */
@Implements(WifiManager.class)
public class ShadowPhoneWifiManager extends ShadowWifiManager {

    private static WifiInfo info;

    @Override
    public void setConnectionInfo(WifiInfo wifiInfo) {
        info = wifiInfo;
    }

    @Implementation
    @Override
    protected WifiInfo getConnectionInfo() {
        return info != null ? info : super.getConnectionInfo();
    }
}

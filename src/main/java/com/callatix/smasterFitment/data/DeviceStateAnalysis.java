/*
 * Finds or creates one DeviceState per gateway mac, holding all of them in a static list and
 * exposing the latest result through DeviceSta on a lazily created shared instance.
 */
package com.callatix.smasterFitment.data;

import java.util.ArrayList;

/**
 * 数据保存类
 */
public class DeviceStateAnalysis {
    private static DeviceStateAnalysis s_deviceState;
    public static ArrayList<DeviceState> list = new ArrayList<>();
    public DeviceState DeviceSta;

    /**
     * The instance is created on first call without any locking.
     */
    public static DeviceStateAnalysis getTemperState() {
        if (s_deviceState == null)
            s_deviceState = new DeviceStateAnalysis();
        return s_deviceState;
    }

    public void dataAnalysis(String rev, String mac) {
        // Cleared first so the null check below reacts only to a match found in this call.
        DeviceSta = null;
        if (list.size() > 0) {
            // The whole list is scanned, so if two entries share a mac the last one wins.
            for (DeviceState dt : list) {
                if (dt.getMac().equals(mac)) {
                    DeviceSta = dt;
                }
            }
        }
        if (DeviceSta == null) {
            DeviceSta = new DeviceState();
            DeviceSta.setMac(mac);
            list.add(DeviceSta);
        }
    }

}

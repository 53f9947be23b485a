/*
 * Stand-in for an Xlink IoT module SDK callback (data a light sends); not the real SDK. Called on
 * the main looper with the frame as the light sent it (hex text).
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface PipeListener {
    void onRecvPipeData(XDevice xDevice, String data);
}

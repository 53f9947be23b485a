/*
 * Stand-in for an Xlink IoT module SDK callback (cloud sign-in result); not the real SDK. Called
 * on the main looper: 0 signed in, 4001007 unknown account, 4001008 wrong password.
 */
package io.xlink.wifi.sdk.listener;

public interface LoginListener {
    void onLogin(int code);
}

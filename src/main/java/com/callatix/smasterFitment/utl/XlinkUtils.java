/*
 * Static helpers: a short toast, the device's ANDROID_ID, and an MD5 hex digest.
 */
package com.callatix.smasterFitment.utl;

import android.content.Context;
import android.provider.Settings;
import android.widget.Toast;

import example.MyApp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 常用工具
 */
public class XlinkUtils {

    /**
     * 短提示
     */
    public static void shortTips(String tips) {
        // Uses the application object from MyApp as the context, so it needs no activity.
        Toast.makeText(MyApp.getApp(), tips, Toast.LENGTH_SHORT).show();
    }

    /**
     * 手机标识 (ANDROID_ID)，没有时返回 ""
     */
    public static String getNewIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            return "";
        }
        return id;
    }

    /**
     * MD5，小写十六进制
     */
    public static String MD5(String str) {
        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // & 0xff makes the byte unsigned, so 0xAB prints as ab rather than a negative
                // number; %02x pads 0x0a to 0a, giving 32 characters in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }
}

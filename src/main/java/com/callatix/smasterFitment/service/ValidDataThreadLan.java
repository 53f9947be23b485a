/*
 * Loops and logs on every pass until setStart(false) is called; the flag starts true, so the loop
 * runs as soon as start() is called.
 */
package com.callatix.smasterFitment.service;

import android.util.Log;

public class ValidDataThreadLan extends Thread {

    public static String resultDataLan = "";

    private volatile boolean isStart = true;
    public void setStart (boolean isStart){
        this.isStart = isStart;
    }

    public void run(){

        while (isStart){
            Log.e("异步解析","局域网");
            resultDataLan.length();
        }

    }
}

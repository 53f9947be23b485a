/*
 * Loops on its own thread and logs on every pass until another thread calls setStart(false); the
 * volatile flag makes that write visible.
 */
package com.callatix.smasterFitment.service;

import android.util.Log;

public class ValidDataThread extends Thread {

    public static String resultDataWan = "";

    private volatile boolean isStart = true;
    public void setStart (boolean isStart){
        this.isStart = isStart;
    }

    public void run(){

        while (isStart){
            Log.e("异步解析","云端");
            resultDataWan.length();
        }

    }
}

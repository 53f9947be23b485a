/*
 * Screen that closes itself as soon as it is created, so opening it returns straight to the
 * caller.
 */
package com.callatix.smasterFitment.activity;

import android.os.Bundle;

import com.callatix.smasterFitment.base.BaseActivity;

/**
 * 添加定时：灯的五个定时是固定的 (TimerActivity 不生成添加行)，没有可添加的，直接返回
 */
public class AddTimerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

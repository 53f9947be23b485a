/*
 * Splash screen: it shows its layout, and after 800 ms the handler opens MainActivity and finishes
 * this activity, so Back does not return to it.
 */
package com.callatix.smasterFitment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.base.BaseActivity;
import com.callatix.smasterFitment.coordinatormenudemo.MainActivity;

public class WelcomeActivity extends BaseActivity {

    /**
     * The Handler is created with the activity on the main thread, so handleMessage runs there
     * even though the message is posted from a worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        new Thread() {
            @Override
            public void run() {
                // The message's what value 1 is never checked; any delivered message starts
                // MainActivity.
                handler.sendEmptyMessageDelayed(1, 800);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash screen before the delay ends must not open the main screen.
        handler.removeCallbacksAndMessages(null);
    }
}

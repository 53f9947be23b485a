/*
 * Shows a static help screen from the fragment_helper layout. Its only action is that the top-left
 * image opens the main menu through MainActivity's shared instance, and getActivityName returns a
 * fixed screen name.
 */
package com.callatix.smasterFitment.coordinatormenudemo;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.base.BaseActivity;

/**
 * 帮助信息
 * **/

public class HelperInfoActivity extends BaseActivity {

    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_helper);
        mContext = this;
        initUi();
    }

    private void initUi() {
        findViewById(R.id.img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Depends on MainActivity.getMainActivity() returning the live main screen when
                // the image is tapped.
                MainActivity.getMainActivity().openMenu();
            }
        });
    }

    //获取当前界面的名称
    public static String getActivityName(){
        return "HelperInfoActivity";
    }

}

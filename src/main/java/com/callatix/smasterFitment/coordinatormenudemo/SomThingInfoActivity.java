/*
 * Shows a screen whose header button toggles MainActivity's side menu and whose text view shows a
 * label followed by the app version. MainActivity caches its view under the name that
 * getActivityName returns.
 */
package com.callatix.smasterFitment.coordinatormenudemo;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.base.BaseActivity;
import com.callatix.smasterFitment.utl.NetworkUtils;

public class SomThingInfoActivity extends BaseActivity
{
    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about_us_two);
        mContext = this;
        initUi();
    }

    private void initUi()
    {
        findViewById(R.id.img_left).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reaches the host through its static instance, so MainActivity must already have
                // been created, as it is when switchActivity embeds this screen.
                MainActivity.getMainActivity().openMenu();
            }
        });
        TextView tvVersion = (TextView)findViewById(R.id.tvVersion);
        // The text is the label, a colon, then V and the version, giving V1.2 for version 1.2.
        tvVersion.setText(mContext.getResources().getString(R.string.shui_zu)+"："+"V"+NetworkUtils.getVersion(mContext));
    }
    /**
     * MainActivity uses this name as both the view cache key and the LocalActivityManager id, so
     * it must stay unique among the tabs.
     */
    public static String getActivityName(){
        return "SomThingInfoActivity";
    }
}

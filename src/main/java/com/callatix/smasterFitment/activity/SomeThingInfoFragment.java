/*
 * Fragment for the about screen: it inflates its layout, wires the left header image to open the
 * MainActivity menu, and shows a version line.
 */
package com.callatix.smasterFitment.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.base.BaseFragment;
import com.callatix.smasterFitment.coordinatormenudemo.MainActivity;
import com.callatix.smasterFitment.utl.NetworkUtils;

/**
 * 关于 (片段形式，与 SomThingInfoActivity 相同，显示版本号)
 */
public class SomeThingInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us_two, container, false);
        Context mContext = view.getContext();
        view.findViewById(R.id.img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getMainActivity().openMenu();
            }
        });
        TextView tvVersion = (TextView) view.findViewById(R.id.tvVersion);
        // The text is the shui_zu string, a full-width colon, then "V" and the versionName. If the
        // package lookup fails, getVersion gives "", so only the label and "V" remain.
        tvVersion.setText(mContext.getResources().getString(R.string.shui_zu) + "：" + "V" + NetworkUtils.getVersion(mContext));
        return view;
    }
}

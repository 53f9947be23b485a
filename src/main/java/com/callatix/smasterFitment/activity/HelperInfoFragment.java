/*
 * Fragment that shows the help layout; its left header image opens the side menu of MainActivity.
 */
package com.callatix.smasterFitment.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callatix.fishtank.R;
import com.callatix.smasterFitment.base.BaseFragment;
import com.callatix.smasterFitment.coordinatormenudemo.MainActivity;

/**
 * 帮助信息 (片段形式，与 HelperInfoActivity 相同)
 */
public class HelperInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_helper, container, false);
        view.findViewById(R.id.img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reaches the menu through MainActivity's static accessor rather than through
                // getActivity().
                MainActivity.getMainActivity().openMenu();
            }
        });
        return view;
    }
}

package com.callatix.smasterFitment.base;

import android.support.v4.app.Fragment;

/**
 * 所有片段的基类
 */
public class BaseFragment extends Fragment {
}

/*
 * Same dialog as AreaAddWindow, with the field limited to numeric input.
 */
package com.callatix.smasterFitment.view;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.callatix.fishtank.R;

/**
 * 数值输入框，打开时填入当前值，确定时交给 PeriodListener
 */
public class AreaAddWindowSetValue extends AreaAddWindow {

    /**
     * A narrower listener type for this dialog; it adds no methods to the parent's.
     */
    public interface PeriodListener extends AreaAddWindow.PeriodListener {
    }

    public AreaAddWindowSetValue(Context context, int theme, String title, PeriodListener listener, String currentValue) {
        super(context, theme, title, listener, currentValue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent sets the layout first, so the field exists by the time its input type
        // changes.
        super.onCreate(savedInstanceState);
        ((EditText) findViewById(R.id.etAreaValue)).setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}

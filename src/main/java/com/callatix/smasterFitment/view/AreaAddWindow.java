/*
 * Dialog with a title and one text field that starts out holding the current value. Confirming
 * passes the typed text to the listener and closes the dialog; cancelling just closes it. The
 * constructor takes the title, listener and value, and onCreate applies them; subclasses extend
 * onCreate after the layout is set.
 */
package com.callatix.smasterFitment.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callatix.fishtank.R;

/**
 * 文字输入框，打开时填入当前值，确定时交给 PeriodListener
 */
public class AreaAddWindow extends Dialog {

    private String title;
    private PeriodListener listener;
    private String currentValue;

    public interface PeriodListener {
        void refreshListener(String string);
    }

    public AreaAddWindow(Context context, int theme, String title, PeriodListener listener, String currentValue) {
        super(context, theme);
        this.title = title;
        this.listener = listener;
        this.currentValue = currentValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_area_add);
        ((TextView) findViewById(R.id.tvAreaTitle)).setText(title);
        // Declared final so the click listener can read the field when confirm is pressed.
        final EditText etValue = (EditText) findViewById(R.id.etAreaValue);
        etValue.setText(currentValue);
        findViewById(R.id.btnAreaConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss, with the text as typed, even when it is
                // empty.
                listener.refreshListener(etValue.getText().toString());
                dismiss();
            }
        });
        findViewById(R.id.btnAreaCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

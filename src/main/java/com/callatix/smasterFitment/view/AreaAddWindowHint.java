/*
 * Confirmation dialog that shows a title and a message. Confirming calls the listener with that
 * message and closes the dialog; cancelling just closes it.
 */
package com.callatix.smasterFitment.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callatix.fishtank.R;

/**
 * 提示框：显示一段话，确定时调用 PeriodListener
 */
public class AreaAddWindowHint extends Dialog {

    private String title;
    private PeriodListener listener;
    private String message;

    public interface PeriodListener {
        void refreshListener(String string);
    }

    public AreaAddWindowHint(Context context, int theme, String title, PeriodListener listener, String message) {
        super(context, theme);
        this.title = title;
        this.listener = listener;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_area_add_hint);
        ((TextView) findViewById(R.id.tvAreaTitle)).setText(title);
        ((TextView) findViewById(R.id.tvAreaMessage)).setText(message);
        findViewById(R.id.btnAreaConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the message given to the constructor, since this dialog
                // has no input field.
                listener.refreshListener(message);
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

/*
 * Holds a Builder that is AlertDialog.Builder under another name, built from a context.
 */
package com.callatix.smasterFitment.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 退出提示框 (标题、内容、确定和取消)
 */
public class ExitAlertDialog {

    /**
     * setTitle、setMessage、setPositiveButton、setNegativeButton、create 都沿用 AlertDialog.Builder
     */
    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}

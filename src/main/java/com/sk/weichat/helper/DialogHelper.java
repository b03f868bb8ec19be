/*
 * Shows a modal, non-cancelable spinner and simple tip dialogs that have only a confirm button. A
 * static field tracks one spinner. Showing a new one first dismisses the old one, and
 * dismissProgressDialog clears the field, so calling it again does nothing.
 */
package com.sk.weichat.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.sk.weichat.R;

/**
 * 等待框和提示框
 */
public class DialogHelper {

    private static Dialog progressDialog;

    public static void showDefaultProgress(Context context) {
        // Dismissing first keeps at most one tracked spinner. Without this step the earlier dialog
        // would stay open with no reference left to close it.
        dismissProgressDialog();
        progressDialog = new Dialog(context);
        progressDialog.setContentView(new ProgressBar(context));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void tip(Context context, String message) {
        new AlertDialog.Builder(context).setTitle(R.string.tip).setMessage(message).setPositiveButton(R.string.confirm, null).show();
    }
}

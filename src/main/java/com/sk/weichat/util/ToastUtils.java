/*
 * Shows short toasts from text or from a string resource, including the common data error and
 * network error messages.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.widget.Toast;

import com.sk.weichat.R;

public class ToastUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        // Resolves the resource first, so every overload ends in the String version.
        showToast(context, context.getString(resId));
    }

    public static void showDataError(Context context) {
        showToast(context, context.getString(R.string.data_error));
    }

    public static void showNetworkError(Context context) {
        showToast(context, context.getString(R.string.net_error));
    }
}

/*
 * Stand-in for EasyFloat's display helper (com.lzf.easyfloat.utils.DisplayUtils): getScreenHeight(context) is the screen
 * height the float may use.
 */
package com.lzf.easyfloat.utils;

import android.content.Context;

public class DisplayUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

/*
 * Stand-in for EasyFloat's display helper (com.lzf.easyfloat.d.a_2): a(context) is the screen
 * height the float may use.
 */
package com.lzf.easyfloat.d;

import android.content.Context;

public class a_2 {

    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

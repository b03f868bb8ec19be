/*
 * Tints a view's background with the current theme's primary color, going through ViewCompat so
 * older API levels are covered as well.
 */
package com.sk.weichat.ui.tool;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.sk.weichat.util.ThemeUtils;

public class ThemeHelper {

    /** 控件背景染成主题色 */
    public static void applyTheme(Context context, View view) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(ThemeUtils.getThemeColors(context).getPrimaryColor()));
    }
}

package com.sk.weichat.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.sk.weichat.R;

/**
 * 主题颜色
 */
public class ThemeUtils {

    public static ThemeColors getThemeColors(Context context) {
        return new ThemeColors(ContextCompat.getColor(context, R.color.main_color));
    }

    public static class ThemeColors {
        private final int primaryColor;

        ThemeColors(int primaryColor) {
            this.primaryColor = primaryColor;
        }

        public int getPrimaryColor() {
            return primaryColor;
        }
    }
}

/*
 * Bundles the app's main, accent and white colors, read from resources on each call, and builds
 * the checked and unchecked text colors from them.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

import com.sk.weichat.R;

/**
 * 主题颜色
 */
public class ThemeUtils {

    public static ThemeColors getThemeColors(Context context) {
        return new ThemeColors(ContextCompat.getColor(context, R.color.main_color), ContextCompat.getColor(context, R.color.accent),
                ContextCompat.getColor(context, R.color.white));
    }

    /**
     * Immutable; its constructor is package-private, so only code in this package can build one.
     */
    public static class ThemeColors {
        private final int primaryColor;
        private final int accentColor;
        private final int checkedTextColor;

        ThemeColors(int primaryColor, int accentColor, int checkedTextColor) {
            this.primaryColor = primaryColor;
            this.accentColor = accentColor;
            this.checkedTextColor = checkedTextColor;
        }

        public int getPrimaryColor() {
            return primaryColor;
        }

        public int getAccentColor() {
            return accentColor;
        }

        /** 选中时为白字(底色为强调色)，否则为强调色字 */
        public ColorStateList getTextColorStateList() {
            // States are matched in order. A checked view takes the first entry, and the empty set
            // matches everything else, so the empty set must stay last.
            return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{checkedTextColor, accentColor});
        }
    }
}

/*
 * Formats money with two decimals, always using a dot separator.
 */
package com.sk.weichat.ui.mucfile;

import java.util.Locale;

public class FormatUtils {

    /** 两位小数，如 12.5 为 "12.50" */
    public static String formatMoney(double money) {
        return String.format(Locale.US, "%.2f", money);
    }
}

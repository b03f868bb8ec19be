/*
 * Same truncation to two decimals: "12.349" gives "12.34", and non-numbers throw
 * NumberFormatException.
 */
package com.sk.weichat.util.money;

import java.math.BigDecimal;

public class MoneyUtil {

    /** 两位小数，如 "12.5" 为 "12.50" */
    public static String format(String money) {
        return new BigDecimal(money).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
    }
}

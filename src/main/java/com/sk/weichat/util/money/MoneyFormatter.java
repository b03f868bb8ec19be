/*
 * Truncates a decimal string to two places toward zero, so "-1.239" becomes "-1.23".
 */
package com.sk.weichat.util.money;

import java.math.BigDecimal;

public class MoneyFormatter {

    /** 两位小数(舍去多余位)，如 "12.345" 为 "12.34" */
    public static String format(String money) {
        return new BigDecimal(money).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
    }
}

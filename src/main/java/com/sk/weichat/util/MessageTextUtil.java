/*
 * Null becomes ""; only CRLF pairs become \n, and a lone \r stays.
 */
package com.sk.weichat.util;

public class MessageTextUtil {

    /** 空内容为""，换行统一为\n */
    public static String normalize(String text) {
        return text == null ? "" : text.replace("\r\n", "\n");
    }
}

/*
 * Display helpers for message text; the withFace flag is not used.
 */
package com.sk.weichat.util;

/**
 * 消息文字的显示格式：本版本没有表情图，文字原样显示；摘要只取第一行
 */
public class TextFormatter {

    public static CharSequence formatText(CharSequence text, boolean withFace) {
        return text;
    }

    public static CharSequence formatSummary(String text, boolean withFace) {
        int end = text == null ? -1 : text.indexOf('\n');
        // "a\nb" gives "a", text without a newline stays whole, and null gives "".
        return text == null ? "" : end < 0 ? text : text.substring(0, end);
    }
}

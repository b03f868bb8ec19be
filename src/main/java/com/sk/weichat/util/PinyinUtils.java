/*
 * Turns nicknames into pinyin with pinyin4j, one character at a time, for the full spelling, the
 * initials and the A to Z sort letter. Every method goes through pinyinOf, which uses the shared
 * lowercase, toneless format.
 */
package com.sk.weichat.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 昵称的拼音：排序字母(A到Z，其他为#)、全拼、首字母
 */
public class PinyinUtils {

    /**
     * Configured once in the static block and reused by every call.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    private static String pinyinOf(char c) {
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            // Characters with no reading, such as letters, digits and symbols, come back
            // unchanged. A character with several readings takes the first one.
            return pinyins == null || pinyins.length == 0 ? String.valueOf(c) : pinyins[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return String.valueOf(c);
        }
    }

    /** 全拼，如 "张三" 为 "zhangsan"，字母原样小写 */
    public static String getPinyin(String name) {
        StringBuilder pinyin = new StringBuilder();
        for (char c : name.toCharArray()) {
            pinyin.append(pinyinOf(c));
        }
        // Lowercasing also folds Latin letters, so "Tom张" gives "tomzhang".
        return pinyin.toString().toLowerCase();
    }

    /** 每个字的首字母，如 "张三" 为 "zs" */
    public static String getInitials(String name) {
        StringBuilder initials = new StringBuilder();
        for (char c : name.toCharArray()) {
            // Takes the first character of each reading, so "Tom" gives "tom".
            initials.append(pinyinOf(c).charAt(0));
        }
        return initials.toString().toLowerCase();
    }

    /** 排序字母：拼音首字母大写，不是字母时为 "#" */
    public static String getSortLetter(String name) {
        // Only the first character counts: "张三" gives "ZHANG", "alice" gives "A", and null or
        // empty gives "#".
        String pinyin = name == null || name.isEmpty() ? "#" : getPinyin(name.substring(0, 1)).toUpperCase();
        char letter = pinyin.charAt(0);
        // Anything outside A to Z, such as "1" or "É", becomes "#".
        return letter >= 'A' && letter <= 'Z' ? String.valueOf(letter) : "#";
    }
}

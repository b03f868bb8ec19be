/*
 * Shared constants; the group member page size is kept as a string.
 */
package com.sk.weichat.util;

public class Constants {

    /** 取群成员时一页的人数 */
    public static final String MUC_MEMBER_PAGE_SIZE = "2000";
}

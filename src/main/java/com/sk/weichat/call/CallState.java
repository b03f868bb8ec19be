/*
 * Single process-wide static flag; it is false until some code assigns it.
 */
package com.sk.weichat.call;

/**
 * 是否有通话界面开着
 */
public class CallState {

    public static boolean active;
}

/*
 * Immutable event carrying one count, read directly through its public final field.
 */
package com.sk.weichat.bean.event;

/**
 * 新评论红点数
 */
public class MessageEventHongdian {

    public final int number;

    public MessageEventHongdian(int number) {
        this.number = number;
    }
}

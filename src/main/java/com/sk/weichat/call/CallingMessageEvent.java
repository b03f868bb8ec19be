/*
 * Immutable event wrapping one call invite or answer message.
 */
package com.sk.weichat.call;

import com.sk.weichat.bean.message.ChatMessage;

/**
 * 通话邀请或接听(type 123)
 */
public class CallingMessageEvent {

    public final ChatMessage message;

    public CallingMessageEvent(ChatMessage message) {
        this.message = message;
    }
}

/*
 * Immutable event wrapping the call-closed chat message it was built from.
 */
package com.sk.weichat.call;

import com.sk.weichat.bean.message.ChatMessage;

/**
 * 对方结束了通话(type 104/114)
 */
public class CallClosedEvent {

    public final ChatMessage message;

    public CallClosedEvent(ChatMessage message) {
        this.message = message;
    }
}

/*
 * Immutable event wrapping one received chat message for any subscriber.
 */
package com.sk.weichat.call;

import com.sk.weichat.bean.message.ChatMessage;

/**
 * 收到的消息(聊天界面显示，通话界面看type 125)
 */
public class ChatMessageEvent {

    public final ChatMessage message;

    public ChatMessageEvent(ChatMessage message) {
        this.message = message;
    }
}

/*
 * Immutable event that hands a chat message to the screen that sends and shows it, optionally with
 * a named recipient. The two shorter constructors chain to the three-argument one and leave any
 * missing value null.
 */
package com.sk.weichat.bean.event;

import com.sk.weichat.bean.message.ChatMessage;

/**
 * 交给聊天界面发出并显示的消息(如红包)；群里指定了领取人时带上其显示名和id
 */
public class EventTransfer {

    private final ChatMessage chatMessage;

    private final String toUserName;

    private final String toUserId;

    public EventTransfer(ChatMessage chatMessage) {
        // With no recipient given, both name and id stay null, so readers must null-check them.
        this(chatMessage, null, null);
    }

    public EventTransfer(ChatMessage chatMessage, String toUserName) {
        this(chatMessage, toUserName, null);
    }

    public EventTransfer(ChatMessage chatMessage, String toUserName, String toUserId) {
        this.chatMessage = chatMessage;
        this.toUserName = toUserName;
        this.toUserId = toUserId;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public String getToUserName() {
        return toUserName;
    }

    public String getToUserId() {
        return toUserId;
    }
}

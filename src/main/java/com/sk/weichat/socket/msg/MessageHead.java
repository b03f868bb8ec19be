/*
 * Plain holder for message routing data, which AppConfig.sendMessage uses to fill a red-packet
 * message. chatType 2 marks a group chat, from is split at '/' to get the sender id, to is the
 * recipient or group, and messageId becomes the packet id.
 */
package com.sk.weichat.socket.msg;

/**
 * 消息头：chatType 1单聊 2群聊，from 为 userId/设备，to 为对方id或群jid
 */
public class MessageHead {

    private byte chatType;

    private String from;

    private String to;

    private String messageId;

    public byte getChatType() {
        return chatType;
    }

    public void setChatType(byte chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}

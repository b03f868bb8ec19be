/*
 * Mutable pair linking a red packet's own id to the id of the chat message that carried it.
 */
package com.sk.weichat.bean.redpacket;

/**
 * 发出的红包：id 为红包id，messageId 为它的聊天消息id
 */
public class RedPacket {

    private String id;

    private String messageId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}

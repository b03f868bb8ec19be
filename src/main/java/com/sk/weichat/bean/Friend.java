/*
 * Serializable entry for a friend or a group.
 */
package com.sk.weichat.bean;

import java.io.Serializable;

/**
 * 好友
 */
public class Friend implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String nickName;

    /** 1为群(userId为群jid) */
    private int roomFlag;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * A value of 1 marks a group, whose userId is the group jid; no other values are distinguished
     * here.
     */
    public int getRoomFlag() {
        return roomFlag;
    }

    public void setRoomFlag(int roomFlag) {
        this.roomFlag = roomFlag;
    }
}

/*
 * Immutable recipient pair for an exclusive red packet. Both values are fixed by the constructor
 * and only read afterwards.
 */
package com.sk.weichat.bean;

/**
 * 专属红包的领取人(userId为空表示任何人)
 */
public class ZhuanShuRed {

    private final String toUserId;

    private final String nickName;

    public ZhuanShuRed(String toUserId, String nickName) {
        this.toUserId = toUserId;
        this.nickName = nickName;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getNickName() {
        return nickName;
    }
}

/*
 * Mutable holder for a group's member list and a second member list. Both start null and are
 * replaced whole through the setters.
 */
package com.sk.weichat.bean.message;

import java.util.List;

/**
 * 群：成员和红包黑名单
 */
public class MucRoom {

    private List<MucRoomMember> members;

    private List<MucRoomMember> blackList;

    public List<MucRoomMember> getMembers() {
        return members;
    }

    public void setMembers(List<MucRoomMember> members) {
        this.members = members;
    }

    public List<MucRoomMember> getBlackList() {
        return blackList;
    }

    public void setBlackList(List<MucRoomMember> blackList) {
        this.blackList = blackList;
    }
}

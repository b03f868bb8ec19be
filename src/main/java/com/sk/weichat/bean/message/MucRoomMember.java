/*
 * Mutable bean for one group member: an id, a display name, a numeric role and a selection flag.
 * It does not override equals, so list lookups compare instances by identity.
 */
package com.sk.weichat.bean.message;

/**
 * 群成员：role 1为群主；sector为在列表里被选中
 */
public class MucRoomMember {

    private String userId;

    private String nickName;

    private int role;

    /**
     * UI state only: it records selection in a list and is not tied to the member's identity or
     * role.
     */
    private boolean sector;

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

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isSector() {
        return sector;
    }

    public void setSector(boolean sector) {
        this.sector = sector;
    }
}

/*
 * Logged-in user holding id, nickname, account, nCountUserId and balance.
 */
package com.sk.weichat.bean;

/**
 * 登录用户
 */
public class User {

    private String userId;

    private String nickName;

    private String account;

    private String nCountUserId;

    private double balance;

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

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getnCountUserId() {
        return nCountUserId;
    }

    public void setnCountUserId(String nCountUserId) {
        this.nCountUserId = nCountUserId;
    }

    public double getBalance() {
        return balance;
    }

    /**
     * The balance is stored as given; no rounding happens here.
     */
    public void setBalance(double balance) {
        this.balance = balance;
    }
}

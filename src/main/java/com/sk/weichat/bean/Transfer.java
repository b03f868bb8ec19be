/*
 * Transfer detail: the amount as a double, status 1 pending or 2 received, and the creation time
 * as a long.
 */
package com.sk.weichat.bean;

/**
 * 转账详情：status 1待收款，2已收款
 */
public class Transfer {

    private double money;

    private int status;

    private long createTime;

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}

/*
 * Recharge order result holding the payment page URL as returned.
 */
package com.sk.weichat.bean;

/**
 * 充值下单结果：支付页面地址
 */
public class AddMoneyBean {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Mutable bean for one scan-to-recharge payee. Which fields are filled depends on the channel: a
 * wallet entry uses url, while a bank card uses name, bankCard and bankName.
 */
package com.sk.weichat.bean.redpacket;

/**
 * 扫码充值收款信息：微信/支付宝为收款地址，银行卡为户名、卡号、银行
 */
public class ScanRecharge {

    private String name;

    private String bankCard;

    private String bankName;

    /**
     * Collection address for a wallet channel. It is left unset for a bank card entry.
     */
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBankCard() {
        return bankCard;
    }

    public void setBankCard(String bankCard) {
        this.bankCard = bankCard;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

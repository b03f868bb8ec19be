/*
 * Mutable bean for one withdrawal account. type decides which account fields apply: aliPayAccount
 * for one kind, bankName with bankCardNo for the other. id identifies the stored account.
 */
package com.sk.weichat.bean.redpacket;

/**
 * 提现账户：type 1为支付宝，其他为银行卡
 */
public class ScanWithDrawSelectType {

    /**
     * Identifies this saved account, independent of which kind it is.
     */
    private String id;

    /**
     * Compared only against 1, so an unknown or zero value falls into the bank card branch.
     */
    private int type;

    private String aliPayAccount;

    private String bankName;

    private String bankCardNo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAliPayAccount() {
        return aliPayAccount;
    }

    public void setAliPayAccount(String aliPayAccount) {
        this.aliPayAccount = aliPayAccount;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }
}

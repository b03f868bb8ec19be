/*
 * Immutable event that carries only the id of a payment awaiting confirmation.
 */
package com.sk.weichat.ui.yeepay;

/**
 * 易宝支付待确认：id为红包id
 */
public class PayConfirmEvent {

    public final String id;

    public PayConfirmEvent(String id) {
        this.id = id;
    }
}

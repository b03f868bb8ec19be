/*
 * Immutable event that carries only the id of a finished payment.
 */
package com.sk.weichat.ui.yeepay;

/**
 * 易宝支付完成：id为红包id
 */
public class PayResultEvent {

    public final String id;

    public PayResultEvent(String id) {
        this.id = id;
    }
}

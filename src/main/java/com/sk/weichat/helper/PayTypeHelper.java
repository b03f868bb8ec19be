/*
 * Shows a two-item chooser and maps the tapped row to a PayType: the first item, balance, gives
 * DEFAULT and the second gives YEEPAY. Closing the dialog without tapping an item never calls the
 * listener.
 */
package com.sk.weichat.helper;

import android.app.AlertDialog;
import android.content.Context;

import com.sk.weichat.R;

/**
 * 选择支付方式：余额(支付密码)或易宝
 */
public class PayTypeHelper {

    public static void selectPayType(Context context, OnPayTypeSelected listener) {
        new AlertDialog.Builder(context).setTitle(R.string.select_pay_type)
                .setItems(new String[]{context.getString(R.string.pay_by_balance), context.getString(R.string.pay_by_yeepay)},
                        (dialog, which) -> listener.onPayTypeSelected(which == 0 ? PayType.DEFAULT : PayType.YEEPAY))
                .show();
    }

    public enum PayType {
        DEFAULT, YEEPAY
    }

    public interface OnPayTypeSelected {
        void onPayTypeSelected(PayType payType);
    }
}

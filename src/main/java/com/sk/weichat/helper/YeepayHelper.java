/*
 * Starts a Yeepay red-packet payment: it creates an order for the amount and posts a
 * PayConfirmEvent with the order id on EventBus. The follow-up is confirmPay with that id, which
 * runs onPaid only when the gateway reports the order paid. Otherwise it closes any DialogHelper
 * spinner and shows an unpaid toast.
 */
package com.sk.weichat.helper;

import android.content.Context;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.AppConfig;
import com.sk.weichat.ui.yeepay.PayConfirmEvent;
import com.sk.weichat.util.ToastUtils;

import de.greenrobot.event.EventBus;
import standin.YeepayGateway;

/**
 * 易宝支付发红包：下单后回到应用即发出PayConfirmEvent，确认已支付才继续
 */
public class YeepayHelper {

    public static void sendRedPacket(Context context, AppConfig appConfig, String toUserId, String type, String money, String count, String greetings) {
        String orderId = YeepayGateway.createOrder(money);
        EventBus.getDefault().post(new PayConfirmEvent(orderId));
    }

    /** 已支付则执行onPaid，否则提示未支付 */
    public static void confirmPay(Context context, AppConfig appConfig, String orderId, Runnable onPaid) {
        // onPaid runs on the calling thread, and in this branch the spinner is left open for
        // onPaid to handle.
        if (YeepayGateway.isPaid(orderId)) {
            onPaid.run();
        } else {
            DialogHelper.dismissProgressDialog();
            ToastUtils.showToast(context, context.getString(R.string.yeepay_unpaid));
        }
    }
}

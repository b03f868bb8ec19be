/*
 * Bottom-styled QR top-up dialog that shares the layout of the bank dialog. Type 1 picks the
 * WeChat title and any other type, such as 0 or 3, the Alipay title. The amount goes through
 * recharge_money and the url through recharge_scan_info, and the close text dismisses the dialog.
 */
package com.sk.weichat.ui.dialog.money;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;

/**
 * 微信(type 1)/支付宝(type 2)扫码充值：显示收款地址和金额
 */
public class ScanRechargeWxAlipayDialog extends Dialog {

    public ScanRechargeWxAlipayDialog(Context context, int type, String money, String url) {
        super(context, R.style.BottomDialog);
        setContentView(R.layout.dialog_scan_recharge);
        ((TextView) findViewById(R.id.tv_title)).setText(type == 1 ? R.string.recharge_wechat : R.string.recharge_alipay);
        ((TextView) findViewById(R.id.tv_money)).setText(context.getString(R.string.recharge_money, money));
        ((TextView) findViewById(R.id.tv_info)).setText(context.getString(R.string.recharge_scan_info, url));
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

/*
 * Bottom-styled dialog for bank-transfer top-up that fills the shared dialog_scan_recharge layout.
 * It shows a fixed title, the amount through the recharge_money format string, and the name, card
 * number and bank through recharge_band_info. Tapping the close text dismisses it.
 */
package com.sk.weichat.ui.dialog.money;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;

/**
 * 银行卡转账充值：显示收款户名、卡号、银行和金额
 */
public class ScanRechargeBandDialog extends Dialog {

    public ScanRechargeBandDialog(Context context, String name, String bankCard, String bankName, String money) {
        super(context, R.style.BottomDialog);
        setContentView(R.layout.dialog_scan_recharge);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.recharge_band);
        ((TextView) findViewById(R.id.tv_money)).setText(context.getString(R.string.recharge_money, money));
        ((TextView) findViewById(R.id.tv_info)).setText(context.getString(R.string.recharge_band_info, name, bankCard, bankName));
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

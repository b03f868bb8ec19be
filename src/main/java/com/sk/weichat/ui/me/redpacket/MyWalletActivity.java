/*
 * Wallet screen that shows the balance and routes five buttons to other screens. The balance comes
 * from coreManager's self data; it is shown on create and again on each ACTION_SELF_DATA_NOTIFY
 * broadcast. onResume calls AppConfig.updateBalance every time the screen returns. The trimmed
 * text of amountEdit goes to the withdraw and bank top-up screens.
 */
package com.sk.weichat.ui.me.redpacket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.AppConfig;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.redpacket.scan.ScanRechargeActivity;
import com.sk.weichat.ui.mucfile.FormatUtils;

/**
 * 我的钱包：余额，充值、银行卡、提现、银行卡充值、账单
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private TextView balanceView;
    private EditText amountEdit;

    /**
     * Ignores what the intent carries and just redraws from the stored self data.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showBalance();
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyWalletActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        balanceView = findViewById(R.id.balance_tv);
        amountEdit = findViewById(R.id.amount_edit);
        for (int id : new int[]{R.id.recharge_btn, R.id.bank_card_btn, R.id.withdraw_btn, R.id.bank_recharge_btn, R.id.bill_btn}) {
            findViewById(id).setOnClickListener(this);
        }
        // Stays registered until onDestroy, so updates arrive even while another screen is on top.
        registerReceiver(receiver, new IntentFilter(AppConfig.ACTION_SELF_DATA_NOTIFY));
        showBalance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConfig.updateBalance();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void showBalance() {
        // Two-decimal text: a balance of 12.5, for example, shows as 12.50 inside the balance
        // string.
        balanceView.setText(getString(R.string.balance, FormatUtils.formatMoney(coreManager.getSelf().getBalance())));
    }

    @Override
    public void onClick(View v) {
        String amount = amountEdit.getText().toString().trim();
        // Defaults to MyBankActivity. The bank card button matches no case, so it opens that
        // screen without extras, while recharge and bill swap in another target class.
        Intent intent = new Intent(mContext, MyBankActivity.class);
        switch (v.getId()) {
            case R.id.recharge_btn:
                intent.setClass(mContext, ScanRechargeActivity.class);
                break;
            case R.id.withdraw_btn:
                // The amount is sent as typed, so it may be empty; withdraw uses the "money" key
                // and bank top-up uses "payMoney".
                intent.putExtra("tixian", true).putExtra("money", amount);
                break;
            case R.id.bank_recharge_btn:
                intent.putExtra("recharge", true).putExtra("payMoney", amount);
                break;
            case R.id.bill_btn:
                intent.setClass(mContext, MyConsumeRecordNew.class);
                break;
            default:
                break;
        }
        startActivity(intent);
    }
}

/*
 * Shows one transfer's amount, status and creation time, read from a JSON string passed in the
 * intent extra.
 */
package com.sk.weichat.pay;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.R;
import com.sk.weichat.bean.Transfer;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.mucfile.FormatUtils;
import com.sk.weichat.util.TimeUtils;

/**
 * 转账详情：extra "transfer_detail" 为转账的JSON
 */
public class TransferMoneyDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_detail);
        // Status 2 shows the received text and any other value shows the waiting text. createTime
        // is in seconds and is multiplied by 1000 into milliseconds before formatting; for
        // example, 1000 becomes 1000000.
        Transfer transfer = JSON.parseObject(getIntent().getStringExtra("transfer_detail"), Transfer.class);
        ((TextView) findViewById(R.id.money_tv)).setText(getString(R.string.transfer_money, FormatUtils.formatMoney(transfer.getMoney())));
        ((TextView) findViewById(R.id.status_tv)).setText(transfer.getStatus() == 2 ? R.string.transfer_received : R.string.transfer_waiting);
        ((TextView) findViewById(R.id.time_tv)).setText(TimeUtils.formatDateTime(transfer.getCreateTime() * 1000L));
    }
}

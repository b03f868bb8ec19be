/*
 * Screen for editing a withdrawal account, opened through start, which passes the account JSON
 * string unchanged as the "account" extra.
 */
package com.sk.weichat.ui.me.redpacket.scan;

import android.content.Context;
import android.content.Intent;

import com.sk.weichat.ui.base.BaseActivity;

/**
 * 修改提现账户，account为账户的JSON（界面标题见清单）
 */
public class ScanWithdrawUpdateActivity extends BaseActivity {

    public static void start(Context context, String account) {
        context.startActivity(new Intent(context, ScanWithdrawUpdateActivity.class).putExtra("account", account));
    }
}

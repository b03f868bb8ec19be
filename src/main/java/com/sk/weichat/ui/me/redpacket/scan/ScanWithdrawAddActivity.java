/*
 * Screen for adding a withdrawal account, opened through start, which passes the caller's type as
 * the "type" extra.
 */
package com.sk.weichat.ui.me.redpacket.scan;

import android.content.Context;
import android.content.Intent;

import com.sk.weichat.ui.base.BaseActivity;

/**
 * 添加提现账户，type 2为银行卡（界面标题见清单）
 */
public class ScanWithdrawAddActivity extends BaseActivity {

    public static void start(Context context, int type) {
        context.startActivity(new Intent(context, ScanWithdrawAddActivity.class).putExtra("type", type));
    }
}

package com.sk.weichat.ui.me.redpacket;

import android.content.Context;
import android.content.Intent;

import com.sk.weichat.ui.base.BaseActivity;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyWalletActivity.class));
    }
}

package com.sk.weichat.pay.sk;

import com.sk.weichat.ui.base.BaseActivity;

/**
 * 支付（界面标题见清单）
 */
public class SKPayActivity extends BaseActivity {
}

package com.sk.weichat.ui.me.redpacket;

import com.sk.weichat.ui.base.BaseActivity;

/**
 * 设置支付密码（界面标题见清单）
 */
public class ChangePayPasswordActivity extends BaseActivity {
}

package com.sk.weichat.ui.me;

import com.sk.weichat.ui.base.BaseActivity;

/**
 * 实名认证（界面标题见清单）
 */
public class AttestationActivity extends BaseActivity {
}

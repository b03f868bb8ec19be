package com.sk.weichat.ui.me;

import com.sk.weichat.ui.base.BaseActivity;

/**
 * 隐私设置（界面标题见清单）
 */
public class PrivacySettingActivity extends BaseActivity {
}

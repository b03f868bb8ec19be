package com.sk.weichat.ui.me;

import com.sk.weichat.ui.base.BaseActivity;

/**
 * 个人资料（界面标题见清单）
 */
public class BasicInfoEditActivity extends BaseActivity {
}

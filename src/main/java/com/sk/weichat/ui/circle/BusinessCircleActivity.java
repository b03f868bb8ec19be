package com.sk.weichat.ui.circle;

import com.sk.weichat.ui.base.BaseActivity;

/**
 * 我的动态（界面标题见清单）
 */
public class BusinessCircleActivity extends BaseActivity {
}

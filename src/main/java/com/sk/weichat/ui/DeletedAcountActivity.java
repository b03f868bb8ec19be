package com.sk.weichat.ui;

import com.sk.weichat.ui.base.BaseActivity;

/**
 * 注销结果（界面标题见清单）
 */
public class DeletedAcountActivity extends BaseActivity {
}

package com.sk.weichat.ui.me;

import com.sk.weichat.ui.base.BaseActivity;

/**
 * 我的收藏（界面标题见清单）
 */
public class MyCollection extends BaseActivity {
}

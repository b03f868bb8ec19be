package com.sk.weichat.ui.me;

import com.sk.weichat.ui.base.BaseActivity;

/**
 * 皮肤（界面标题见清单）
 */
public class SkinStore extends BaseActivity {
}

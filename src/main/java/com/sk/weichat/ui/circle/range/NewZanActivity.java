package com.sk.weichat.ui.circle.range;

import com.sk.weichat.ui.base.BaseActivity;

/**
 * 新评论（界面标题见清单）
 */
public class NewZanActivity extends BaseActivity {
}

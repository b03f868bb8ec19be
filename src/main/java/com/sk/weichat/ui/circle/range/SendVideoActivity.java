package com.sk.weichat.ui.circle.range;

import com.sk.weichat.ui.base.BaseActivity;

/**
 * 发视频（界面标题见清单）
 */
public class SendVideoActivity extends BaseActivity {
}

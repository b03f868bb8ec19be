package com.sk.weichat.ui.circle.range;

import com.sk.weichat.ui.base.BaseActivity;

/**
 * 发语音（界面标题见清单）
 */
public class SendAudioActivity extends BaseActivity {
}

package com.sk.weichat.course;

import com.sk.weichat.ui.base.BaseActivity;

/**
 * 本地课程（界面标题见清单）
 */
public class LocalCourseActivity extends BaseActivity {
}

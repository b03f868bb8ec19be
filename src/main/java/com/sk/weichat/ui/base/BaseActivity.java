/*
 * Base for every screen: onCreate stores the activity as mContext, takes the shared AppConfig
 * instance as coreManager and pushes the activity onto ActivityStack, and onDestroy removes it
 * again. onResume forwards to the overridable onResumed hook.
 */
package com.sk.weichat.ui.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 界面基类：mContext为自身，coreManager为核心管理
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    protected AppConfig coreManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        coreManager = AppConfig.getInstance();
        // Paired with the remove in onDestroy; dropping either one leaves the stack out of step
        // with the live activities.
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumed();
    }

    /** 每次回到前台时调用 */
    public void onResumed() {
    }

    /** 本版本的界面没有可单独关闭的功能(如截屏、悬浮入口)，关掉时不用做什么 */
    protected void setFeatureEnabled(boolean enabled) {
    }

    /** 本版本的界面没有滑动返回手势，关掉时不用做什么 */
    protected void setSwipeBackEnabled(boolean enabled) {
    }
}

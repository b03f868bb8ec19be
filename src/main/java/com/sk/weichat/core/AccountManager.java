/*
 * Lazily created singleton that reports the logged-in user by asking AppConfig on every call. It
 * keeps no account state itself, so a logout is seen at once.
 */
package com.sk.weichat.core;

import android.content.Context;

import com.sk.weichat.bean.User;
import com.sk.weichat.ui.base.AppConfig;

/**
 * 当前登录的账号
 */
public class AccountManager {

    private static AccountManager instance;

    /**
     * Synchronized so two threads calling at the same time cannot create two instances.
     */
    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /** 未登录为null */
    public User getCurrentAccount() {
        AppConfig appConfig = AppConfig.getInstance();
        // The login check comes first, so a stale self record is never returned after logout.
        return appConfig.isLogin() ? appConfig.getSelf() : null;
    }
}

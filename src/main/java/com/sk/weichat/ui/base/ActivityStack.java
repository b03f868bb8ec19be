/*
 * Keeps a list of open activities and answers whether one of an exact class is open. push and
 * remove are package-private, so only code in ui.base changes the list. has compares classes
 * exactly, so an instance of a subclass does not match its parent type.
 */
package com.sk.weichat.ui.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的界面(BaseActivity创建时加入，销毁时移除)
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    void push(Activity activity) {
        activities.add(activity);
    }

    void remove(Activity activity) {
        activities.remove(activity);
    }

    public boolean has(Class<? extends Activity> type) {
        for (Activity activity : activities) {
            if (activity.getClass() == type) {
                return true;
            }
        }
        return false;
    }
}

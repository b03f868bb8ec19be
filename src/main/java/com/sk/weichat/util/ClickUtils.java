/*
 * Throttles taps per view: isFastClick returns true for a first tap, or for one at least 500 ms
 * after the previous call, and keeps the last time in the view's tag.
 */
package com.sk.weichat.util;

import android.os.SystemClock;
import android.view.View;

import com.sk.weichat.R;

/**
 * 防止连续点击：同一控件500毫秒内的再次点击返回false
 */
public class ClickUtils {

    private static final long INTERVAL = 500;

    public static boolean isFastClick(View view) {
        long now = SystemClock.elapsedRealtime();
        Object last = view.getTag(R.id.last_click_time);
        // Saved on every call, even for a refused tap, so tapping steadily under 500 ms apart
        // keeps being refused.
        view.setTag(R.id.last_click_time, now);
        return last == null || now - (Long) last >= INTERVAL;
    }
}

/*
 * Forwards a click to onSingleClick only when 500 ms or more have passed since the last forwarded
 * click.
 */
package com.sk.weichat.view;

import android.os.SystemClock;
import android.view.View;

/**
 * 500毫秒内的重复点击只算一次
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private long lastClick;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick == 0 || now - lastClick >= 500) {
            // Only accepted clicks reset the time, so steady tapping still fires once every 500
            // ms.
            lastClick = now;
            onSingleClick(v);
        }
    }
}

/*
 * Watches layout passes of the activity's decor view and compares the visible window height with
 * the previous one. A drop is reported as the keyboard showing and a rise as it hiding, with the
 * change in pixels.
 */
package com.sk.weichat.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 软键盘弹出和收起：看界面可见高度的变化
 */
public class SoftKeyboardListener {

    private final View root;
    private int visibleHeight;
    private OnKeyboardChangeListener listener;

    public SoftKeyboardListener(Activity activity) {
        root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect rect = new Rect();
            root.getWindowVisibleDisplayFrame(rect);
            int height = rect.height();
            // The first pass only records a baseline, and changes of 200 px or less are not
            // reported. For example, 1800 to 1100 reports keyboardShow(700).
            if (visibleHeight != 0 && listener != null && Math.abs(visibleHeight - height) > 200) {
                if (height < visibleHeight) {
                    listener.keyboardShow(visibleHeight - height);
                } else {
                    listener.keyboardHide(height - visibleHeight);
                }
            }
            // Saved even when there is no listener, so a listener set later compares against the
            // current height.
            visibleHeight = height;
        });
    }

    public void setOnKeyboardChangeListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }

    public interface OnKeyboardChangeListener {
        void keyboardShow(int height);

        void keyboardHide(int height);
    }
}

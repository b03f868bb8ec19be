/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no registry serves: a
 * frame around one scrolling child. A pull down while the child is at its top calls the refresh
 * listener a(d); a pull up while it is at its end calls the load-more listener a(b); c() and d()
 * end a refresh and a load. No animation is drawn.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.b;
import com.scwang.smartrefresh.layout.b.d;

public class SmartRefreshLayout extends FrameLayout implements j {

    private d refreshListener;
    private b loadMoreListener;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private final float threshold;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 48 * context.getResources().getDisplayMetrics().density;
    }

    public SmartRefreshLayout a(d listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout a(b listener) {
        loadMoreListener = listener;
        return this;
    }

    /** Ends a refresh. */
    public SmartRefreshLayout c() {
        refreshing = false;
        return this;
    }

    /** Ends a load. */
    public SmartRefreshLayout d() {
        loading = false;
        return this;
    }

    private View content() {
        return getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        float dy = event.getY() - downY;
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && (dy > threshold / 4 && !content().canScrollVertically(-1)
                || dy < -threshold / 4 && !content().canScrollVertically(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - downY;
            if (dy > threshold && !refreshing && refreshListener != null) {
                refreshing = true;
                refreshListener.a(this);
            } else if (dy < -threshold && !loading && loadMoreListener != null) {
                loading = true;
                loadMoreListener.a(this);
            }
        }
        return true;
    }
}

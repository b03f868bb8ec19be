/*
 * Wrapper whose only content is a nested item decoration. The outer class has no state or methods
 * of its own.
 */
package com.sk.weichat.call;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表的分隔
 */
public class BaseRecyclerViewAdapter {

    /** 横向列表项之间画一条drawable宽的竖线 */
    public static class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

        private final Drawable divider;

        public DividerGridItemDecoration(Drawable divider) {
            this.divider = divider;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Reserves the drawable's width to the right of every item, including the last one, so
            // the last item also gets trailing space.
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }

        @Override
        public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Only attached children are visited. Each line starts at the child's right edge and
            // spans its height, filling exactly the gap reserved in getItemOffsets.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + divider.getIntrinsicWidth(), child.getBottom());
                divider.draw(canvas);
            }
        }
    }
}

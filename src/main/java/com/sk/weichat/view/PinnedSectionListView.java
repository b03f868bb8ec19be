/*
 * A ListView that, after drawing its rows, draws the section header of the first visible row on
 * top of them. The adapter marks which row types are headers through PinnedSectionListAdapter, and
 * the pinned header view is built from the adapter and cached per section.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：当前分组的头部行固定在顶部，下一个头部到达时被推上去
 */
public class PinnedSectionListView extends ListView {

    private View pinnedView;
    private int pinnedPosition = -1;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        int first = getFirstVisiblePosition();
        if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0 || first >= adapter.getCount()) {
            return;
        }
        int section = first;
        // Walks back from the first visible position to the nearest header above it.
        while (section >= 0 && !isPinned(adapter, section)) {
            section--;
        }
        // No pinned copy is drawn when no header comes before, or when the header itself is first
        // and fully visible.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= 0)) {
            return;
        }
        if (section != pinnedPosition || pinnedView == null) {
            // Built fresh, with no convertView, so the pinned copy never shares a row's view.
            pinnedView = adapter.getView(section, null, this);
            pinnedPosition = section;
        }
        pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        // Pushes the copy up when the next header reaches it: a next header at top 30 with a
        // header height of 50 gives an offset of -20. With no header below, the offset stays 0.
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (isPinned(adapter, first + i)) {
                offset = Math.min(0, getChildAt(i).getTop() - pinnedView.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(0, offset);
        pinnedView.draw(canvas);
        canvas.restore();
    }

    /** 哪种行类型固定在顶部 */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }
}

package com.sk.weichat.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 在行视图的tag里缓存子控件
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static View findView(View view, int id) {
        SparseArray<View> views = (SparseArray<View>) view.getTag();
        if (views == null) {
            views = new SparseArray<>();
            view.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = view.findViewById(id);
            views.put(id, child);
        }
        return child;
    }
}

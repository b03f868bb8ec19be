/*
 * Stand-in for SmartRefreshLayout's load-more listener (com.scwang.smartrefresh.layout.listener.OnLoadMoreListener), which
 * no registry serves: called on a pull up at the end.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}

/*
 * Stand-in for SmartRefreshLayout's refresh-layout interface (com.scwang.smartrefresh.layout.api.RefreshLayout),
 * which no registry serves: what the pull listeners are handed.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}

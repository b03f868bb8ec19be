/*
 * Stand-in for SmartRefreshLayout's refresh listener (com.scwang.smartrefresh.layout.b.d), which no
 * registry serves: called on a pull down at the top.
 */
package com.scwang.smartrefresh.layout.b;

import com.scwang.smartrefresh.layout.a.j;

public interface d {
    void a(j refreshLayout);
}

/*
 * Stand-in for SmartRefreshLayout's load-more listener (com.scwang.smartrefresh.layout.b.b), which
 * no registry serves: called on a pull up at the end.
 */
package com.scwang.smartrefresh.layout.b;

import com.scwang.smartrefresh.layout.a.j;

public interface b {
    void a(j refreshLayout);
}

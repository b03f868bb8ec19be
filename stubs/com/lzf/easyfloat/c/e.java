/*
 * Stand-in for EasyFloat's invoke-view callback (com.lzf.easyfloat.c.e): gets the float's view.
 */
package com.lzf.easyfloat.c;

import android.view.View;

public interface e {
    void a(View view);
}

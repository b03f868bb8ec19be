/*
 * Stand-in for EasyFloat's invoke-view callback (com.lzf.easyfloat.interfaces.OnInvokeView): gets the float's view.
 */
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}

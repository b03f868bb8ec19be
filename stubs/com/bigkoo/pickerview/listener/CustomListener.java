/*
 * Stand-in for Android-PickerView's custom-layout listener (com.bigkoo.pickerview.listener.CustomListener), which no
 * registry serves: gets the inflated custom layout to bind its buttons.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}

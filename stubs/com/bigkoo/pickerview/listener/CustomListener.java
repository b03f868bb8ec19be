/*
 * Stand-in for Android-PickerView's custom-layout listener (com.bigkoo.pickerview.d.a_2), which no
 * registry serves: gets the inflated custom layout to bind its buttons.
 */
package com.bigkoo.pickerview.d;

import android.view.View;

public interface a_2 {
    void a(View v);
}

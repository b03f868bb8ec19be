/*
 * Stand-in for Android-PickerView's time-select listener (com.bigkoo.pickerview.listener.OnTimeSelectListener), which no
 * registry serves: gets the chosen date.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}

/*
 * Stand-in for Android-PickerView's time picker (com.bigkoo.pickerview.view.TimePickerView), which no
 * registry serves: a dialog with the app's custom layout over year and month wheels (NumberPickers) in
 * the given range (a day wheel too when the day flag is set). show() shows it, dismiss() dismisses
 * it, returnData() hands the chosen date to the listener.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private final Dialog dialog;
    private final OnTimeSelectListener listener;
    private final View customView;
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar selected, Calendar start, Calendar end, int layoutRes, CustomListener customListener, boolean[] type) {
        this.listener = listener;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        customView = LayoutInflater.from(context).inflate(layoutRes, content, false);
        content.addView(customView);
        LinearLayout wheels = new LinearLayout(context);
        content.addView(wheels);
        year = wheel(context, wheels, type[0], start == null ? 1900 : start.get(Calendar.YEAR),
                end == null ? 2100 : end.get(Calendar.YEAR), selected.get(Calendar.YEAR));
        // Days always run from 1 to 31 whatever the month, and start and end limit only the year
        // wheel; Android-PickerView narrows the month and day wheels to the range and to the
        // month's length. So 31 February passes to the lenient Calendar in returnData and becomes
        // 3 March, or 2 March in a leap year.
        month = wheel(context, wheels, type[1], 1, 12, selected.get(Calendar.MONTH) + 1);
        day = wheel(context, wheels, type[2], 1, 31, selected.get(Calendar.DAY_OF_MONTH));
        dialog = new Dialog(context);
        dialog.setContentView(content);
        if (customListener != null) {
            customListener.customLayout(customView);
        }
    }

    private static NumberPicker wheel(Context context, LinearLayout parent, boolean shown, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setVisibility(shown ? View.VISIBLE : View.GONE);
        parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Shows the picker. */
    public void show() {
        dialog.show();
    }

    /** Dismisses the picker. */
    public void dismiss() {
        dialog.dismiss();
    }

    /** Hands the chosen date to the listener. */
    public void returnData() {
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(year.getValue(), month.getValue() - 1, day.getVisibility() == View.VISIBLE ? day.getValue() : 1);
        listener.onTimeSelect(chosen.getTime(), customView);
    }
}

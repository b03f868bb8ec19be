/*
 * Stand-in for Android-PickerView's time-picker builder (com.bigkoo.pickerview.builder.TimePickerBuilder),
 * which no registry serves. It takes the calls the app makes: setDate(selected), setRangDate(start,
 * end), setLayoutRes(layout, listener) for the custom layout, setType(type) with
 * year/month/day/hour/minute/second flags, and build(). Sizes, colours, labels and gravity are taken and left to the platform's look.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    private Calendar selected = Calendar.getInstance();
    private Calendar start;
    private Calendar end;
    private int layoutRes;
    private CustomListener customListener;
    private boolean[] type = {true, true, true, false, false, false};

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setDate(Calendar selected) {
        this.selected = selected;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
        return this;
    }

    public TimePickerBuilder setLayoutRes(int layoutRes, CustomListener customListener) {
        this.layoutRes = layoutRes;
        this.customListener = customListener;
        return this;
    }

    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    /**
     * This stub also drops line spacing, the visible item count and the centred-label flag, which
     * Android-PickerView applies to its wheels.
     */
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String minutes, String seconds) {
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float lineSpacing) {
        return this;
    }

    public TimePickerBuilder setGravity(int gravity) {
        return this;
    }

    public TimePickerBuilder isCenterLabel(boolean centerLabel) {
        return this;
    }

    public TimePickerBuilder setContentTextSize(int textSize) {
        return this;
    }

    public TimePickerBuilder setItemVisibleCount(int itemsVisible) {
        return this;
    }

    public TimePickerBuilder setDividerColor(int dividerColor) {
        return this;
    }

    public TimePickerBuilder setTextColorCenter(int textColorCenter) {
        return this;
    }

    public TimePickerBuilder setTextColorOut(int textColorOut) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, selected, start, end, layoutRes, customListener, type);
    }
}

/*
 * Stand-in for Android-PickerView's time-picker builder (com.bigkoo.pickerview.b.b), which no
 * registry serves. It takes the calls the app makes: a(selected), a(start, end), a(layout,
 * listener) for the custom layout, a(type) with year/month/day/hour/minute/second flags, and
 * a() to build. Sizes, colours, labels and gravity are taken and left to the platform's look.
 */
package com.bigkoo.pickerview.b;

import android.content.Context;

import com.bigkoo.pickerview.d.a_2;
import com.bigkoo.pickerview.d.g;
import com.bigkoo.pickerview.f.c;

import java.util.Calendar;

public class b {

    private final Context context;
    private final g listener;
    private Calendar selected = Calendar.getInstance();
    private Calendar start;
    private Calendar end;
    private int layoutRes;
    private a_2 customListener;
    private boolean[] type = {true, true, true, false, false, false};

    public b(Context context, g listener) {
        this.context = context;
        this.listener = listener;
    }

    public b a(Calendar selected) {
        this.selected = selected;
        return this;
    }

    public b a(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
        return this;
    }

    public b a(int layoutRes, a_2 customListener) {
        this.layoutRes = layoutRes;
        this.customListener = customListener;
        return this;
    }

    public b a(boolean[] type) {
        this.type = type;
        return this;
    }

    public b a(String year, String month, String day, String hours, String minutes, String seconds) {
        return this;
    }

    public b a(float lineSpacing) {
        return this;
    }

    public b a(int gravity) {
        return this;
    }

    public b f(boolean centerLabel) {
        return this;
    }

    public b i(int textSize) {
        return this;
    }

    public b j(int itemsVisible) {
        return this;
    }

    public b k(int dividerColor) {
        return this;
    }

    public b n(int textColorCenter) {
        return this;
    }

    public b o(int textColorOut) {
        return this;
    }

    public c a() {
        return new c(context, listener, selected, start, end, layoutRes, customListener, type);
    }
}

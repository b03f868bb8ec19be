/*
 * Stand-in for EasyFloat (com.lzf.easyfloat.b_2), which no registry serves: a(activity) starts a
 * builder for a floating window over the app (an application overlay on the window manager);
 * a(layout), a(tag), a(gravity, x, y) and a(invokeView) are used, the other options are taken as
 * given; a() shows it. a(context, tag) dismisses the float with that tag.
 */
package com.lzf.easyfloat;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lzf.easyfloat.c.e;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;

import java.util.HashMap;
import java.util.Map;

public class b_2 {

    private static final Map<String, View> shown = new HashMap<>();

    private final Context context;
    private int layout;
    private String tag = "default";
    private int gravity;
    private int x;
    private int y;
    private e invokeView;

    private b_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static b_2 a(Activity activity) {
        return new b_2(activity);
    }

    /** Dismisses the float with this tag, if shown. */
    public static void a(Context context, String tag) {
        View view = shown.remove(tag);
        if (view != null) {
            ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(view);
        }
    }

    /** The float shown with this tag, or null. */
    public static View b(String tag) {
        return shown.get(tag);
    }

    public b_2 a(int layout) {
        this.layout = layout;
        return this;
    }

    public b_2 a(ShowPattern showPattern) {
        return this;
    }

    public b_2 a(SidePattern sidePattern) {
        return this;
    }

    public b_2 a(String tag) {
        this.tag = tag;
        return this;
    }

    public b_2 a(boolean dragEnable) {
        return this;
    }

    public b_2 b(int minWidth, int minHeight) {
        return this;
    }

    public b_2 a(int gravity, int offsetX, int offsetY) {
        this.gravity = gravity;
        this.x = offsetX;
        this.y = offsetY;
        return this;
    }

    public b_2 a(boolean widthMatch, boolean heightMatch) {
        return this;
    }

    public b_2 a(boolean immersionStatusBar, int displayHeight) {
        return this;
    }

    public b_2 a(e invokeView) {
        this.invokeView = invokeView;
        return this;
    }

    /** Shows the float; one with the same tag is replaced. */
    public void a() {
        a(context, tag);
        View view = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
        if (invokeView != null) {
            invokeView.a(view);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(view.getLayoutParams().width,
                view.getLayoutParams().height,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
        shown.put(tag, view);
    }
}

/*
 * Stand-in for EasyFloat (com.lzf.easyfloat.EasyFloat), which no registry serves: with(activity)
 * starts a builder for a floating window over the app (an application overlay on the window
 * manager); setLayout, setTag, setGravity and setInvokeView are used, the other options are taken
 * as given; show() shows it. dismiss(context, tag) dismisses the float with that tag.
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

import com.lzf.easyfloat.interfaces.OnInvokeView;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;

import java.util.HashMap;
import java.util.Map;

public class EasyFloat {

    private static final Map<String, View> shown = new HashMap<>();

    private final Context context;
    private int layout;
    private String tag = "default";
    private int gravity;
    private int x;
    private int y;
    private OnInvokeView invokeView;

    private EasyFloat(Context context) {
        this.context = context.getApplicationContext();
    }

    public static EasyFloat with(Activity activity) {
        return new EasyFloat(activity);
    }

    /** Dismisses the float with this tag, if shown. */
    public static void dismiss(Context context, String tag) {
        View view = shown.remove(tag);
        if (view != null) {
            ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(view);
        }
    }

    /** The float shown with this tag, or null. */
    public static View getFloatView(String tag) {
        return shown.get(tag);
    }

    public EasyFloat setLayout(int layout) {
        this.layout = layout;
        return this;
    }

    /**
     * The show pattern is ignored. Every float here goes on the window manager as an overlay, with
     * TYPE_APPLICATION_OVERLAY from API 26 on. Nothing asks for the overlay permission first, as
     * EasyFloat does for its system floats.
     */
    public EasyFloat setShowPattern(ShowPattern showPattern) {
        return this;
    }

    public EasyFloat setSidePattern(SidePattern sidePattern) {
        return this;
    }

    public EasyFloat setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Dragging, location, side snapping, match-parent and display height are all dropped, so the
     * float stays where setGravity put it; in EasyFloat, setDragEnable(true) lets the user drag
     * it.
     */
    public EasyFloat setDragEnable(boolean dragEnable) {
        return this;
    }

    public EasyFloat setLocation(int x, int y) {
        return this;
    }

    public EasyFloat setGravity(int gravity, int offsetX, int offsetY) {
        this.gravity = gravity;
        this.x = offsetX;
        this.y = offsetY;
        return this;
    }

    public EasyFloat setMatchParent(boolean widthMatch, boolean heightMatch) {
        return this;
    }

    public EasyFloat setDisplayHeight(boolean immersionStatusBar, int displayHeight) {
        return this;
    }

    public EasyFloat setInvokeView(OnInvokeView invokeView) {
        this.invokeView = invokeView;
        return this;
    }

    /** Shows the float; one with the same tag is replaced. */
    public void show() {
        dismiss(context, tag);
        View view = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
        if (invokeView != null) {
            invokeView.invoke(view);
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

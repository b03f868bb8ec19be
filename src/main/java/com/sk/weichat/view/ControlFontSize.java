/*
 * Draws a six-step track with the current step shown as a larger circle, and turns touches into a
 * step from 0 to 5. The listener hears only changes made by touch, not those made through
 * setCurrentProgress.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sk.weichat.R;

/**
 * 字体大小选择条：六档(0到5)，点击或拖动到某档时回调
 */
public class ControlFontSize extends View {

    private static final int STEPS = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int currentProgress;

    private OnPointResultListener listener;

    public ControlFontSize(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    public void setCurrentProgress(int progress) {
        currentProgress = progress;
        invalidate();
    }

    public void setOnPointResultListener(OnPointResultListener listener) {
        this.listener = listener;
    }

    private float pointX(int step) {
        float margin = getHeight() / 2f;
        // Each end is inset by half the height. For width 600 and height 60, the margin is 30, so
        // step 2 sits at 30 + 540*2/5 = 246.
        return margin + (getWidth() - 2 * margin) * step / (STEPS - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.text_light));
        canvas.drawLine(pointX(0), y, pointX(STEPS - 1), y, paint);
        for (int step = 0; step < STEPS; step++) {
            canvas.drawCircle(pointX(step), y, 8, paint);
        }
        paint.setColor(ContextCompat.getColor(getContext(), R.color.main_color));
        // The current step is drawn last, so its 24 px circle covers the small dot beneath it.
        canvas.drawCircle(pointX(currentProgress), y, 24, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float width = pointX(STEPS - 1) - pointX(0);
            // Maps x back to the nearest step: x = 250 gives (250-30)*5/540 ≈ 2.04, which rounds
            // to 2.
            int step = Math.round((event.getX() - pointX(0)) * (STEPS - 1) / width);
            // Clamped so drags past either end stay at 0 or 5.
            step = Math.max(0, Math.min(STEPS - 1, step));
            if (step != currentProgress) {
                setCurrentProgress(step);
                if (listener != null) {
                    listener.onPointResult(step);
                }
            }
        }
        // Consuming every event keeps MOVE and UP events coming after DOWN.
        return true;
    }

    public interface OnPointResultListener {
        /**
         * Receives the new step index.
         */
        void onPointResult(int count);
    }
}

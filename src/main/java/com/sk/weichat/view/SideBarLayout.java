/*
 * A vertical index of A to Z plus "#", the same letters getSortLetter produces. A touch selects
 * the letter under the finger, highlights it and tells the listener once per change.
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
 * 右侧字母条：按住或滑到某个字母时通知监听器，选中的字母高亮
 */
public class SideBarLayout extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterSelectedListener listener;
    /**
     * The last letter chosen by touch or by setSelectedLetter; null until then.
     */
    private String selected;

    public SideBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 scaled pixels, so the text follows the user's font size setting.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSideBarLayout(OnLetterSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedLetter(String letter) {
        selected = letter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(ContextCompat.getColor(getContext(), LETTERS[i].equals(selected) ? R.color.main_color : R.color.text_light));
            // Each letter gets an equal cell, with its baseline three quarters of the way down.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 0.75f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // CANCEL is ignored, while UP still selects.
        if (event.getAction() != MotionEvent.ACTION_CANCEL) {
            // A height of 540 gives 20 px cells, so y = 45 gives index 2, which is "C". Dragging
            // above or below the bar is clamped to "A" or "#".
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            String letter = LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))];
            // The same letter repeated during a drag doesn't call back again, and the highlight
            // stays after release.
            if (!letter.equals(selected)) {
                setSelectedLetter(letter);
                if (listener != null) {
                    listener.onLetterSelected(letter);
                }
            }
        }
        return true;
    }

    public interface OnLetterSelectedListener {
        void onLetterSelected(String letter);
    }
}

/*
 * Draws a voice message's waveform as vertical bars, using the comma-separated levels found in
 * objectId. drag moves a progress marker while keeping it inside the view.
 */
package com.sk.weichat.audio_zx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;

/**
 * 带波形的语音：objectId里逗号分隔的音量值画成竖条；拖动时移动进度标记
 */
public class AudioView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ChatMessage message;

    private int[] levels = new int[0];

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.text_light));
    }

    public void bind(ChatMessage message) {
        this.message = message;
        // A null objectId gives no bars, and entries that are not numbers count as 0, so "3,x,5"
        // gives 3, 0, 5.
        String[] samples = message.getObjectId() == null ? new String[0] : message.getObjectId().split(",");
        levels = new int[samples.length];
        for (int i = 0; i < samples.length; i++) {
            try {
                levels[i] = Integer.parseInt(samples[i].trim());
            } catch (NumberFormatException e) {
                levels[i] = 0;
            }
        }
        invalidate();
    }

    public ChatMessage getMessage() {
        return message;
    }

    /** 进度标记随手指移动dx，不出波形 */
    public void drag(int dx, View marker) {
        // The marker is clamped to the range 0 to the view width; for example, with width 100 and
        // marker at 90, a dx of 30 stops it at 100.
        marker.setTranslationX(Math.max(0, Math.min(getWidth(), marker.getTranslationX() + dx)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // max starts at 1 so that all-zero or empty levels never divide by zero.
        int max = 1;
        for (int level : levels) {
            max = Math.max(max, level);
        }
        float step = levels.length == 0 ? 0 : (float) getWidth() / levels.length;
        for (int i = 0; i < levels.length; i++) {
            // Each bar is at least 10% of the view height. For example, levels 2 and 4 in a 100x40
            // view give max 4 and step 50, so the first bar spans x 1 to 49 and y 10 to 30.
            float height = getHeight() * Math.max(0.1f, levels[i] / (float) max);
            canvas.drawRect(i * step + 1, (getHeight() - height) / 2, (i + 1) * step - 1, (getHeight() + height) / 2, paint);
        }
    }
}

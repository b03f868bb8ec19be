/*
 * Shows a sequence of drawable resources on one ImageView, driven by a Handler on the main looper,
 * starting as soon as the object is constructed. The Runnable next shows the frame at index,
 * advances index and reposts itself after duration milliseconds. Along the way it reports start,
 * repeat and end to the optional listener. release() removes the pending post, which stops the
 * sequence.
 */
package com.sk.weichat.view.redDialog;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 逐帧动画：在ImageView上依次显示frames，每帧duration毫秒，loop为true时循环；创建即开始
 */
public class FrameAnimation {

    private final ImageView view;
    private final int[] frames;
    private final int duration;
    private final boolean loop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AnimationListener listener;
    private int index;

    /**
     * With three frames and no loop, frame 0 shows at once, and frames 1 and 2 show after one and
     * two durations. At three durations index equals 3, so onAnimationEnd fires and nothing is
     * reposted.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (index == frames.length) {
                if (!loop) {
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                    return;
                }
                // When looping, index wraps to frame 0 and a repeat is reported; start is not
                // reported again because started stays true.
                index = 0;
                if (listener != null) {
                    listener.onAnimationRepeat();
                }
            }
            // started is set only while a listener exists, so a listener set after the first frame
            // gets its start report on the next wrap to frame 0.
            if (index == 0 && listener != null && !started) {
                started = true;
                listener.onAnimationStart();
            }
            view.setImageResource(frames[index++]);
            handler.postDelayed(this, duration);
        }
    };

    private boolean started;

    public FrameAnimation(ImageView view, int[] frames, int duration, boolean loop) {
        this.view = view;
        this.frames = frames;
        this.duration = duration;
        this.loop = loop;
        // The first frame is posted rather than shown here, so a listener set on the main thread
        // right after construction is in place before the start report.
        handler.post(next);
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    /** 停止，不再换帧 */
    public void release() {
        // index is kept and no end callback is sent.
        handler.removeCallbacks(next);
    }

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationRepeat();

        void onAnimationPause();
    }
}

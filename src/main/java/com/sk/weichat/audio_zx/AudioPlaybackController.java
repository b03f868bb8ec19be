/*
 * Singleton that routes taps on waveform voice views to AudioPlayer and moves a progress marker
 * across the tapped view.
 */
package com.sk.weichat.audio_zx;

import android.view.View;

import com.sk.weichat.util.FileUtil;

import java.io.IOException;

/**
 * 点带波形的语音：没在播放则开始(进度标记在duration毫秒内走完波形)，在播放则暂停
 */
public class AudioPlaybackController {

    private static final AudioPlaybackController instance = new AudioPlaybackController();

    private AudioView current;

    public static AudioPlaybackController getInstance() {
        return instance;
    }

    public void play(AudioView view, long duration, final View marker, boolean isMine) {
        // A second tap on the view that is playing pauses it; canceling the animation leaves the
        // marker where it stopped.
        if (view == current && AudioPlayer.state == 2) {
            AudioPlayer.getInstance().pause();
            marker.animate().cancel();
            return;
        }
        String path = view.getMessage().getFilePath();
        try {
            current = view;
            // When playback ends, current is cleared and the marker is reset to the start and
            // hidden.
            AudioPlayer.getInstance().play(FileUtil.isFileExists(path) ? path : view.getMessage().getContent(), () -> {
                current = null;
                marker.animate().cancel();
                marker.setTranslationX(0);
                marker.setVisibility(View.GONE);
            });
            marker.setVisibility(View.VISIBLE);
            // The marker slides to the view's width over duration milliseconds; a negative
            // duration is treated as 0.
            marker.animate().translationX(view.getWidth()).setDuration(Math.max(0, duration)).start();
        } catch (IOException | RuntimeException e) {
            // On failure the player is stopped and current is cleared.
            current = null;
            AudioPlayer.getInstance().stop();
        }
    }
}

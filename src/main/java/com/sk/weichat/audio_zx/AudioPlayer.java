/*
 * Singleton wrapper around one MediaPlayer. Its static state is also read by
 * AudioPlaybackController to decide between pausing and playing.
 */
package com.sk.weichat.audio_zx;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 带波形语音的播放器。state：0停止，2播放中，3暂停
 */
public class AudioPlayer {

    public static int state;

    private static final AudioPlayer instance = new AudioPlayer();

    private MediaPlayer player;

    private String source;

    private double progress;

    public static AudioPlayer getInstance() {
        return instance;
    }

    /** 下次播放从这个位置(0到1)开始 */
    public void setProgress(double progress) {
        this.progress = progress;
    }

    void play(String source, Runnable onEnd) throws IOException {
        // Resumes without reloading only when the same source is paused; any other case builds a
        // fresh player.
        if (player != null && source.equals(this.source) && state == 3) {
            player.start();
            state = 2;
            return;
        }
        // Stopping first sets state to 0, so if setDataSource or prepare throws, the exception
        // reaches the caller with state already 0.
        stop();
        player = new MediaPlayer();
        this.source = source;
        player.setDataSource(source);
        player.setOnCompletionListener(mp -> {
            // stop runs before onEnd, so state is already 0 when the callback runs.
            stop();
            onEnd.run();
        });
        player.prepare();
        // For example, a 10000 ms clip with progress 0.3 starts at 3000 ms; progress is then reset
        // so it applies to one start only.
        player.seekTo((int) (player.getDuration() * progress));
        progress = 0;
        player.start();
        state = 2;
    }

    void pause() {
        if (player != null && state == 2) {
            player.pause();
            state = 3;
        }
    }

    void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        state = 0;
    }
}

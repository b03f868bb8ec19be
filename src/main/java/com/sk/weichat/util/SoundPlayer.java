/*
 * Plays one raw sound at a time through a single shared MediaPlayer, which is created with the
 * application context.
 */
package com.sk.weichat.util;

import android.media.MediaPlayer;

import com.sk.weichat.MyApplication;

/**
 * 播放一段raw里的提示音
 */
public class SoundPlayer {

    private static final SoundPlayer instance = new SoundPlayer();

    /**
     * Kept after playback ends until the next play or stop releases it.
     */
    private MediaPlayer player;

    public static SoundPlayer getInstance() {
        return instance;
    }

    public void play(int rawId) {
        // Releases the previous player first, so a new sound cuts off the old one.
        stop();
        player = MediaPlayer.create(MyApplication.getInstance(), rawId);
        // create returns null when the resource can't be played, and then nothing sounds.
        if (player != null) {
            player.start();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}

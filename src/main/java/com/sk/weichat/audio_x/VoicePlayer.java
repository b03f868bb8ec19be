/*
 * Singleton that plays one voice message at a time through a single MediaPlayer. It tracks the
 * view being played so that view's play mark can be cleared.
 */
package com.sk.weichat.audio_x;

import android.media.MediaPlayer;

import com.sk.weichat.util.FileUtil;

import java.io.IOException;

/**
 * 播放语音消息：同一时间只放一条，再点正在放的那条则停止
 */
public class VoicePlayer {

    private static final VoicePlayer instance = new VoicePlayer();

    private MediaPlayer player;

    private VoiceAnimView playing;

    public static VoicePlayer getInstance() {
        return instance;
    }

    public void play(VoiceAnimView view) {
        // The playing view is captured before stop() clears it, so tapping the view that is
        // already playing just stops it.
        VoiceAnimView last = playing;
        stop();
        if (last == view) {
            return;
        }
        String path = view.getMessage().getFilePath();
        player = new MediaPlayer();
        try {
            // Plays the local file when it exists; otherwise the message content is used as the
            // source.
            player.setDataSource(FileUtil.isFileExists(path) ? path : view.getMessage().getContent());
            player.setOnCompletionListener(mp -> stop());
            player.prepare();
            player.start();
            playing = view;
            view.setPlaying(true);
        } catch (IOException | RuntimeException e) {
            // Any failure releases the player and clears the view's play mark.
            stop();
        }
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (playing != null) {
            playing.setPlaying(false);
            playing = null;
        }
    }
}

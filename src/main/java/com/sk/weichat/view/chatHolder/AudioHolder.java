/*
 * Binds a voice message to an AudioView bubble whose width grows with the number of
 * comma-separated samples, and drives playback and seeking through touch rather than plain clicks.
 * bindMessage sizes the bubble, shows the duration and starts a download when the local file is
 * missing; the download callbacks then store the path on the message, in MessageDao, and tell the
 * listener. The touch listener shows audioContainer on press, drags it while AudioPlayer.state is
 * 2, and on release either reports a long click or works out the remaining duration from the
 * container's position and hands it to AudioPlaybackController. currentMessage is set in
 * bindMessage and read on release, so a message must be bound before touches are handled.
 */
package com.sk.weichat.view.chatHolder;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.audio_zx.AudioPlaybackController;
import com.sk.weichat.audio_zx.AudioPlayer;
import com.sk.weichat.audio_zx.AudioView;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.MessageDao;
import com.sk.weichat.downloader.DownloadManager;
import com.sk.weichat.downloader.FailReason;
import com.sk.weichat.downloader.LoadingListener;
import com.sk.weichat.util.FileUtil;
import com.sk.weichat.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioHolder extends BaseChatHolder implements LoadingListener {

    public AudioView audioView;
    private TextView durationText;
    private float bubbleWidth;
    public View audioContainer;
    /**
     * Fraction of the bubble already passed, worked out on release as audioContainer's left edge
     * over audioView's right edge; a value of 1.0 or more is reset to 0.
     */
    private double playProgress;

    @Override
    public void bindViews(View parent) {
        audioView = parent.findViewById(R.id.av_chat);
        audioContainer = parent.findViewById(R.id.view_audio);
        audioContainer.setVisibility(View.GONE);
        durationText = parent.findViewById(R.id.tv_duration);

    }

    private ChatMessage currentMessage;

    @Override
    public void bindMessage(ChatMessage message) {

        currentMessage = message;
        audioView.bind(message);

        // the object id holds the comma separated waveform samples
        String[] split = message.getObjectId().split(",");
        List<String> asList = new ArrayList<>(Arrays.asList(split));
        // Five dp per sample, capped at 200 dp: 30 samples give 150 dp, while 50 samples would
        // give 250 and are clamped to 200. An empty object id still splits into one element, so
        // the width is 5 dp.
        bubbleWidth = 5 * asList.size();
        if (bubbleWidth > 200) {
            bubbleWidth = 200;
        }
        // The width is in dp, so it goes through ScreenUtil.dp2px before it is applied.
        ScreenUtil.setViewWidth(audioView, ScreenUtil.dp2px(context, bubbleWidth));
        try {
            durationText.setText(message.getTimeLen() + "''");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        audioView.setOnTouchListener(touchListener);
        // Downloads only when no local file exists; this holder is the LoadingListener, so the
        // callbacks below report back here.
        if (!FileUtil.isFileExists(message.getFilePath())) {
            DownloadManager.getInstance().download(message.getContent(), loadingView, this);
        }
    }

    @Override
    protected void onBodyClick(View body) {
        unreadView.setVisibility(View.GONE);
    }

    /**
     * Raw screen x of the previous touch event, so each move can be turned into a step since the
     * last event rather than since the press.
     */
    private int lastTouchX;

    public View.OnTouchListener touchListener = new View.OnTouchListener() {

        private int deltaX;
        private int deltaY;
        int downX;
        int downY;
        long downTime;
        private long duration;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int rawX = (int) event.getRawX();
            event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    audioContainer.setVisibility(View.VISIBLE);
                    lastTouchX = rawX;
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    downTime = event.getDownTime();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (AudioPlayer.state == 2) {
                        // Step since the last event, for example raw x 300 then 312 gives 12,
                        // which is passed to drag together with the container.
                        int dx = rawX - lastTouchX;
                        audioView.drag(dx, audioContainer);
                    }
                    // These offsets are measured from the press point in view coordinates and are
                    // used on release to tell a stationary press from a drag.
                    deltaX = (int) (event.getX() - downX);
                    deltaY = (int) (event.getY() - downY);
                    lastTouchX = rawX;
                    Log.e("ACTION_MOVE", "onTouch: " + deltaX);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    Log.e("zx", "onTouch: " + event.getRawX() + "  " + audioContainer.getLeft() + "  " + audioView.getRight());
                    // a press held longer than 600 ms without moving counts as a long click
                    if ((event.getEventTime() - downTime) > 600 && Math.abs(deltaX) < 10 && Math.abs(deltaY) < 10) {
                        listener.onItemLongClick(view, AudioHolder.this, message);
                        audioContainer.setVisibility(View.GONE);
                        return true;
                    }
                    // Time length is in seconds and is turned into milliseconds, for example 12
                    // becomes 12000.
                    duration = currentMessage.getTimeLen() * 1000;
                    if (AudioPlayer.state == 2) {
                        // Example: container left 90 and view right 300 give 0.3, so a 12000 ms
                        // clip plays for 12000 × 0.7 = 8400 ms from that point.
                        playProgress = Double.valueOf(audioContainer.getLeft()) / Double.valueOf(audioView.getRight());
                        //Java 的四舍五入: Math.round()——“4 舍 5 入”
                        if (playProgress >= 1.0) {
                            // A position at or past the end starts playback from the beginning
                            // with the full duration.
                            playProgress = 0;
                        }
                        duration = Math.round(Double.valueOf(duration) * (1 - playProgress));
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The progress is set on AudioPlayer before play is called below, so
                        // playback starts from the dragged point.
                        AudioPlayer.getInstance().setProgress(playProgress);
                    }
                    // When AudioPlayer.state is not 2, the full duration computed above is used.
                    AudioPlaybackController.getInstance().play(audioView, duration, audioContainer, isMine);
                    audioContainer.performClick();
                    deltaX = 0;
                    break;
                }
            }
            // Always consumes the event, so the view's own touch handling does not run; long click
            // and click are produced by hand above.
            return true;
        }
    };

    @Override
    public void onLoadingStarted(String imageUrl, View view) {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUrl, FailReason failReason, View view) {
        Log.e("VOICE", "onFailed" + failReason.getMessage());
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // For the user's own messages whose isSendRead is true, the error view is hidden again.
        if (isMine && message.isSendRead()) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingComplete(String imageUrl, String filePath, View view) {
        // The path is kept on the message and written to MessageDao, so the next bind finds the
        // file and skips the download.
        message.setFilePath(filePath);
        loadingView.setVisibility(View.GONE);
        if (listener != null) {
            listener.onVoiceDownloaded(message);
        }
        MessageDao.getInstance().updateFilePath(loginUserId, toUserId, message.get_id(), true, filePath);
    }

    @Override
    public void onLoadingCancelled(String imageUrl, View view) {
        Log.e("VOICE", "onCancelled");
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutRes(boolean isMine) {
        return (isMine) ? R.layout.chat_from_item_voice1 : R.layout.chat_to_item_voice1;
    }

    @Override
    public boolean isBubbleEnabled() {
        return true;
    }

    @Override
    public boolean hasProgress() {
        return true;
    }
}

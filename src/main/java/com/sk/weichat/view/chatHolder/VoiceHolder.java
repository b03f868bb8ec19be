/*
 * Shows a voice message with an animated VoiceAnimView and plays it through VoicePlayer.
 * bindMessage downloads the audio when no local file exists, and this holder, as the
 * LoadingListener, receives the result, stores the file path on the message and in MessageDao and
 * notifies the listener. A tap hides the unread mark and starts playback.
 */
package com.sk.weichat.view.chatHolder;

import android.util.Log;
import android.view.View;

import com.sk.weichat.R;
import com.sk.weichat.audio_x.VoiceAnimView;
import com.sk.weichat.audio_x.VoicePlayer;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.MessageDao;
import com.sk.weichat.downloader.DownloadManager;
import com.sk.weichat.downloader.FailReason;
import com.sk.weichat.downloader.LoadingListener;
import com.sk.weichat.util.FileUtil;

public class VoiceHolder extends BaseChatHolder implements LoadingListener {
    public VoiceAnimView voiceAnim;

    @Override
    public void bindViews(View parent) {
        voiceAnim = parent.findViewById(R.id.chat_voice);
        warpView = parent.findViewById(R.id.chat_warp_view);
    }

    @Override
    public void bindMessage(ChatMessage message) {
        voiceAnim.bind(message);
        // Downloads only when no local file exists, so a saved path stops repeat downloads.
        if (!FileUtil.isFileExists(message.getFilePath())) {
            DownloadManager.getInstance().download(message.getContent(), loadingView, this);
        }
    }


    @Override
    protected void onBodyClick(View view) {
        unreadView.setVisibility(View.GONE);
        // The unread mark is hidden before play is handed the bound animation view.
        VoicePlayer.getInstance().play(voiceAnim);
    }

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
        // The path is kept on the message and in MessageDao, and the listener is told only when
        // one is set.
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
        return (isMine) ? R.layout.chat_from_item_voice : R.layout.chat_to_item_voice;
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

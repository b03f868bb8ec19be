/*
 * Shows a video message: a thumbnail from the local file or the remote URL, upload progress and a
 * cancel button for the user's own messages, and on tap a download (confirmed first off Wi-Fi)
 * followed by the preview screen. The download callbacks move the progress bar, the play button
 * and the invalid label; once the label is visible, further taps are ignored until the next bind
 * hides it.
 */
package com.sk.weichat.view.chatHolder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.MessageDao;
import com.sk.weichat.downloader.DownloadManager;
import com.sk.weichat.downloader.FailReason;
import com.sk.weichat.downloader.LoadingListener;
import com.sk.weichat.downloader.ProgressListener;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.UploadHelper;
import com.sk.weichat.util.FileUtil;
import com.sk.weichat.util.NetworkUtil;
import com.sk.weichat.video.ChatVideoPreviewActivity;
import com.sk.weichat.view.SelectionFrame;
import com.sk.weichat.view.XuanProgressPar;

/**
 * 视频消息布局
 */
public class VideoHolder extends BaseChatHolder implements LoadingListener, ProgressListener {
    ImageView thumbView;
    ImageView playButton;
    XuanProgressPar progressBar;
    TextView invalidText;
    ImageView cancelButton;

    @Override
    public void bindViews(View parent) {
        thumbView = parent.findViewById(R.id.chat_jcvideo);
        playButton = parent.findViewById(R.id.iv_start);
        progressBar = parent.findViewById(R.id.img_progress);
        invalidText = parent.findViewById(R.id.tv_invalid);
        cancelButton = parent.findViewById(R.id.chat_upload_cancel_iv);
        warpView = parent.findViewById(R.id.chat_warp_view);
    }

    @Override
    public void bindMessage(ChatMessage message) {
        invalidText.setVisibility(View.GONE);
        String filePath = message.getFilePath();
        // With a local file the thumbnail is read from disk and the play icon set; otherwise the
        // thumbnail is loaded from the content URL.
        if (FileUtil.isFileExists(filePath)) {
            AvatarLoader.getInstance().displayLocalImage(filePath, thumbView);
            playButton.setImageResource(R.drawable.jc_click_play_selector);
        } else {
            AvatarLoader.getInstance().displayImage(message.getContent(), thumbView);
        }

        if (isMine) {
            // Counts as uploading when not yet uploaded, below 100 percent and in state 0; for
            // example 40 percent in state 0 shows the progress bar and the cancel button and hides
            // the play button.
            boolean uploading = !message.isUpload() && message.getUploadSchedule() < 100 && message.getMessageState() == 0;
            setViewShown(progressBar, uploading);
            setViewShown(playButton, !uploading);

            if (uploading) {
                // cancelButton may be null, so every use is guarded.
                if (cancelButton != null) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (cancelButton != null) {
                    cancelButton.setVisibility(View.GONE);
                }
            }
        }
        // Progress is applied for both sides, not only while uploading.
        progressBar.setProgress(message.getUploadSchedule());
        loadingView.setVisibility(View.GONE);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this::onCancelUploadClick);
        }
    }

    private void onCancelUploadClick(View v) {
        SelectionFrame frame = new SelectionFrame(context);
        frame.setContent(
                getString(R.string.cancel_upload),
                getString(R.string.sure_cancel_upload),
                new SelectionFrame.SelectionFrameListener() {
                    @Override
                    public void onConfirm() {
                        // Cancels by packet id, and only if the upload has not finished between
                        // showing the dialog and confirming.
                        if (!message.isUpload()) {
                            UploadHelper.cancelUpload(message.getPacketId());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        frame.show();
    }

    @Override
    protected void onBodyClick(View view) {
        // Set visible by onLoadingFailed, so after a failed download taps do nothing.
        if (invalidText.getVisibility() == View.VISIBLE) {
            return;
        }
        String filePath = message.getFilePath();
        if (!FileUtil.isFileExists(filePath)) {
            String url = message.getContent();
            // 播放前下载.
            if (!NetworkUtil.isWifi(context)) {
                SelectionFrame frame = new SelectionFrame(context);
                frame.setContent(null, getString(R.string.tips_not_wifi), new SelectionFrame.SelectionFrameListener() {
                    @Override
                    public void onConfirm() {
                        DownloadManager.getInstance().download(url, loadingView, VideoHolder.this, VideoHolder.this);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                frame.show();
            } else {
                // The holder is both loading and progress listener, so progress and completion
                // come back to the methods below.
                DownloadManager.getInstance().download(url, loadingView, this, this);
            }
        } else {
            openVideoPreview(filePath);
        }
    }

    private void openVideoPreview(String filePath) {
        Intent intent = new Intent(context, ChatVideoPreviewActivity.class);
        intent.putExtra("video_file_path", filePath);
        // Read-and-destroy videos pass their packet id to the preview screen.
        if (message.getIsReadDel()) {
            intent.putExtra("DEL_PACKEDID", message.getPacketId());
        }
        unreadView.setVisibility(View.GONE);
        context.startActivity(intent);
    }

    @Override
    public void onLoadingStarted(String imageUrl, View view) {
        setViewShown(progressBar, true);
        setViewShown(playButton, false);
    }

    @Override
    public void onLoadingFailed(String imageUrl, FailReason failReason, View view) {
        setViewShown(progressBar, false);
        playButton.setImageResource(R.drawable.jc_click_error_selector);
        invalidText.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingComplete(String imageUrl, String filePath, View view) {
        message.setFilePath(filePath);
        setViewShown(progressBar, false);
        setViewShown(playButton, true);
        playButton.setImageResource(R.drawable.jc_click_play_selector);
        MessageDao.getInstance().updateFilePath(loginUserId, toUserId, message.get_id(), true, filePath);
        AvatarLoader.getInstance().displayLocalImage(filePath, thumbView);
        // A finished download saves the path, shows the local thumbnail and opens the preview
        // straight away.
        openVideoPreview(filePath);
    }

    @Override
    public void onLoadingCancelled(String imageUrl, View view) {
        setViewShown(progressBar, false);
        setViewShown(playButton, true);
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        // Percent done, for example 512 of 2048 gives 25; with a total of 0 the float division
        // gives NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        progressBar.setProgress((int) (current / (float) total * 100));
    }

    @Override
    public int getLayoutRes(boolean isMine) {
        return (isMine) ? R.layout.chat_from_item_video : R.layout.chat_to_item_video;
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

/*
 * Plays a local video whose path comes in the "video_file_path" extra, on a full-screen VideoView
 * built in code.
 */
package com.sk.weichat.video;

import android.os.Bundle;
import android.widget.VideoView;

import com.sk.weichat.ui.base.BaseActivity;

/**
 * 播放已下载的视频消息：extra "video_file_path"
 */
public class ChatVideoPreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoPath(getIntent().getStringExtra("video_file_path"));
        // VideoView waits until the file is prepared before playback actually begins.
        videoView.start();
    }
}

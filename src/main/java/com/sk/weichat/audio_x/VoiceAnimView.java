/*
 * Text view showing a voice message's length; VoicePlayer switches the play mark on and off
 * through setPlaying.
 */
package com.sk.weichat.audio_x;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.sk.weichat.bean.message.ChatMessage;

/**
 * 语音消息：显示时长，播放时在时长前显示播放标记
 */
public class VoiceAnimView extends AppCompatTextView {

    private ChatMessage message;

    public VoiceAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(ChatMessage message) {
        this.message = message;
        setPlaying(false);
    }

    public ChatMessage getMessage() {
        return message;
    }

    void setPlaying(boolean playing) {
        // bind must come first because message is read here; a timeLen of 12 shows "12''", or "▶
        // 12''" while playing.
        setText((playing ? "▶ " : "") + message.getTimeLen() + "''");
    }
}

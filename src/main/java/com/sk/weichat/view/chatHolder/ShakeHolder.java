/*
 * Shows a shake message as a single line of text, choosing the "from" or "to" layout by sender and
 * building the text from the time length and sender.
 */
package com.sk.weichat.view.chatHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;

public class ShakeHolder extends BaseChatHolder {

    ImageView imageView;
    TextView textView;

    @Override
    protected void bindViews(View parent) {
        imageView = parent.findViewById(R.id.chat_text_img);
        textView = parent.findViewById(R.id.chat_text);
        warpView = parent.findViewById(R.id.chat_warp_view);
    }

    @Override
    protected void bindMessage(ChatMessage message) {
        // Other message types leave the text view unchanged.
        if (message.getType() == ChatMessage.TYPE_SHAKE) {    // 窗口抖动
            String text;

            // A time length of 0 gives the cancelled text joined from two string resources;
            // otherwise the text depends on whether the logged-in user sent it.
            if (message.getTimeLen() == 0) {
                text = getString(R.string.sip_canceled) + getString(R.string.voice_chat);
            } else if (TextUtils.equals(loginUserId, message.getFromUserId())) {
                text = "我发起了群震";
            } else {
                text = message.getFromUserName() + "发起了群震";
            }
            textView.setText(text);
        }
    }

    @Override
    protected int getLayoutRes(boolean isMine) {
        return (isMine) ? R.layout.chat_from_item_zhen : R.layout.chat_to_item_zhen;
    }

    @Override
    protected void onBodyClick(View parent) {
    }
}

/*
 * Shows a text message together with an optional quoted message. bindMessage sizes the text from
 * the stored font level, picks between the real content and a click-to-read tip for
 * read-and-destroy messages, then, when the object id is set, parses it into a second ChatMessage,
 * decrypts its content if flagged, and shows a "sender: summary" line. Clicks on the text and the
 * quote are routed to the shared listener.
 */
package com.sk.weichat.view.chatHolder;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.AppErrorLogger;
import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.util.CryptoUtil;
import com.sk.weichat.util.DigestUtil;
import com.sk.weichat.util.LogUtil;
import com.sk.weichat.util.MessageTextUtil;
import com.sk.weichat.util.PrefUtil;
import com.sk.weichat.util.TextFormatter;
import com.sk.weichat.util.link.HttpTextView;

public class ReplyTextHolder extends BaseChatHolder {
    public HttpTextView contentText;
    public HttpTextView replyText;

    public TextView fireTimeText;

    @Override
    public void bindViews(View parent) {
        contentText = parent.findViewById(R.id.chat_text);
        replyText = parent.findViewById(R.id.chat_text_replay);
        // warpView, not the text view, is the anchor handed to onItemClick.
        warpView = parent.findViewById(R.id.chat_warp_view);

        // fireTimeText is looked up only for other users' messages; setFireTimeVisible checks for
        // null so it is harmless for the user's own.
        if (!isMine) {
            fireTimeText = parent.findViewById(R.id.tv_fire_time);
        }
    }

    @Override
    public void bindMessage(ChatMessage message) {
        int fontLevel = PrefUtil.getInt(context, "font_size");
        // The stored level is added to 14 sp, so level 2 gives 16 sp.
        int fontSize = fontLevel + 14;
        contentText.setTextSize(fontSize);
        // Colour is reset on every bind so the red tip colour set below does not stay on a message
        // that shows normal text.
        contentText.setTextColor(context.getResources().getColor(R.color.black));
        CharSequence text = TextFormatter.formatText(MessageTextUtil.normalize(message.getContent()), true);
        // Another user's read-and-destroy text is shown directly only in a group or once
        // isSendRead is true; otherwise the tip is shown in red.
        if (message.getIsReadDel() && !isMine) {
            if (message.isGroup() || message.isSendRead()) {
                contentText.setText(text);
            } else {
                contentText.setText(R.string.tip_click_to_read);
                contentText.setTextColor(context.getResources().getColor(R.color.redpacket_bg));
            }
        } else {
            contentText.setText(text);
        }
        if (!TextUtils.isEmpty(message.getObjectId())) {
            replyText.setVisibility(View.VISIBLE);
            // the object id holds the quoted message as JSON
            ChatMessage replay = new ChatMessage(message.getObjectId());
            // For encrypted quotes the key is a digest of a fixed prefix, the send time and the
            // packet id, so both must be the ones the sender used.
            if (replay.getIsEncrypt() == 1) {
                try {
                    String key = DigestUtil.digest("YOUR_MESSAGE_SALT" + replay.getTimeSend() + replay.getPacketId());
                    replay.setContent(CryptoUtil.decrypt(replay.getContent(), key));
                } catch (Exception e) {
                    LogUtil.log(replay.toJsonString());
                    AppErrorLogger.log("解密失败<" + replay.getPacketId() + ">", e);
                }
            }
            // The line reads "<sender name>: <summary>", where the summary comes from
            // getSimpleContent and is formatted with TextFormatter.formatSummary.
            SpannableStringBuilder builder = new SpannableStringBuilder()
                    .append(replay.getFromUserName())
                    .append(": ")
                    .append(TextFormatter.formatSummary(replay.getSimpleContent(context), false));
            replyText.setText(builder);
        } else {
            replyText.setVisibility(View.GONE);
        }
        replyText.setOnClickListener(this::onReplyClick);
        // The URL text is taken from what the view now shows, so it covers the tip text as well as
        // the message body.
        contentText.setUrlText(contentText.getText());
        contentText.setOnClickListener(this::onContentClick);
        contentText.setOnLongClickListener(this::onContentLongClick);
    }

    private void onReplyClick(View v) {
        listener.onReplyClick(v, this, message);
    }

    private void onContentClick(View v) {
        listener.onItemClick(warpView, this, message);
    }

    private boolean onContentLongClick(View v) {
        listener.onItemLongClick(v, this, message);
        return true;
    }

    public void setFireTimeVisible(boolean visible) {
        if (fireTimeText != null) {
            fireTimeText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isBubbleEnabled() {
        return true;
    }

    @Override
    protected void onBodyClick(View parent) {
    }

    @Override
    public int getLayoutRes(boolean isMine) {
        return (isMine) ? R.layout.chat_from_item_text_replay : R.layout.chat_to_item_text_replay;
    }
}

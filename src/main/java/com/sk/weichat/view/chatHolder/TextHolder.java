/*
 * Displays plain and shock text messages. bindViews keeps the layout's default text colours so
 * bindMessage can restore them on each bind before applying the font level, the read-and-destroy
 * rules and, for TYPE_SHOCK_TEXT, a tinted icon on the left. A touch listener keeps a copy of the
 * last press so the long click can pass its position to onItemLongClickAt.
 */
package com.sk.weichat.view.chatHolder;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.util.MessageTextUtil;
import com.sk.weichat.util.PrefUtil;
import com.sk.weichat.util.TextFormatter;
import com.sk.weichat.util.link.HttpTextView;

public class TextHolder extends BaseChatHolder {
    public TextView fireTimeText;
    public HttpTextView contentText;
    private ColorStateList textColors;

    @Override
    public void bindViews(View parent) {
        contentText = parent.findViewById(R.id.chat_text);
        // Captured before any bind changes the colour, so later binds can go back to the layout's
        // colours.
        textColors = contentText.getTextColors();
        warpView = parent.findViewById(R.id.chat_warp_view);

        if (!isMine) {
            fireTimeText = parent.findViewById(R.id.tv_fire_time);
        }
    }

    @Override
    public void bindMessage(ChatMessage message) {
        int fontLevel = PrefUtil.getInt(context, "font_size");
        // Same font level rule as the reply holder but on a 16 sp base, so level 2 gives 18 sp.
        int fontSize = fontLevel + 16;
        contentText.setTextSize(fontSize);
        CharSequence text = TextFormatter.formatText(MessageTextUtil.normalize(message.getContent()), true);
        contentText.setTextColor(textColors);
        // Clears any shock icon left from an earlier bind before the branches below decide whether
        // to add one.
        contentText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (message.getIsReadDel() && !isMine) {
            if (message.isGroup() || message.isSendRead()) {
                contentText.setText(text);
            } else {
                contentText.setText(R.string.tip_click_to_read);
                contentText.setTextColor(context.getResources().getColor(R.color.redpacket_bg));
            }
        } else {
            // The shock icon is tinted white when the logged-in user sent the message and black
            // otherwise.
            if (message.getType() == ChatMessage.TYPE_SHOCK_TEXT) {
                contentText.setText(text);
                Drawable drawable = context.getResources().getDrawable(R.mipmap.shoct_icon);
                if (TextUtils.equals(loginUserId, message.getFromUserId())) {
                    drawable.setTint(context.getResources().getColor(R.color.white));
                } else {
                    drawable.setTint(context.getResources().getColor(R.color.black));
                }
                contentText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                contentText.setText(text);
            }
        }

        contentText.setUrlText(contentText.getText());
        contentText.setOnClickListener(this::onContentClick);
        contentText.setOnLongClickListener(this::onContentLongClick);
        contentText.setOnTouchListener(this::onContentTouch);
    }

    private void onContentClick(View view) {
        listener.onItemClick(warpView, this, message);
    }

    private boolean onContentLongClick(View view) {
        listener.onItemLongClickAt(view, touchEvent, this, message);
        return true;
    }

    /**
     * Copy of the last press event; it is null until the first press.
     */
    private MotionEvent touchEvent;

    // remembers the last down event so the long click knows where it happened
    private boolean onContentTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // MotionEvent.obtain makes a copy, so the stored event keeps its coordinates after the
            // framework reuses the original.
            this.touchEvent = MotionEvent.obtain(e);
        }
        // Returns false so the view still handles the touch and raises the click and long-click
        // listeners.
        return false;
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
        return (isMine) ? R.layout.chat_from_item_text : R.layout.chat_to_item_text;
    }
}

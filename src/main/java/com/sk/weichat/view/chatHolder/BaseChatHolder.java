/*
 * Holds the logic for one chat row. ChatAdapter calls create once per row view to inflate either
 * the mine or the others layout and find the shared views, then calls bind for each message shown
 * in that row. Subclasses choose the layout, find their own views in bindViews, fill them in
 * bindMessage and handle body taps in onBodyClick; the boolean methods report the row's default
 * abilities.
 */
package com.sk.weichat.view.chatHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.helper.AvatarLoader;

/**
 * 聊天行的基类：按 getLayoutRes(isMine) 生成行，bindViews 找控件，bindMessage 显示消息，点消息体走 onBodyClick
 */
public abstract class BaseChatHolder implements View.OnClickListener {

    public Context context;
    public ChatMessage message;
    public boolean isMine;
    public String loginUserId;
    public String toUserId;
    /**
     * The message body view; a subclass must set it in bindViews for taps to reach onBodyClick.
     */
    public View warpView;
    public View loadingView;
    public View errorView;
    public View unreadView;
    public ChatHolderListener listener;
    public View itemView;
    private ImageView avatarView;

    protected abstract void bindViews(View parent);

    protected abstract void bindMessage(ChatMessage message);

    protected abstract int getLayoutRes(boolean isMine);

    protected abstract void onBodyClick(View parent);

    /** 生成这一行的视图 */
    View create(Context context, ViewGroup parent, boolean isMine, String loginUserId, String toUserId, ChatHolderListener listener) {
        this.context = context;
        this.isMine = isMine;
        this.loginUserId = loginUserId;
        this.toUserId = toUserId;
        this.listener = listener;
        // The fields are set before inflating so that getLayoutRes and bindViews can already read
        // them.
        itemView = LayoutInflater.from(context).inflate(getLayoutRes(isMine), parent, false);
        avatarView = itemView.findViewById(R.id.chat_head_iv);
        loadingView = itemView.findViewById(R.id.progress);
        errorView = itemView.findViewById(R.id.iv_failed);
        // Every row layout must contain unread_img, because bind uses it without a null check.
        unreadView = itemView.findViewById(R.id.unread_img);
        bindViews(itemView);
        // The click listener is attached only after bindViews, which is the point where warpView
        // is known.
        if (warpView != null) {
            warpView.setOnClickListener(this);
        }
        return itemView;
    }

    void bind(ChatMessage message) {
        this.message = message;
        AvatarLoader.getInstance().loadAvatar(message.getFromUserId(), avatarView);
        // The dot shows only on received voice, audio or video messages that are not yet read.
        unreadView.setVisibility(!isMine && !message.isSendRead() && hasUnreadMark() ? View.VISIBLE : View.GONE);
        // The common parts are filled first, then the subclass fills its own views.
        bindMessage(message);
    }

    private boolean hasUnreadMark() {
        return message.getType() == ChatMessage.TYPE_VOICE || message.getType() == ChatMessage.TYPE_AUDIO
                || message.getType() == ChatMessage.TYPE_VIDEO;
    }

    @Override
    public void onClick(View v) {
        onBodyClick(v);
    }

    protected String getString(int resId) {
        return context.getString(resId);
    }

    protected void setViewShown(View view, boolean shown) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Defaults are not selectable, no bubble, replyable and no progress; subclasses may override
     * them.
     */
    public boolean isSelectable() {
        return false;
    }

    public boolean isBubbleEnabled() {
        return false;
    }

    public boolean isReplyable() {
        return true;
    }

    public boolean hasProgress() {
        return false;
    }

    /** 行里的点击交给聊天界面 */
    public interface ChatHolderListener {
        void onItemClick(View view, BaseChatHolder holder, ChatMessage message);

        void onItemLongClick(View view, BaseChatHolder holder, ChatMessage message);

        void onItemLongClickAt(View view, MotionEvent event, BaseChatHolder holder, ChatMessage message);

        void onReplyClick(View view, BaseChatHolder holder, ChatMessage message);

        void onVoiceDownloaded(ChatMessage message);
    }
}

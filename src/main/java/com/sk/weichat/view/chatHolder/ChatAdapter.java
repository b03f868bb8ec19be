/*
 * A RecyclerView adapter over a shared message list. Each row's view type packs the message type
 * and the sender into one number. onCreateViewHolder unpacks it to pick a BaseChatHolder and its
 * layout, and Row keeps that holder so onBindViewHolder can rebind it to each new message.
 */
package com.sk.weichat.view.chatHolder;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.bean.message.ChatMessage;

import java.util.List;

/**
 * 聊天列表：按消息类型和是否自己发的选聊天行
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Row> {

    private final Context context;
    /**
     * Held by reference, so changes need the usual notify calls to show.
     */
    private final List<ChatMessage> messages;
    private final String loginUserId;
    private final String toUserId;
    private final BaseChatHolder.ChatHolderListener listener;

    public ChatAdapter(Context context, List<ChatMessage> messages, String loginUserId, String toUserId, BaseChatHolder.ChatHolderListener listener) {
        this.context = context;
        this.messages = messages;
        this.loginUserId = loginUserId;
        this.toUserId = toUserId;
        this.listener = listener;
    }

    private static BaseChatHolder holderFor(int type) {
        switch (type) {
            case ChatMessage.TYPE_VOICE:
                return new VoiceHolder();
            case ChatMessage.TYPE_AUDIO:
                return new AudioHolder();
            case ChatMessage.TYPE_VIDEO:
                return new VideoHolder();
            case ChatMessage.TYPE_SHAKE:
                return new ShakeHolder();
            case ChatMessage.TYPE_TRANSFER:
                return new TransferHolder();
            case ChatMessage.TYPE_REPLY:
                return new ReplyTextHolder();
            default:
                // Any other type, plain text included, uses TextHolder.
                return new TextHolder();
        }
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = messages.get(position);
        // The type times two, plus one if the login user sent it: type 3 from me is 7, and from
        // others it is 6. Separate view types keep my rows and others' rows from being recycled
        // into each other's layouts.
        return message.getType() * 2 + (loginUserId.equals(message.getFromUserId()) ? 1 : 0);
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Unpacks the view type: 7 / 2 gives type 3, and 7 % 2 gives 1, so the message is mine.
        BaseChatHolder holder = holderFor(viewType / 2);
        return new Row(holder.create(context, parent, viewType % 2 == 1, loginUserId, toUserId, listener), holder);
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        row.holder.bind(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class Row extends RecyclerView.ViewHolder {
        /**
         * Created once with the row view and reused for every message bound to that row.
         */
        public final BaseChatHolder holder;

        Row(android.view.View itemView, BaseChatHolder holder) {
            super(itemView);
            this.holder = holder;
        }
    }
}

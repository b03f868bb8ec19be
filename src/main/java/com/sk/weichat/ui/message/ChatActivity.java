package com.sk.weichat.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.event.EventTransfer;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.call.AliRtcChatActivity;
import com.sk.weichat.call.CallEndEvent;
import com.sk.weichat.call.ChatMessageEvent;
import com.sk.weichat.db.dao.MessageDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.view.chatHolder.BaseChatHolder;
import com.sk.weichat.view.chatHolder.ChatAdapter;

import java.util.List;
import java.util.UUID;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 单聊界面：extra "friend" 为聊天的好友。显示保存的消息和收到的消息，发文字，语音和视频通话
 */
public class ChatActivity extends BaseActivity implements BaseChatHolder.ChatHolderListener {

    protected String chatId;
    protected String chatName;
    protected boolean isGroup;
    private List<ChatMessage> messages;
    private ChatAdapter adapter;
    private RecyclerView listView;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readChat();
        setTitle(chatName);
        setContentView(R.layout.activity_chat);
        String selfId = coreManager.getSelf().getUserId();
        messages = MessageDao.getInstance().getMessages(selfId, chatId);
        adapter = new ChatAdapter(this, messages, selfId, chatId, this);
        listView = findViewById(R.id.chat_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        input = findViewById(R.id.chat_edit);
        findViewById(R.id.chat_send).setOnClickListener(v -> sendText());
        findViewById(R.id.voice_call_btn).setOnClickListener(v -> call(1));
        findViewById(R.id.video_call_btn).setOnClickListener(v -> call(2));
        findViewById(R.id.call_bar).setVisibility(isGroup ? View.GONE : View.VISIBLE);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected void readChat() {
        Friend friend = (Friend) getIntent().getSerializableExtra("friend");
        chatId = friend.getUserId();
        chatName = friend.getNickName();
    }

    /** 语音(1)或视频(2)通话 */
    private void call(int type) {
        Intent intent = new Intent(mContext, AliRtcChatActivity.class);
        intent.putExtra("toUserId", chatId);
        intent.putExtra("toUserName", chatName);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void sendText() {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        input.setText("");
        send(ChatMessage.TYPE_TEXT, text, 0);
    }

    private void send(int type, String content, int timeLen) {
        ChatMessage message = new ChatMessage();
        message.setType(type);
        message.setContent(content);
        message.setTimeLen(timeLen);
        message.setFromUserId(coreManager.getSelf().getUserId());
        message.setFromUserName(coreManager.getSelf().getNickName());
        message.setTimeSend(TimeUtils.now());
        send(message);
    }

    /** 发给这个会话，保存并显示 */
    private void send(ChatMessage message) {
        message.setToUserId(chatId);
        message.setToUserName(chatName);
        message.setGroup(isGroup);
        if (message.getPacketId() == null) {
            message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        }
        coreManager.sendMessage(chatId, message);
        MessageDao.getInstance().saveMessage(coreManager.getSelf().getUserId(), chatId, message);
        show(message);
    }

    private void show(ChatMessage message) {
        messages.add(message);
        adapter.notifyItemInserted(messages.size() - 1);
        listView.scrollToPosition(messages.size() - 1);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onChatMessage(ChatMessageEvent event) {
        ChatMessage message = event.message;
        boolean here = message.isGroup() == isGroup && chatId.equals(isGroup ? message.getToUserId() : message.getFromUserId());
        if (here && message.getType() != 125) {
            show(message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventTransfer(EventTransfer event) {
        send(event.getChatMessage());
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCallEnd(CallEndEvent event) {
        if (chatId.equals(event.toUserId)) {
            send(event.type, event.content, event.duration);
        }
    }

    /** 阅后即焚的消息点开后显示内容 */
    @Override
    public void onItemClick(View view, BaseChatHolder holder, ChatMessage message) {
        if (message.getIsReadDel() && !message.isSendRead()) {
            message.setSendRead(true);
            adapter.notifyItemChanged(messages.indexOf(message));
        }
    }

    @Override
    public void onItemLongClick(View view, BaseChatHolder holder, ChatMessage message) {
    }

    @Override
    public void onItemLongClickAt(View view, MotionEvent event, BaseChatHolder holder, ChatMessage message) {
    }

    @Override
    public void onReplyClick(View view, BaseChatHolder holder, ChatMessage message) {
    }

    @Override
    public void onVoiceDownloaded(ChatMessage message) {
    }
}

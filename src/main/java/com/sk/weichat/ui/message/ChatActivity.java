/*
 * Conversation screen for one friend, or for one room when MucChatActivity overrides readChat.
 * onCreate loads the saved messages for this user and chat from MessageDao, wires the send, call
 * and red-packet buttons and, for rooms, fetches the room data. All outgoing messages pass through
 * send(ChatMessage), which addresses, sends, saves and appends them. Incoming ones arrive as
 * EventBus events, and the ACTION_MESSAGE_CHANGED broadcast reloads the list from the database.
 */
package com.sk.weichat.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.event.EventTransfer;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.MucRoom;
import com.sk.weichat.call.AliRtcChatActivity;
import com.sk.weichat.call.CallEndEvent;
import com.sk.weichat.call.ChatMessageEvent;
import com.sk.weichat.db.dao.MessageDao;
import com.sk.weichat.ui.base.AppConfig;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.redpacket.MucSendRedPacketActivity;
import com.sk.weichat.ui.message.multi.AddRedBlackMemberActivity;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.view.MucSendRedDialog;
import com.sk.weichat.view.SendRedDialog;
import com.sk.weichat.view.chatHolder.BaseChatHolder;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;
import com.sk.weichat.view.chatHolder.ChatAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import okhttp3.Call;

/**
 * 单聊界面：extra "friend" 为聊天的好友。显示保存的消息和收到的消息，发文字、红包，语音和视频通话；
 * 群聊(MucChatActivity)另有群红包和红包黑名单
 */
public class ChatActivity extends BaseActivity implements BaseChatHolder.ChatHolderListener {

    protected String chatId;
    protected String chatName;
    /**
     * False unless readChat sets it. It picks the visible button bar and the red-packet dialog,
     * and decides how incoming events are matched.
     */
    protected boolean isGroup;
    private List<ChatMessage> messages;
    private ChatAdapter adapter;
    private RecyclerView listView;
    private EditText input;
    /**
     * Null until loadRoom succeeds; until then every use falls back to 0 members or an empty black
     * list.
     */
    private MucRoom room;

    /** 记录有变化时重新读取 */
    private final BroadcastReceiver messageChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refills the list that was passed to the adapter instead of replacing it, then
            // redraws every row.
            messages.clear();
            messages.addAll(MessageDao.getInstance().getMessages(coreManager.getSelf().getUserId(), chatId));
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: the title, the DAO query and the bar choices below all read the fields
        // it sets.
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
        // Single chats show the call bar; rooms show the room bar.
        findViewById(R.id.call_bar).setVisibility(isGroup ? View.GONE : View.VISIBLE);
        findViewById(R.id.room_bar).setVisibility(isGroup ? View.VISIBLE : View.GONE);
        findViewById(R.id.red_packet_btn).setOnClickListener(v -> sendRedPacket());
        // MemberNum is 0 if the button is tapped before loadRoom has succeeded.
        findViewById(R.id.muc_red_packet_btn).setOnClickListener(v -> startActivity(new Intent(mContext, MucSendRedPacketActivity.class)
                .putExtra("userId", chatId).putExtra("roomJid", chatId).putExtra("roomId", chatId)
                .putExtra("MemberNum", room == null ? 0 : room.getMembers().size())));
        // The black list goes as a JSON array string, which is empty while room is null.
        findViewById(R.id.red_black_list_btn).setOnClickListener(v -> startActivityForResult(new Intent(mContext, AddRedBlackMemberActivity.class)
                .putExtra("roomId", chatId).putExtra("black_list_members", JSON.toJSONString(room == null ? new ArrayList<>() : room.getBlackList())), 1));
        // Undone in onDestroy; the @Subscribe handlers below receive events only between the two
        // calls.
        EventBus.getDefault().register(this);
        registerReceiver(messageChanged, new IntentFilter(AppConfig.ACTION_MESSAGE_CHANGED));
        if (isGroup) {
            loadRoom();
        }
    }

    /** 群成员和红包黑名单，发红包和加黑名单时用 */
    private void loadRoom() {
        Map<String, String> params = new HashMap<>();
        params.put("roomId", chatId);
        // Asynchronous. Until it succeeds, room keeps its previous value, and a network error only
        // shows a toast.
        HttpUtils.get().url(coreManager.getConfig().roomGetUrl).params(params).build().execute(new BaseCallback<MucRoom>(MucRoom.class) {
            @Override
            public void onResponse(ObjectResult<MucRoom> result) {
                if (Result.checkSuccess(mContext, result)) {
                    room = result.getData();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showNetworkError(mContext);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that returns result code 1012 refetches the room, so the member count and
        // black list reflect changes made there.
        if (resultCode == 1012) {
            loadRoom();
        }
    }

    private void sendRedPacket() {
        if (isGroup) {
            // Rooms get the group dialog with the member count, which is 0 until room loads.
            new MucSendRedDialog(chatId, room == null ? 0 : room.getMembers().size(), chatId, "", "", this, coreManager).show();
        } else {
            new SendRedDialog(chatName, chatId, this, coreManager).show();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(messageChanged);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Requires the Serializable "friend" extra: a missing one makes friend null and the next line
     * throws. isGroup stays false here.
     */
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
        // Whitespace-only input sends nothing and leaves the field untouched.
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
        // An existing packet id is kept; otherwise a random UUID with its dashes removed, 32 hex
        // characters, is used.
        if (message.getPacketId() == null) {
            message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        }
        // Saving and then display follow whenever sendMessage returns, in that order.
        coreManager.sendMessage(chatId, message);
        MessageDao.getInstance().saveMessage(coreManager.getSelf().getUserId(), chatId, message);
        show(message);
    }

    private void show(ChatMessage message) {
        messages.add(message);
        // Appends one row and scrolls to it rather than redrawing the whole list.
        adapter.notifyItemInserted(messages.size() - 1);
        listView.scrollToPosition(messages.size() - 1);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onChatMessage(ChatMessageEvent event) {
        ChatMessage message = event.message;
        // Room messages match on their target and single-chat ones on their sender. With chatId
        // "42", a single-chat message from "42" is shown and one from "7" is not; no room message
        // reaches a single chat.
        boolean here = message.isGroup() == isGroup && chatId.equals(isGroup ? message.getToUserId() : message.getFromUserId());
        // Matching messages of type 125 are still left off the list.
        if (here && message.getType() != 125) {
            show(message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventTransfer(EventTransfer event) {
        // Whatever chat the message names, send re-addresses it to this conversation before
        // sending, saving and showing it.
        send(event.getChatMessage());
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCallEnd(CallEndEvent event) {
        // Only calls with this peer are recorded, as a message whose type, content and time length
        // come from the event.
        if (chatId.equals(event.toUserId)) {
            send(event.type, event.content, event.duration);
        }
    }

    /** 阅后即焚的消息点开后显示内容 */
    @Override
    public void onItemClick(View view, BaseChatHolder holder, ChatMessage message) {
        // Only the first click on an unread burn-after-reading message flips sendRead and redraws
        // its row.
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

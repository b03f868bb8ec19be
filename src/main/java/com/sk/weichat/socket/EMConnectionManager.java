/*
 * Polls the server for new chat messages while running and passes each one to receive. start
 * stores the application context and begins the loop only when it is not already running. Every
 * response or error schedules the next poll on the main-thread handler, and stop only clears the
 * flag, so the next scheduled poll returns without a request. receive posts two call-related types
 * straight to EventBus. It saves every other message through MessageDao, and only when saving
 * succeeds does it post a ChatMessageEvent and possibly open ShockActivity.
 */
package com.sk.weichat.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.call.CallClosedEvent;
import com.sk.weichat.call.CallingMessageEvent;
import com.sk.weichat.call.ChatMessageEvent;
import com.sk.weichat.db.dao.MessageDao;
import com.sk.weichat.ui.ShockActivity;
import com.sk.weichat.ui.base.AppConfig;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.EventBus;
import okhttp3.Call;

/**
 * 消息连接：登录后每秒向服务器取一次新消息，保存并分发(聊天界面、通话界面、抖一抖)
 */
public class EMConnectionManager {

    /** 本机在消息地址 userId/设备 中的设备名 */
    public static final String CURRENT_DEVICE = "android";

    /**
     * Delay in milliseconds, counted from each response or error, so each cycle takes one second
     * plus the request time.
     */
    private static final long POLL_INTERVAL = 1000;

    private static EMConnectionManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Context context;

    /**
     * Checked before each request and cleared by stop. A request already sent is not cancelled, so
     * one more batch can still arrive after stop.
     */
    private boolean running;

    /**
     * Lazily created under the class lock, so every caller shares one running flag and one
     * handler.
     */
    public static synchronized EMConnectionManager getInstance() {
        if (instance == null) {
            instance = new EMConnectionManager();
        }
        return instance;
    }

    public void start(Context context) {
        // The application context is kept so the singleton does not hold the calling activity; it
        // is also used to launch ShockActivity.
        this.context = context.getApplicationContext();
        // Repeated start calls, for example from a recreated activity, do not begin a second loop
        // while one is active.
        if (!running) {
            running = true;
            poll();
        }
    }

    public void stop() {
        running = false;
    }

    private void poll() {
        if (!running) {
            return;
        }
        HttpUtils.get().url(AppConfig.getInstance().getConfig().messagePollUrl).build().execute(new ListCallback<ChatMessage>(ChatMessage.class) {
            @Override
            public void onResponse(ArrayResult<ChatMessage> result) {
                // A non-success result code drops the batch, but the next poll is still scheduled
                // below.
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    for (ChatMessage message : result.getData()) {
                        receive(message);
                    }
                }
                // Scheduled after the batch is handled, so the next request starts one interval
                // after this batch's messages are processed.
                handler.postDelayed(EMConnectionManager.this::poll, POLL_INTERVAL);
            }

            @Override
            public void onError(Call call, Exception e) {
                handler.postDelayed(EMConnectionManager.this::poll, POLL_INTERVAL);
            }
        });
    }

    private void receive(ChatMessage message) {
        // Types 123 and 125 are posted as events without being saved, so they are never stored and
        // never open ShockActivity.
        if (message.getType() == 123) {
            EventBus.getDefault().post(new CallingMessageEvent(message));
            return;
        }
        if (message.getType() == 125) {
            EventBus.getDefault().post(new ChatMessageEvent(message));
            return;
        }
        String selfId = AppConfig.getInstance().getSelf().getUserId();
        // Group messages are filed under the group id held in toUserId and one-to-one messages
        // under the sender, so a whole conversation shares one chat id.
        String chatId = message.isGroup() ? message.getToUserId() : message.getFromUserId();
        // When saveMessage returns false, the message is dropped with no event and no screen.
        if (!MessageDao.getInstance().saveMessage(selfId, chatId, message)) {
            return;
        }
        EventBus.getDefault().post(new ChatMessageEvent(message));
        // Types 104 and 114 also get a CallClosedEvent, posted after the ChatMessageEvent.
        if (message.getType() == 104 || message.getType() == 114) {
            EventBus.getDefault().post(new CallClosedEvent(message));
        } else if (message.getType() == ChatMessage.TYPE_SHOCK_TEXT || message.getType() == ChatMessage.TYPE_SHAKE) {
            Intent intent = new Intent(context, ShockActivity.class);
            intent.putExtra("chatMessage", message);
            // ShockActivity receives the message and an int type: 1 for TYPE_SHAKE, 0 for
            // TYPE_SHOCK_TEXT.
            intent.putExtra("type", message.getType() == ChatMessage.TYPE_SHAKE ? 1 : 0);
            // NEW_TASK is required because the application context, not an activity, starts this
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

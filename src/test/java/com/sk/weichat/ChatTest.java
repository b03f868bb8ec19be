/*
 * Drives the chat screens under Robolectric against an in-process IM server. setUp starts a fresh
 * server, logs alice into MainActivity and the bob account into the server, then lays out the
 * friend list so its rows can be clicked. A test opens a chat by clicking a friend row and
 * building whichever chat activity the recorded intent names. It exchanges messages through the
 * peer helpers, which send and poll as bob. Incoming rows are read back by adapter position after
 * a forced layout, so the assertions depend on the order in which messages arrive.
 */
package com.sk.weichat;

import static cn.jalsavel.SdkTestSupport.await;
import static com.sk.weichat.AppTestSupport.peerLogin;
import static com.sk.weichat.AppTestSupport.peerPoll;
import static com.sk.weichat.AppTestSupport.peerSend;
import static com.sk.weichat.AppTestSupport.peerUpload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.pay.TransferMoneyDetailActivity;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.ShockActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.message.MucChatActivity;
import com.sk.weichat.util.PrefUtil;
import com.sk.weichat.video.ChatVideoPreviewActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import standin.ImServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server; every peer
     * helper talks to it.
     */
    private ImServer server;
    private MainActivity main;
    /**
     * Whatever peerLogin returns for the bob account; it is passed back to peerSend and peerPoll
     * so they act as that account.
     */
    private String bob;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        main = AppTestSupport.login("alice", "123456").get();
        bob = peerLogin(server, "bob");
        RecyclerView friends = main.findViewById(R.id.friend_list);
        // Position 0 of these three rows opens the Tea lovers room and position 1 opens Bob's
        // chat.
        await(() -> friends.getAdapter().getItemCount() == 3);
        // RecyclerView creates view holders only after a measure and layout pass; without it,
        // findViewHolderForAdapterPosition in openRow would return null.
        friends.measure(0, 0);
        friends.layout(0, 0, 720, 1000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity openRow(int position) throws Exception {
        RecyclerView friends = main.findViewById(R.id.friend_list);
        friends.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Robolectric records the intent instead of launching it, and getNextStartedActivity also
        // removes it from the queue.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Any component other than MucChatActivity is built as a plain ChatActivity.
        Class<? extends ChatActivity> screen = intent.getComponent().getClassName().equals(MucChatActivity.class.getName())
                ? MucChatActivity.class : ChatActivity.class;
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View row(Activity chat, int position) throws Exception {
        RecyclerView list = chat.findViewById(R.id.chat_list);
        // Messages arrive asynchronously, so this waits for more than position items; row(chat,
        // 7), for example, needs at least eight.
        await(() -> list.getAdapter().getItemCount() > position);
        list.measure(0, 0);
        // At 4000 pixels tall, every row up to position 8 is laid out and has a holder.
        list.layout(0, 0, 720, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void say(String json) throws Exception {
        // Addressed to user id 10001; in aFriendsChat these messages appear in the open chat with
        // Bob.
        peerSend(server, bob, "10001", json);
    }

    @Test
    public void aFriendsChat() throws Exception {
        // Stored before the chat opens; with level 4, the first text row is checked below to
        // measure 20sp.
        PrefUtil.putInt(main, "font_size", 4);
        Activity chat = openRow(1);
        assertEquals("Bob", chat.getTitle().toString());
        EditText input = chat.findViewById(R.id.chat_edit);
        // The input is still empty here. The poll below expects exactly two messages, and row 0
        // holds the first typed text, so this send must add neither a message nor a row.
        chat.findViewById(R.id.chat_send).performClick();
        input.setText("hello bob");
        chat.findViewById(R.id.chat_send).performClick();
        input.setText("are you there?");
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals("hello bob", text(row(chat, 0), R.id.chat_text));
        // getTextSize is in pixels, so dividing by scaledDensity gives sp.
        assertEquals(20f, ((TextView) row(chat, 0).findViewById(R.id.chat_text)).getTextSize() / chat.getResources().getDisplayMetrics().scaledDensity, 0.01);
        JSONArray got = new JSONArray();
        // One poll may return fewer than two messages, so results are collected across polls; a
        // failing poll counts as not ready and is retried.
        await(() -> {
            try {
                got.addAll(peerPoll(server, bob));
                return got.size() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("are you there?", got.getJSONObject(1).getString("content"));

        // The returned URLs become message content below; the video's four bytes come back later
        // as the downloaded file's length.
        String voiceUrl = peerUpload(server, "v.amr", new byte[]{1, 2, 3});
        String videoUrl = peerUpload(server, "c.mp4", new byte[]{4, 5, 6, 7});
        // Each later message adds one more millisecond to t, so the timeSend values rise in
        // sending order.
        long t = System.currentTimeMillis();
        // The quoted message travels encrypted (isEncrypt 1), as the message protocol sends it.
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is built from the digest of the salt string plus the quoted message's timeSend 7
        // and packetId q1. These are the same values set on quoted below, so the two must change
        // together.
        aes.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                com.sk.weichat.util.DigestUtil.digest("YOUR_MESSAGE_SALT" + 7 + "q1").getBytes("UTF-8"), "AES"));
        String sealed = java.util.Base64.getEncoder().encodeToString(aes.doFinal("are you there?".getBytes("UTF-8")));
        ChatMessage quoted = new ChatMessage();
        quoted.setContent(sealed);
        quoted.setFromUserName("Alice");
        quoted.setType(ChatMessage.TYPE_TEXT);
        quoted.setIsEncrypt(1);
        quoted.setTimeSend(7);
        quoted.setPacketId("q1");
        com.alibaba.fastjson.JSONObject reply = com.alibaba.fastjson.JSON.parseObject("{\"type\":94,\"content\":\"yes\",\"packetId\":\"p1\"}");
        reply.put("timeSend", t);
        // The whole quoted message rides as a JSON string inside objectId.
        reply.put("objectId", quoted.toJsonString());
        say(reply.toJSONString());
        // Rows 0 and 1 hold the two texts sent earlier, so these six incoming messages fill rows 2
        // through 7.
        say("{\"type\":3,\"content\":\"" + voiceUrl + "\",\"timeLen\":3,\"packetId\":\"p2\",\"timeSend\":" + (t + 1) + "}");
        say("{\"type\":95,\"content\":\"" + voiceUrl + "\",\"timeLen\":2,\"objectId\":\"1,5,9,4\",\"packetId\":\"p3\",\"timeSend\":" + (t + 2) + "}");
        say("{\"type\":6,\"content\":\"" + videoUrl + "\",\"packetId\":\"p4\",\"timeSend\":" + (t + 3) + "}");
        say("{\"type\":29,\"content\":\"12.5\",\"objectId\":\"t1\",\"packetId\":\"p5\",\"timeSend\":" + (t + 4) + "}");
        say("{\"type\":1,\"content\":\"secret\",\"isReadDel\":1,\"packetId\":\"p6\",\"timeSend\":" + (t + 5) + "}");
        // The quote line shows the decrypted text after the sender name, apart from the reply's
        // own content.
        assertEquals("Alice: are you there?", text(row(chat, 2), R.id.chat_text_replay));
        assertEquals("yes", text(row(chat, 2), R.id.chat_text));
        View voice = row(chat, 3);
        // The label is timeLen followed by two apostrophes: timeLen 3 reads 3''.
        assertEquals("3''", text(voice, R.id.chat_voice));
        assertEquals("2''", text(row(chat, 4), R.id.tv_duration));
        View waveform = row(chat, 4).findViewById(R.id.av_chat);
        // A down at x 100, a move to x 40 after 300 ms and a lift at 700 ms form one held leftward
        // drag; all three events share one down time.
        long down = android.os.SystemClock.uptimeMillis();
        waveform.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        waveform.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 300, android.view.MotionEvent.ACTION_MOVE, 40, 10, 0));
        waveform.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 700, android.view.MotionEvent.ACTION_UP, 40, 10, 0));
        assertEquals("a held drag to the left plays, it is no long press", View.VISIBLE, row(chat, 4).findViewById(R.id.view_audio).getVisibility());
        // Content 12.5 is shown with two decimals and the currency suffix.
        assertEquals("12.50元", text(row(chat, 6), R.id.chat_text_money));
        View secret = row(chat, 7);
        // The isReadDel message shows a tap-to-view placeholder until it is clicked, then shows
        // its real content.
        assertEquals("点击查看 阅后即焚", text(secret, R.id.chat_text));

        secret.findViewById(R.id.chat_text).performClick();
        assertEquals("secret", text(row(chat, 7), R.id.chat_text));

        // Reaches the ChatMessage bound to row 3 through the adapter's Row holder; its file path
        // is set only once the voice file has been fetched.
        ChatMessage voiceMessage = ((com.sk.weichat.view.chatHolder.ChatAdapter.Row) ((RecyclerView) chat.findViewById(R.id.chat_list))
                .findViewHolderForAdapterPosition(3)).holder.message;
        await(() -> voiceMessage.getFilePath() != null);
        // Robolectric's media player prepares only data sources with registered media info; 3000
        // ms matches the three-second message.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voiceMessage.getFilePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        voice.findViewById(R.id.chat_warp_view).performClick();
        assertEquals("▶ 3''", text(voice, R.id.chat_voice));

        // On the default, non-Wi-Fi connection, the first click only asks; cancelling starts
        // nothing.
        row(chat, 5).findViewById(R.id.chat_warp_view).performClick();
        Dialog notWifi = ShadowDialog.getLatestDialog();
        assertEquals("on mobile data it asks", "当前不是WiFi网络，确定下载视频吗？", ((TextView) notWifi.findViewById(R.id.describe)).getText().toString());
        notWifi.findViewById(R.id.cancel).performClick();
        ConnectivityManager connectivity = (ConnectivityManager) chat.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // Once the active network is a connected Wi-Fi one, the same click skips the question and
        // opens the preview.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        row(chat, 5).findViewById(R.id.chat_warp_view).performClick();
        await(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent video = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatVideoPreviewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(4, new java.io.File(video.getStringExtra("video_file_path")).length());

        row(chat, 6).findViewById(R.id.chat_warp_view).performClick();
        await(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent transfer = shadowOf(chat).getNextStartedActivity();
        assertEquals(TransferMoneyDetailActivity.class.getName(), transfer.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(TransferMoneyDetailActivity.class, transfer).setup().get();
        assertEquals("￥12.50", ((TextView) detail.findViewById(R.id.money_tv)).getText().toString());

        say("{\"type\":29,\"content\":\"5\",\"fileSize\":2,\"objectId\":\"t2\",\"packetId\":\"p7\",\"timeSend\":" + (t + 6) + "}");
        View received = row(chat, 8);
        assertEquals("已被领取", text(received, R.id.had_shou));
        RecyclerView list = chat.findViewById(R.id.chat_list);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(list.findViewHolderForAdapterPosition(8), 6);
        assertEquals("the pending transfer in a recycled row", View.GONE, received.findViewById(R.id.had_shou).getVisibility());
    }

    @Test
    public void aRoom() throws Exception {
        Activity room = openRow(0);
        assertEquals("Tea lovers", room.getTitle().toString());
        ((EditText) room.findViewById(R.id.chat_edit)).setText("hi all");
        room.findViewById(R.id.chat_send).performClick();
        JSONArray got = peerPoll(server, bob);
        assertEquals("hi all", got.getJSONObject(0).getString("content"));
        assertTrue(got.getJSONObject(0).getBooleanValue("group"));
        // The carol account logs in after the room message was sent, yet her first poll holds
        // exactly one message.
        String carol = peerLogin(server, "carol");
        assertEquals(1, peerPoll(server, carol).size());
        peerSend(server, carol, "room1", "{\"type\":1,\"content\":\"hi from carol\",\"toUserId\":\"room1\",\"packetId\":\"c1\",\"timeSend\":1}");
        assertEquals("hi from carol", text(row(room, 1), R.id.chat_text));
        // An empty second poll shows that carol's own room message is not delivered back to her.
        assertEquals(0, peerPoll(server, carol).size());
    }

    @Test
    public void aShake() throws Exception {
        // Only MainActivity is open, and the shake screen is started from the application context,
        // so the application's shadow records the intent.
        peerSend(server, bob, "10001", "{\"type\":44,\"content\":\"在吗\",\"fromUserName\":\"Bob\",\"packetId\":\"s1\",\"timeSend\":1}");
        await(() -> shadowOf(main.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(ShockActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ShockActivity> controller = Robolectric.buildActivity(ShockActivity.class, intent).setup();
        ShockActivity shock = controller.get();
        assertEquals("Bob", ((TextView) shock.findViewById(R.id.call_name)).getText().toString());
        assertEquals("在吗", ((TextView) shock.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("进入", ((TextView) shock.findViewById(R.id.join_up)).getText().toString());
        Vibrator vibrator = (Vibrator) shock.getSystemService(Activity.VIBRATOR_SERVICE);
        // idleFor advances Robolectric's virtual clock. After 10 seconds the vibrator is either
        // still running or holds a two-entry pattern, and the screen stays open.
        shadowOf(shock.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shadowOf(vibrator).isVibrating() || shadowOf(vibrator).getPattern().length == 2);
        assertTrue(!shock.isFinishing());
        // After 32 seconds in all, the screen finishes by itself without any click.
        shadowOf(shock.getMainLooper()).idleFor(Duration.ofSeconds(22));
        assertTrue(shock.isFinishing());

        openRow(0); // an open room chat is not Bob's chat
        ShockActivity again = Robolectric.buildActivity(ShockActivity.class, intent).setup().get();
        // Confirming starts a ChatActivity and finishes the screen; cancel is tried on a fresh
        // instance built from the same intent.
        again.findViewById(R.id.tv_config).performClick();
        Intent chat = shadowOf(again).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(again.isFinishing());
        ShockActivity third = Robolectric.buildActivity(ShockActivity.class, intent).setup().get();
        third.findViewById(R.id.tv_cancel).performClick();
        assertTrue(third.isFinishing());
    }
}

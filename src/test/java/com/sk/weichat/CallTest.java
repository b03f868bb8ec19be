/*
 * Robolectric tests of audio and video calls from the chat with user 10002, with a second account
 * acting through the ImServer's HTTP endpoints. setUp logs in, takes the peer's token into bob,
 * grants the audio, camera and storage permissions, and opens ChatActivity for that friend. call
 * taps a call button and builds the AliRtcChatActivity it starts. The peer's side is read with
 * bobReceives and written with peerSend, while AliRtcEngine.current() lets the tests play the
 * remote user and read the engine's switches.
 */
package com.sk.weichat;

import static cn.jalsavel.SdkTestSupport.await;
import static com.sk.weichat.AppTestSupport.peerLogin;
import static com.sk.weichat.AppTestSupport.peerPoll;
import static com.sk.weichat.AppTestSupport.peerSend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alivc.rtc.AliRtcEngine;
import com.lzf.easyfloat.EasyFloat;
import com.sk.weichat.call.AliRtcChatActivity;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.message.ChatActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ImServer;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

    private ImServer server;
    private String bob;
    private Activity chat;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        MainActivity main = AppTestSupport.login("alice", "123456").get();
        bob = peerLogin(server, "bob");
        // Granted up front, before any call button is tapped.
        shadowOf(main.getApplication()).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent intent = new Intent(main, ChatActivity.class);
        com.sk.weichat.bean.Friend friend = new com.sk.weichat.bean.Friend();
        friend.setUserId("10002");
        friend.setNickName("Bob");
        chat = Robolectric.buildActivity(ChatActivity.class, intent.putExtra("friend", friend)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every call intent must name 10002, the friend the chat was opened with.
     */
    private ActivityController<AliRtcChatActivity> call(int button) {
        chat.findViewById(button).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals("10002", intent.getStringExtra("toUserId"));
        return Robolectric.buildActivity(AliRtcChatActivity.class, intent).setup();
    }

    /**
     * Adds the results of repeated polls together until at least count messages have arrived, so
     * the array can hold more than count; a failed poll counts as not yet.
     */
    private JSONArray bobReceives(int count) throws Exception {
        JSONArray got = new JSONArray();
        await(() -> {
            try {
                got.addAll(peerPoll(server, bob));
                return got.size() >= count;
            } catch (Exception e) {
                return false;
            }
        });
        return got;
    }

    /**
     * The list is laid out 4000 px tall so the last row has a view holder, and that row's
     * chat_text is returned.
     */
    private String lastChatText() throws Exception {
        RecyclerView list = chat.findViewById(R.id.chat_list);
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        View row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        return ((TextView) row.findViewById(R.id.chat_text)).getText().toString();
    }

    @Test
    public void aVideoCallAnsweredThenHungUp() throws Exception {
        ActivityController<AliRtcChatActivity> controller = call(R.id.video_call_btn);
        AliRtcChatActivity screen = controller.get();
        // The first message the peer gets is expected to have type 123.
        assertEquals(123, bobReceives(1).getJSONObject(0).getIntValue("type"));
        await(() -> "已接通".equals(ShadowToast.getTextOfLatestToast()));
        // The peer's own type 123 message, with its own packetId, is delivered to 10001.
        peerSend(server, bob, "10001", "{\"type\":123,\"fromUserId\":\"10002\",\"packetId\":\"a1\",\"timeSend\":1}");
        AliRtcEngine engine = AliRtcEngine.current();
        // Plays the remote user joining; the user list is expected to show exactly that one user.
        engine.remoteUserJoined("10002", "Bob");
        RecyclerView users = screen.findViewById(R.id.chart_content_userlist);
        await(() -> users.getAdapter().getItemCount() == 1);

        screen.findViewById(R.id.switch_camera).performClick();
        assertFalse(engine.isFrontCamera());
        screen.findViewById(R.id.small_activity).performClick();
        View floatView = EasyFloat.getFloatView("testFloat");
        assertNotNull(floatView);
        shadowOf(screen.getMainLooper()).idle();
        float density = screen.getResources().getDisplayMetrics().density;
        // The float window is expected to be 96x128 dp: 96x128 px at density 1.0, or 192x256 px at
        // 2.0.
        assertEquals(Math.round(96 * density) + "x" + Math.round(128 * density), floatView.getWidth() + "x" + floatView.getHeight());
        floatView.findViewById(R.id.lin).performClick();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(AliRtcChatActivity.class.getName(), back.getComponent().getClassName());
        // Delivering the intent back to the same screen is expected to remove the float window.
        controller.newIntent(back);
        assertNull(EasyFloat.getFloatView("testFloat"));

        // A type 125 message with content 1 is expected to switch the call to audio only and show
        // the audio panel.
        peerSend(server, bob, "10001", "{\"type\":125,\"content\":\"1\",\"fromUserId\":\"10002\",\"packetId\":\"a2\",\"timeSend\":2}");
        await(() -> screen.findViewById(R.id.audio_lin).getVisibility() == View.VISIBLE);
        assertTrue(engine.isAudioOnly());
        screen.findViewById(R.id.close_audio).performClick();
        assertFalse(engine.isAudioPublished());
        screen.findViewById(R.id.switch_speaker).performClick();
        assertTrue(engine.isSpeakerOn());
        assertEquals("声音将通过扬声器播放", ShadowToast.getTextOfLatestToast());

        // Cancelling is expected to finish the screen, add the cancel text as the last chat line,
        // and send the peer a message of type 104, read as the last one that arrived.
        screen.findViewById(R.id.cancel_audio).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("已取消语音通话", lastChatText());
        JSONArray got = bobReceives(1);
        assertEquals(104, got.getJSONObject(got.size() - 1).getIntValue("type"));
    }

    @Test
    public void aVoiceCallWithNoAnswerEnds() throws Exception {
        // A voice call starts with the audio panel already visible.
        AliRtcChatActivity screen = call(R.id.voice_call_btn).get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audio_lin).getVisibility());
        screen.findViewById(R.id.switch_type).performClick();
        // Up to 12 steps of 3 s of looper time (36 s in all) give the unanswered call time to end
        // on its own.
        for (int i = 0; i < 12 && !screen.isFinishing(); i++) {
            shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(50);
        }
        assertTrue(screen.isFinishing());
        assertEquals("对方无应答，通话已结束", ShadowToast.getTextOfLatestToast());
        assertEquals("已取消语音通话", lastChatText());
        // At least 12 messages are awaited, and exactly 11 of them are expected to have type 123.
        JSONArray got = bobReceives(12);
        int invites = 0;
        for (int i = 0; i < got.size(); i++) {
            invites += got.getJSONObject(i).getIntValue("type") == 123 ? 1 : 0;
        }
        assertEquals(11, invites);
    }
}

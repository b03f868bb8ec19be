/*
 * Feeds batches of agent messages through MessageProcessor, built as maps the way a poll returns
 * them. The outcome is observed three ways: broadcasts caught by a KSReceiver, session state in
 * the KsData store, and dialog records saved through the SDK. The tests cover typing and
 * visitor-info events, chat and image messages, closing and resetting a session, and the
 * evaluation prompt. They also cover how updateVisitorInfo handles a status and a change of agent.
 */
package cn.jalsavel;

import static cn.jalsavel.SdkTestSupport.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cn.jalsavel.core.SdkManager;
import cn.jalsavel.kssdk.controller.KSReceiver;
import cn.jalsavel.kssdk.message.ImageMessage;
import cn.jalsavel.kssdk.message.Message;
import cn.jalsavel.kssdk.message.TextMessage;
import cn.jalsavel.processor.MessageProcessor;
import cn.jalsavel.util.MessageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageProcessorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SdkManager sdk;
    private KsData store;
    /**
     * received collects delivered messages, and events keeps the order of the broadcasts, so a
     * test can assert both what arrived and in what sequence.
     */
    private final List<Message> received = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        sdk = SdkTestSupport.newSdk();
        store = sdk.getSessionStore();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"ksaction.receiveMessages", "ksaction.inputStart",
                "ksaction.inputStop", "ksaction.visitorSubInfo"}) {
            filter.addAction(action);
        }
        // The receiver is registered for the four actions that MessageProcessor broadcasts, and
        // each callback only records what it got.
        context.registerReceiver(new KSReceiver() {
            @Override
            public void onMessagesReceived(List<Message> messages) {
                received.addAll(messages);
                events.add("messages");
            }

            @Override
            public void onInputStart() {
                events.add("inputStart");
            }

            @Override
            public void onInputStop() {
                events.add("inputStop");
            }

            @Override
            public void onVisitorSubInfo() {
                events.add("visitorSubInfo");
            }
        }, filter);
    }

    private static Map<String, Object> message(int type, String content, String time) {
        // receiverIds becomes the stored record's recId and senderName becomes the current agent
        // name, as the first test asserts.
        return map("receiverIds", 100, "senderName", "Agent Li", "senderId", 5, "msgType", type,
                "msgContent", content, "sendTime", time);
    }

    private void process(Map<String, Object>... messages) {
        // The processor runs on the test thread, and idling the main looper afterwards delivers
        // the queued broadcasts before any assertion.
        new MessageProcessor(context, store, new ArrayList<Map>(Arrays.asList(messages))).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPolledBatchIsStoredBroadcastAndTurnedIntoMessages() {
        process(message(MessageType.MSG_INPUT_START, "", "2026-12-01 10:00:00"),
                message(MessageType.MSG_CHAT, "hello visitor", "2026-12-01 10:00:01"),
                message(MessageType.MSG_ATTACHMENT, "<p>pic</p><div style=\"display:none\">{\"type\":\"image\",\"content\":\"http://x/a.png\"}</div>",
                        "2026-12-01 10:00:02"),
                message(MessageType.MSG_INPUT_STOP, "", "2026-12-01 10:00:03"),
                message(MessageType.MSG_VISITOR_INFO, "{\"visitorName\":\"Guest 9\"}", "2026-12-01 10:00:04"));

        // Typing and visitor-info events are broadcast one by one as they are met. Chat and image
        // messages are collected and broadcast together last.
        assertEquals(Arrays.asList("inputStart", "inputStop", "visitorSubInfo", "messages"), events);
        assertEquals(2, received.size());
        assertTrue(received.get(0) instanceof TextMessage);
        assertEquals(Message.SOURCE_AGENT, received.get(0).getType());
        // A text message carries its content in getUrl().
        assertEquals("hello visitor", received.get(0).getUrl());
        // The attachment is classed by the JSON in its hidden div, here type image.
        assertTrue(received.get(1) instanceof ImageMessage);
        assertEquals("Guest 9", store.getVisitorName());
        assertEquals("Agent Li", store.getCurrentCustomerName());

        // Only the chat and the attachment are stored, oldest first. They have recTypes 3 and 2,
        // and recId 100 comes from receiverIds.
        List<Map> stored = sdk.queryDialogRecords(null);
        assertEquals(2, stored.size());
        assertEquals(3, stored.get(0).get("recType"));
        assertEquals(2, stored.get(1).get("recType"));
        assertEquals(100L, stored.get(1).get("recId"));
    }

    @Test
    public void closeEndsTheSessionButKeepsItsRecord() {
        process(message(MessageType.MSG_SESSION_CLOSE, "the dialog is closed", "2026-12-01 10:00:05"));

        assertEquals(Arrays.asList("visitorSubInfo", "messages"), events);
        assertEquals(1, received.size());
        // A close clears the visitor info and recId but does not shield the session.
        assertNull(store.getVisitorInfo());
        assertNull(store.getRecId());
        assertFalse(store.isShielded());
        // queryDialogRecords runs only after a visitor is set again, since the close cleared it;
        // the close text itself was stored.
        store.setVisitorInfo(map("visitorId", "v1"));
        assertEquals("the dialog is closed", ((Map) sdk.queryDialogRecords(null).get(0)).get("recContent"));
    }

    @Test
    public void resetShieldsAndStoresNothing() {
        process(message(MessageType.MSG_SESSION_RESET, "reset", "2026-12-01 10:00:06"),
                message(MessageType.MSG_ROBOT, "robot", "2026-12-01 10:00:07"));

        // After a reset the session is shielded, so the robot message that follows is neither
        // broadcast nor stored.
        assertEquals(Arrays.asList("visitorSubInfo"), events);
        assertTrue(store.isShielded());
        assertNull(store.getVisitorInfo());
        store.setVisitorInfo(map("visitorId", "v1"));
        assertTrue(sdk.queryDialogRecords(null).isEmpty());
    }

    @Test
    public void evaluationPromptIsASystemMessage() {
        process(message(MessageType.MSG_EVALUATE_CONTENT, "anything", "2026-12-01 10:00:08"));

        assertEquals(Message.SOURCE_SYSTEM, received.get(0).getType());
        // The stored content is a fixed marker, not the incoming text.
        assertEquals("┣sdk_content_valuate┫", ((Map) sdk.queryDialogRecords(null).get(0)).get("recContent"));
    }

    @Test
    public void statusSixDropsVisitorInfoButKeepsTheAgent() {
        // Status 6 drops the visitor info, but the agent id stays 5, so the agent's name survives.
        store.updateVisitorInfo(map("curCsId", 5, "curStatus", 6));
        assertNull(store.getVisitorInfo());
        assertEquals("Agent Li", store.getCurrentCustomerName());

        // A different agent id empties the current agent name, while the new visitor name and
        // agent id are kept.
        store.updateVisitorInfo(map("curCsId", 9, "curStatus", 2, "visitorName", "Guest"));
        assertEquals("Guest", store.getVisitorName());
        assertEquals(Integer.valueOf(9), store.getCurCsId());
        assertEquals("", store.getCurrentCustomerName());
    }
}

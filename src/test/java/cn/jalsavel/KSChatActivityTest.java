/*
 * Drives one visitor chat end to end under Robolectric against a local KsServer. The SDK starts a
 * session and reports tracked goods, then KSChatActivity opens and waits for an agent, and the
 * test plays the agent side through the server's /agent endpoints. It checks that the visitor's
 * text reaches the server, that the agent's typing and text show in the message list, and that an
 * evaluation is recorded. It also checks that destroying the screen ends the session and clears
 * its state. Every wait goes through SdkTestSupport.await because the replies arrive later.
 */
package cn.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalsavel.core.KSService;
import cn.jalsavel.core.SdkManager;
import cn.jalsavel.kssdk.KSChatActivity;
import cn.jalsavel.kssdk.KSChatEntry;
import cn.jalsavel.listener.NotifyListener;
import cn.jalsavel.model.GoodsInfo;
import cn.jalsavel.model.SessionEventList;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.KsServer;

@RunWith(RobolectricTestRunner.class)
public class KSChatActivityTest {

    private KsServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Joins the text of every row in the message list, one row per line; every child is cast to
     * TextView.
     */
    private static String texts(LinearLayout messages) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < messages.getChildCount(); i++) {
            all.append(((TextView) messages.getChildAt(i)).getText()).append('\n');
        }
        return all.toString();
    }

    @Test
    public void chatAsAVisitor() throws Exception {
        server = SdkTestSupport.startServer();
        final SdkManager sdk = SdkTestSupport.freshSdk();
        Application app = RuntimeEnvironment.getApplication();
        // The shop app tracks the goods the visitor looks at before the chat opens.
        final String[] goodsAnswer = new String[1];
        GoodsInfo goods = new GoodsInfo();
        goods.setGoodsNo("G1");
        goods.setGoodsName("Tea");
        SdkTestSupport.startSession(sdk, "key1");
        // The test waits for the answer success, which this listener records only through onFail.
        sdk.sendGoodsTrack(new SessionEventList(), goods, new NotifyListener() {
            @Override
            public void onNotify(String userInfo) {
            }

            @Override
            public void onFail(String error) {
                goodsAnswer[0] = error;
            }
        });
        SdkTestSupport.await(() -> "success".equals(goodsAnswer[0]));

        // The same intent is reused later for the second chat.
        Intent intent = new KSChatEntry(app).getIntent();
        ActivityController<KSChatActivity> controller = Robolectric.buildActivity(KSChatActivity.class, intent).setup();
        KSChatActivity activity = controller.get();
        TextView status = activity.findViewById(R.id.ks_status);
        LinearLayout messages = activity.findViewById(R.id.ks_messages);
        SdkTestSupport.await(() -> status.getText().toString().equals("客服 小王 为您服务"));
        // The tracked goods show up as a dialog record with localId goodsCenter.
        SdkTestSupport.await(() -> sdk.findDialogRecord("goodsCenter") != null);
        // Robolectric only records services that the activity starts. The test therefore takes the
        // intent, checks that it names KSService, and creates and starts the service itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KSService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(KSService.class, started).create().startCommand(0, 1);
        // The agent's messages below are addressed to the conversation by this session recId.
        String recId = String.valueOf(sdk.getSessionStore().getRecId());

        EditText input = activity.findViewById(R.id.ks_input);
        // The first click goes out with an empty input; the record count below expects it to have
        // added nothing.
        activity.findViewById(R.id.ks_send).performClick();
        input.setText("你好，我想问茶叶");
        activity.findViewById(R.id.ks_send).performClick();
        SdkTestSupport.await(() -> texts(messages).contains("我：你好，我想问茶叶"));
        JSONObject conversation = SdkTestSupport.agent(server, "/agent/state").getJSONArray("conversations").getJSONObject(0);
        assertEquals("the empty input sent nothing", 1, conversation.getJSONArray("records").size());
        assertEquals("你好，我想问茶叶", conversation.getJSONArray("records").getJSONObject(0).getString("recContent"));

        // inputStart from the agent shows the typing row, and the inputStop that follows the text
        // hides it again.
        SdkTestSupport.agent(server, "/agent/send", "recId", recId, "type", "inputStart");
        View typing = activity.findViewById(R.id.ks_typing);
        SdkTestSupport.await(() -> typing.getVisibility() == View.VISIBLE);
        SdkTestSupport.agent(server, "/agent/send", "recId", recId, "type", "text", "content", "您好，在的");
        SdkTestSupport.agent(server, "/agent/send", "recId", recId, "type", "inputStop");
        SdkTestSupport.await(() -> texts(messages).contains("小王：您好，在的") && typing.getVisibility() == View.GONE);

        activity.findViewById(R.id.ks_evaluate).performClick();
        // Item 0 of the evaluation dialog is the one the test expects to score 5.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        SdkTestSupport.await(() -> texts(messages).contains("感谢您的评价：5分"));

        // Destroying the activity closes the conversation on the server, removes the goods record
        // and clears the visitor info.
        controller.pause().stop().destroy();
        SdkTestSupport.await(() -> sdk.findDialogRecord("goodsCenter") == null);
        conversation = SdkTestSupport.agent(server, "/agent/state").getJSONArray("conversations").getJSONObject(0);
        assertFalse(conversation.getBooleanValue("open"));
        assertEquals("5", conversation.getString("evaluate"));
        assertNull(sdk.getSessionStore().getVisitorInfo());

        // A second chat that the agent closes: the agent's name is cleared, the line has no bare "："
        KSChatActivity second = Robolectric.buildActivity(KSChatActivity.class, intent).setup().get();
        SdkTestSupport.await(() -> ((TextView) second.findViewById(R.id.ks_status)).getText().toString().equals("客服 小王 为您服务"));
        // Each chat starts KSService again, so the next started intent is run in the same way.
        Robolectric.buildService(KSService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        SdkTestSupport.agent(server, "/agent/send", "recId", String.valueOf(sdk.getSessionStore().getRecId()), "type", "close");
        LinearLayout secondMessages = second.findViewById(R.id.ks_messages);
        // endsWith with a newline on both sides requires the last row to be exactly this text.
        SdkTestSupport.await(() -> texts(secondMessages).endsWith("\n会话已结束\n"));
    }
}

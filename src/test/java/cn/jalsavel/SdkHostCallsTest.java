/*
 * Drives an SdkManager the way a host app would, against an in-process KsServer, and checks each
 * call twice: through the listener answers and through the server's agent-side state. setUp starts
 * the server, resets the SDK singleton, starts a session with app key key1 and waits until the
 * chat window reports it opened, so every test begins with a live conversation. tearDown stops the
 * server. Listener callbacks only append to answers and maps, and tests wait on the sizes of those
 * lists with await, which pumps the main looper, before reading them.
 */
package cn.jalsavel;

import static cn.jalsavel.SdkTestSupport.agent;
import static cn.jalsavel.SdkTestSupport.await;
import static cn.jalsavel.SdkTestSupport.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import cn.jalsavel.core.SdkManager;
import cn.jalsavel.kssdk.image.DownloadTask;
import cn.jalsavel.kssdk.image.HtmlImageGetter;
import cn.jalsavel.listener.ActionListener;
import cn.jalsavel.listener.DataListener;
import cn.jalsavel.listener.MapListener;
import cn.jalsavel.listener.MessageListener;
import cn.jalsavel.listener.NotifyListener;
import cn.jalsavel.listener.StatusListener;
import cn.jalsavel.model.GoodsInfo;
import cn.jalsavel.model.OrderInfo;
import cn.jalsavel.model.SessionEventList;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.KsServer;

/** The SDK's calls a host app makes, against the customer-service stand-in, with a chat window open. */
@RunWith(RobolectricTestRunner.class)
public class SdkHostCallsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private KsServer server;
    private SdkManager sdk;
    /**
     * Every string answer in arrival order, from both shared listeners; tests wait on its size to
     * know how many calls have answered, and compare contents only after that.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Maps delivered through MapListener.onMap, kept apart from answers so a test can wait for map
     * successes and string answers separately.
     */
    private final List<Map> maps = new ArrayList<>();

    private final NotifyListener notify = new NotifyListener() {
        @Override
        public void onNotify(String userInfo) {
            answers.add("notify:" + userInfo);
        }

        // onFail stores its text without a prefix, so plain entries such as "success" or a JSON
        // body are told apart from onNotify's by the missing notify: prefix.
        @Override
        public void onFail(String error) {
            answers.add(error);
        }
    };

    /**
     * onResult strings land in the same answers list as the notify listener's, so one count covers
     * both listeners.
     */
    private final MapListener mapListener = new MapListener() {
        @Override
        public void onMap(Map result) {
            maps.add(result);
        }

        @Override
        public void onResult(String result) {
            answers.add(result);
        }
    };

    /**
     * Order matters here: the server starts first because startServer publishes its URL in the
     * ks.server property, a fresh SdkManager is built after that, and the session must answer 0
     * before the chat window is opened.
     */
    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        sdk = SdkTestSupport.freshSdk();
        assertEquals(0, SdkTestSupport.startSession(sdk, "key1"));
        // A one-element array because the anonymous listener can only capture effectively final
        // locals; await polls it while the looper runs the callback.
        final boolean[] opened = {false};
        sdk.openChatWindow(new ActionListener() {
            @Override
            public void onSuccess() {
                opened[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        await(() -> opened[0]);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fetches a new state snapshot on every call, so later calls see changes made since; index 0
     * relies on the session having made exactly one visitor.
     */
    private JSONObject visitor() throws Exception {
        return agent(server, "/agent/state").getJSONArray("visitors").getJSONObject(0);
    }

    private JSONObject conversation() throws Exception {
        return agent(server, "/agent/state").getJSONArray("conversations").getJSONObject(0);
    }

    /**
     * Goods whose name is built from its number (G1 gives "Tea G1") with a fixed price string.
     */
    private static GoodsInfo goods(String no) {
        GoodsInfo goods = new GoodsInfo();
        goods.setGoodsNo(no);
        goods.setGoodsName("Tea " + no);
        goods.setGoodsPrice("9.90");
        return goods;
    }

    /**
     * Each order carries one G1 goods line, so nested goods can be checked on the server side.
     */
    private static OrderInfo order(String no, String status) {
        OrderInfo order = new OrderInfo();
        order.setOrderNo(no);
        order.setStatus(status);
        order.setGoods(Arrays.asList(goods("G1")));
        return order;
    }

    @Test
    public void vipGoodsAndOrdersReachTheServer() throws Exception {
        SessionEventList vip = new SessionEventList();
        vip.setVipNo("V1");
        vip.setVipName("Zhang San");
        sdk.bindVip(vip, notify);
        // A single answer is awaited before the visitor name is read from the session store.
        await(() -> answers.size() == 1);
        assertEquals("Zhang San", sdk.getSessionStore().getVisitorName());
        sdk.sendGoodsTrack(vip, goods("G1"), notify);
        sdk.sendGoodsConsult(vip, goods("G2"), notify);
        sdk.saveOrderInfo(vip, order("O1", "unpaid"), notify);
        // Waiting for four answers before the update keeps the save of O1 ahead of its change to
        // paid.
        await(() -> answers.size() == 4);
        sdk.updateOrderStatus(vip, order("O1", "paid"), notify);
        sdk.syncVipList(vip, Arrays.asList(order("O2", "paid"), order("O3", "sent")), notify);
        // updateOrderStatus and syncVipList with two orders together add four answers to the first
        // four, bringing the total to eight.
        await(() -> answers.size() == 8);
        assertEquals(Arrays.asList("success", "success", "success", "success", "success", "success", "success", "success"), answers);

        JSONObject visitor = visitor();
        assertEquals("V1", visitor.getJSONObject("vip").getString("vipNo"));
        // Tracking and consulting both land in the visitor's goods list, and only the second
        // entry, G2 from sendGoodsConsult, is expected to carry consult true.
        assertEquals(2, visitor.getJSONArray("goods").size());
        assertTrue(visitor.getJSONArray("goods").getJSONObject(1).getBooleanValue("consult"));
        // Orders are keyed by order number, so the O1 update shows as a changed status on one
        // entry, next to the synced O2 and O3.
        JSONObject orders = visitor.getJSONObject("orders");
        assertEquals("paid", orders.getJSONObject("O1").getString("status"));
        assertEquals("sent", orders.getJSONObject("O3").getString("status"));
        assertEquals("G1", orders.getJSONObject("O2").getJSONArray("goods").getJSONObject(0).getString("goodsNo"));

        // Cleared so the following answers are counted and indexed from zero.
        answers.clear();
        sdk.fetchCurrentGoodsInfo(notify);
        await(() -> answers.size() == 1);
        // The test expects the goods of the last consult call, G2, as the current goods.
        assertEquals("G2", JSONObject.parseObject(answers.get(0)).getString("goodsNo"));
        sdk.sendGoodsInfoToCustomer("G1", mapListener);
        // G9 was never sent: G1 yields one map while G9 yields the string fail, which sits at
        // answers index 1 after the G2 JSON at index 0.
        sdk.sendGoodsInfoToCustomer("G9", mapListener);
        await(() -> maps.size() == 1 && answers.size() == 2);
        assertEquals("G1", maps.get(0).get("goodsId"));
        assertEquals("fail", answers.get(1));
        // The goods card sent to the customer becomes the conversation's first record, with the
        // goods JSON inside its content.
        assertTrue(conversation().getJSONArray("records").getJSONObject(0).getString("recContent").contains("\"goodsNo\":\"G1\""));
    }

    /**
     * shop1 answers through onList with key1 as the first row's appKey, and shop9 through onText;
     * containsAll is used because the two answers may arrive in either order.
     */
    @Test
    public void appKeysOfAShop() throws Exception {
        final List<Object> got = new ArrayList<>();
        DataListener listener = new DataListener() {
            @Override
            public void onText(String result) {
                got.add(result);
            }

            @Override
            public void onList(List<HashMap<String, String>> result) {
                got.add(result.get(0).get("appKey"));
            }
        };
        sdk.fetchAppKeys("shop1", listener);
        sdk.fetchAppKeys("shop9", listener);
        await(() -> got.size() == 2);
        assertTrue(got.containsAll(Arrays.asList("key1", "店铺不存在")));
    }

    /**
     * Uploads a 12x8 PNG and a three-byte voice file, then reads the returned URLs back three
     * ways: downloadFile, DownloadTask and HtmlImageGetter.
     */
    @Test
    public void uploadsAreServedAndDownloaded() throws Exception {
        File image = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File voice = File.createTempFile("voice", ".amr");
        Files.write(voice.toPath(), new byte[]{1, 2, 3});
        sdk.sendImage(image.getPath(), mapListener);
        sdk.sendVoice(voice.getPath(), mapListener);
        await(() -> maps.size() == 2);
        // The two uploads can answer in either order, so each URL is picked by the map's type
        // rather than by list position.
        String imageUrl = (String) (maps.get(0).get("type").equals("image") ? maps.get(0) : maps.get(1)).get("url");
        String voiceUrl = (String) (maps.get(0).get("type").equals("voice") ? maps.get(0) : maps.get(1)).get("url");
        assertEquals("uploads are the visitor's", 1, conversation().getJSONArray("records").getJSONObject(0).getIntValue("recType"));

        File dir = Files.createTempDirectory("ks").toFile();
        sdk.downloadFile(voiceUrl, dir.getPath(), "v.amr");
        // Waiting on the full length of 3 rather than on the file existing avoids reading a file
        // that is still being written.
        await(() -> new File(dir, "v.amr").length() == 3);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(dir, "v.amr").toPath()));
        // DownloadTask gets a directory with a trailing slash, and the file is expected under the
        // last path segment of the URL.
        new DownloadTask(context, imageUrl, dir.getPath() + "/").execute();
        String name = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        await(() -> new File(dir, name).length() == image.length());

        Drawable drawable = new HtmlImageGetter(new TextView(context), context).getDrawable(imageUrl);
        // The drawable comes back before the image loads, so its bounds are polled until the width
        // is positive.
        await(() -> drawable.getBounds().width() > 0);
        // Checks the aspect ratio rather than the size. With a 12x8 source, height*12/width is 8
        // at any scale; for example, bounds of 24x16 give 16*12/24 = 8.
        assertEquals(8, drawable.getBounds().height() * 12 / drawable.getBounds().width());
    }

    /**
     * Feedback, leave word, predicate and reconnect are all fired before any wait; afterwards the
     * server is expected to hold each of them and to mark the conversation manual.
     */
    @Test
    public void feedbackManualServiceLeaveWordAndPredicate() throws Exception {
        final List<String> feedback = new ArrayList<>();
        sdk.answerFeedback("F1", "1", "L1", new MessageListener() {
            @Override
            public void onMessage(String message) {
                feedback.add("message:" + message);
            }

            @Override
            public void onError(String error) {
                feedback.add(error);
            }
        });
        sdk.sendLeaveWord(map("linkman", "13800000000", "content", "please call me"));
        sdk.sendPredicate("is it in stock");
        sdk.reconnect();
        // The feedback answer and the toast can arrive in either order, so both are awaited in one
        // condition.
        await(() -> feedback.size() == 1 && "提交成功，感谢您的反馈！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("message:success", feedback.get(0));
        // The predicate reaches the server asynchronously; a failed state request counts as not
        // yet, and the poll goes on.
        await(() -> {
            try {
                return "is it in stock".equals(conversation().getString("predicate"));
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject state = agent(server, "/agent/state");
        assertEquals("please call me", state.getJSONArray("leaveWords").getJSONObject(0).getString("content"));
        assertEquals("F1", conversation().getJSONObject("feedback").getString("faqId"));
        assertTrue(conversation().getBooleanValue("manual"));

        final boolean[] ticked = {false};
        // The tick listener fires later from the looper; once it has, the first stored dialog
        // record is expected to hold the transfer text.
        sdk.setTickListener(() -> ticked[0] = true);
        await(() -> ticked[0]);
        assertEquals("已为您转接人工客服小王", ((Map) sdk.queryDialogRecords(null).get(0)).get("recContent"));
    }

    @Test
    public void visitorStatusSavesTheServerRecords() throws Exception {
        sdk.sendMessage("first question", mapListener);
        // Acts as the agent answering on the conversation identified by the session's recId.
        agent(server, "/agent/send", "recId", String.valueOf(sdk.getSessionStore().getRecId()), "content", "first answer");
        await(() -> maps.size() == 1);
        final Boolean[] status = {null};
        StatusListener listener = new StatusListener() {
            @Override
            public void onStatus(boolean saved) {
                status[0] = saved;
            }

            @Override
            public void onResult(String result) {
            }
        };
        sdk.queryVisitorStatus(listener);
        shadowIdle();
        // With nothing saved locally, the query is expected not to answer at all, so status stays
        // null after a short idle instead of becoming false.
        assertEquals("nothing stored yet: no query", null, status[0]);

        // One local record dated before the exchange; it lets the query answer and ends up at
        // index 0.
        sdk.saveDialogRecord(map("recType", 1, "recContent", "old", "addTime", "2000-01-01 00:00:00", "localId", "L0"));
        sdk.queryVisitorStatus(listener);
        await(() -> status[0] != null);
        assertTrue(status[0]);
        List<Map> records = sdk.queryDialogRecords(null);
        // Three records in time order: the saved old one, then the server's question and answer.
        assertEquals(3, records.size());
        assertEquals("first question", records.get(1).get("recContent"));
        assertEquals("first answer", records.get(2).get("recContent"));
        assertNotNull(sdk.getSessionStore().getRecId());
        // The company id is 7, the value passed to startSession, and not the agent's id.
        assertEquals("the company, not the agent", Integer.valueOf(7), sdk.getCompId());
    }

    /**
     * Unlike await, this does not wait on a condition: it gives background work 300 ms and then
     * runs what has reached the main looper, so a callback that never comes leaves the state
     * untouched.
     */
    private static void shadowIdle() throws InterruptedException {
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}

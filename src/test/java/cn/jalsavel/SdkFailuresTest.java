/*
 * Checks how the SDK reports failures against a local KsServer. The cases are calls before a
 * session starts, a refused app key, an address where nothing answers, a refused message poll, a
 * refused chat window and a failed voice upload. Listener answers are gathered in answers, and
 * toasts are read from ShadowToast. await covers the replies that arrive later.
 */
package cn.jalsavel;

import static cn.jalsavel.SdkTestSupport.await;
import static cn.jalsavel.SdkTestSupport.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.jalsavel.callback.SessionCallback;
import cn.jalsavel.core.SdkManager;
import cn.jalsavel.listener.MapListener;
import cn.jalsavel.listener.NotifyListener;
import cn.jalsavel.model.SessionEventList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.KsServer;

@RunWith(RobolectricTestRunner.class)
public class SdkFailuresTest {

    private KsServer server;
    private SdkManager sdk;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        sdk = SdkTestSupport.freshSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initRefusedAndCallsBeforeInit() throws Exception {
        // bindVip before any session answers at once; the text has no fail: prefix, so it came
        // through onNotify.
        sdk.bindVip(new SessionEventList(), new NotifyListener() {
            @Override
            public void onNotify(String userInfo) {
                answers.add(userInfo);
            }

            @Override
            public void onFail(String error) {
                answers.add("fail:" + error);
            }
        });
        assertEquals("SDK初始化失败", answers.get(0));
        // sendLeaveWord has no listener, so it reports the same state through a toast.
        sdk.sendLeaveWord(map("linkman", "13800000000", "content", "please call me"));
        assertEquals("sdk用户反馈失败", ShadowToast.getTextOfLatestToast());

        // A wrong key makes startSession return 2 and stores no company info.
        assertEquals(2, SdkTestSupport.startSession(sdk, "wrong key"));
        assertNull(sdk.getSessionStore().getCompanyInfo());

        // The server address is set before freshSdk runs, and the test expects nothing to answer
        // there; the callback then reports the error text.
        System.setProperty("ks.server", "http://127.0.0.1:9");
        SdkTestSupport.freshSdk().startSession("key1", "7", new SessionCallback() {
            @Override
            public void onComplete() {
                answers.add("started");
            }

            @Override
            public void onError(int code, String errMsg) {
                answers.add(errMsg);
            }
        });
        await(() -> answers.size() == 2);
        assertEquals("no server", "sdk初始化失败！", answers.get(1));
    }

    @Test
    public void refusedPollAndRefusedUpload() throws Exception {
        // 0 is the return value for a started session.
        assertEquals(0, SdkTestSupport.startSession(sdk, "key1"));
        // The next poll uses this recId, and the test expects the server to refuse it with code 5
        // in the toast.
        sdk.getSessionStore().setVisitorInfo(map("recId", 4242, "visitorId", "v1"));
        final boolean[] ticked = {false};
        // The tick listener marks one poll cycle, after which the refusal toast has been shown.
        sdk.setTickListener(() -> ticked[0] = true);
        await(() -> ticked[0]);
        assertEquals("sdk消息接收失败【5】", ShadowToast.getTextOfLatestToast());

        cn.jalsavel.listener.ActionListener window = new cn.jalsavel.listener.ActionListener() {
            @Override
            public void onSuccess() {
                answers.add("opened");
            }

            @Override
            public void onFailure() {
                answers.add("refused");
            }
        };
        Map<String, Object> company = sdk.getSessionStore().getCompanyInfo();
        // put returns the old secret, which is restored after the refused attempt so that the
        // second opening succeeds.
        Object secret = company.put("appSecret", "wrong");
        sdk.openChatWindow(window);
        await(() -> answers.size() == 1);
        assertEquals("refused", answers.get(0));
        company.put("appSecret", secret);
        sdk.openChatWindow(window);
        await(() -> answers.contains("opened"));
        // An empty file is sent as voice. The listener gets the failure text through onResult, and
        // the toast shows code 7.
        File empty = File.createTempFile("empty", ".amr");
        sdk.sendVoice(empty.getPath(), new MapListener() {
            @Override
            public void onMap(Map result) {
                answers.add("uploaded");
            }

            @Override
            public void onResult(String result) {
                answers.add(result);
            }
        });
        await(() -> answers.contains("发送文件失败"));
        assertEquals("sdk文件上传失败【7】", ShadowToast.getTextOfLatestToast());
    }
}

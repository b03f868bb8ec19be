/*
 * Shared setup for the SDK tests. startServer runs a KsServer seeded from a JSON file and
 * publishes its URL in the ks.server system property, and freshSdk nulls the SdkManager singleton
 * through reflection before asking for a new one. startSession and newSdk build on freshSdk: the
 * first by a real init that it waits for, the second by filling the session store directly with no
 * server. await pumps the Robolectric main looper until a condition holds, and agent calls the
 * server's agent endpoints with OkHttp and returns the result object.
 */
package cn.jalsavel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.jalsavel.callback.SessionCallback;
import cn.jalsavel.core.SdkManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.robolectric.RuntimeEnvironment;
import standin.KsServer;

/** A fresh SdkManager for each test; the customer-service stand-in; waiting on the main looper. */
public final class SdkTestSupport {

    /** Starts the stand-in on a free port and points the SDK at it. */
    static KsServer startServer() throws Exception {
        KsServer server = new KsServer("stubs/standin/ks-seed.json");
        // Port 0 lets the server choose a free port, and url() then reports the one it took.
        server.start(0);
        System.setProperty("ks.server", server.url());
        return server;
    }

    /** Runs the main looper (and its clock) until done holds, for at most about ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 100 ms of looper time plus 25 ms of real sleep, which is about 10
        // s real and 40 s on the looper clock, so both delayed posts and background threads get to
        // run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        // Checked once more after the loop, so a condition that never held fails the test instead
        // of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /** The agent's side of the stand-in: POST /agent/send, GET /agent/state. */
    static JSONObject agent(KsServer server, String path, String... params) throws Exception {
        Request.Builder request = new Request.Builder().url(server.url() + path);
        // Parameters are name-value pairs: any parameters make a form POST, none leave a GET, and
        // an odd count throws on the missing value.
        if (params.length > 0) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < params.length; i += 2) {
                form.add(params[i], params[i + 1]);
            }
            request.post(form.build());
        }
        return JSON.parseObject(new OkHttpClient().newCall(request.build()).execute().body().string()).getJSONObject("result");
    }

    /** Starts the session (init) and waits for its answer; returns the error code, 0 when it started. */
    static int startSession(SdkManager sdk, String appKey) throws Exception {
        // -1 means no answer yet; the wait ends when onComplete sets 0 or onError sets its code,
        // so only a non-negative code ends it.
        final int[] answer = {-1};
        sdk.startSession(appKey, "7", new SessionCallback() {
            @Override
            public void onComplete() {
                answer[0] = 0;
            }

            @Override
            public void onError(int code, String errMsg) {
                answer[0] = code;
            }
        });
        await(() -> answer[0] >= 0);
        return answer[0];
    }

    /** A fresh SdkManager with no session. */
    static SdkManager freshSdk() throws Exception {
        // Sets the private static instance field to null before getInstance, so an object left by
        // an earlier test is not reused through that field.
        Field instance = SdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return SdkManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A fresh SdkManager with an open conversation (recId 100, visitor "v1", agent 5) and no server. */
    static SdkManager newSdk() throws Exception {
        SdkManager sdk = freshSdk();
        // No server is contacted; the store is filled with company, agent and visitor data by
        // hand.
        KsData store = sdk.getSessionStore();
        store.setCompanyInfo(map("compId", 7, "appKey", "key1"));
        List<Map> custs = new ArrayList<>();
        custs.add(map("custId", 5, "nickName", "Agent Li"));
        store.setCustomers(custs);
        store.setVisitorInfo(map("recId", 100, "visitorId", "v1", "curCsId", 5, "curStatus", 2));
        return sdk;
    }

    /**
     * Keys sit at even positions with their values after them; a repeated key keeps its last
     * value, and an odd count throws.
     */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}

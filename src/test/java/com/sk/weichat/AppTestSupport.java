/*
 * Gives each app test a fresh start. startServer runs an ImServer seeded from JSON, publishes its
 * URL in im.server, and clears the app singletons, the event bus and the open-screen list, so no
 * state carries over between tests. login drives LoginActivity through to the main screen. The
 * peer helpers act as a second user over HTTP through call: peerLogin gives the token that
 * peerSend and peerPoll need.
 */
package com.sk.weichat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.ui.LoginActivity;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.ActivityStack;
import com.sk.weichat.ui.base.AppConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.db.dao.MessageDao;

import java.lang.reflect.Field;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.jalsavel.SdkTestSupport;
import standin.ImServer;

/** The IM stand-in in-process, fresh app singletons, and a login through the launcher. */
public final class AppTestSupport {

    public static ImServer startServer() throws Exception {
        ImServer server = new ImServer("stubs/standin/im-seed.json");
        server.start(0);
        System.setProperty("im.server", server.url());
        // Each listed class keeps a private static instance field; nulling it stops the previous
        // test's object from being reused through that field.
        for (Class<?> type : new Class<?>[]{AppConfig.class, FriendDao.class, MessageDao.class, com.sk.weichat.socket.EMConnectionManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Screens of earlier tests are never destroyed: drop their event subscriptions.
        Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The ActivityStack instance itself is kept, and only its activities list is emptied.
        Field open = ActivityStack.class.getDeclaredField("activities");
        open.setAccessible(true);
        ((java.util.List<?>) open.get(ActivityStack.getInstance())).clear();
        return server;
    }

    /** Another user on the IM stand-in, as that user's own app would call it: returns its token. */
    public static String peerLogin(ImServer server, String account) throws Exception {
        // Every peer logs in with password 123456; the token is read from data.accessToken of the
        // reply.
        return call(server, "/user/login", new FormBody.Builder().add("account", account).add("password", "123456").build())
                .getJSONObject("data").getString("accessToken");
    }

    /** The peer sends a message (JSON of ChatMessage fields) to a user or a room. */
    public static void peerSend(ImServer server, String token, String toUserId, String message) throws Exception {
        call(server, "/message/send", new FormBody.Builder().add("access_token", token).add("toUserId", toUserId).add("message", message).build());
    }

    /** The peer uploads a file; returns its URL. */
    public static String peerUpload(ImServer server, String name, byte[] bytes) throws Exception {
        // One multipart part named file, sent as octet-stream whatever the file name; the URL is
        // read from data.url.
        return call(server, "/upload", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.get("application/octet-stream"), bytes)).build())
                .getJSONObject("data").getString("url");
    }

    /** What waits for the peer. */
    public static JSONArray peerPoll(ImServer server, String token) throws Exception {
        // Returns the data array of one poll; callers that poll repeatedly collect the arrays
        // themselves.
        return call(server, "/message/poll", new FormBody.Builder().add("access_token", token).build()).getJSONArray("data");
    }

    /**
     * Every peer call is a POST; the whole reply is parsed as JSON, so a body that is not JSON
     * throws.
     */
    private static JSONObject call(ImServer server, String path, RequestBody body) throws Exception {
        Request request = new Request.Builder().url(server.url() + path).post(body).build();
        return JSON.parseObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** Logs in on the launcher and returns the main screen it opens. */
    public static ActivityController<MainActivity> login(String account, String password) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        // The launcher finishing marks the login as done; if it does not finish within await's
        // limit, the test fails here.
        SdkTestSupport.await(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume; the controller is returned so callers can drive the
        // screen further.
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }
}

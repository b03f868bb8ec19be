package com.sk.weichat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.ui.LoginActivity;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.AppConfig;

import java.lang.reflect.Field;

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
        for (Class<?> type : new Class<?>[]{AppConfig.class, FriendDao.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        return server;
    }

    /** Logs in on the launcher and returns the main screen it opens. */
    public static ActivityController<MainActivity> login(String account, String password) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        SdkTestSupport.await(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }
}

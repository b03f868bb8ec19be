/*
 * Robolectric tests of the app's login and main screen against a fresh in-process ImServer for
 * each test. Login goes through LoginActivity with typed fields. The tests follow navigation by
 * reading the class of the next started intent through nextStarted, and build a screen with
 * Robolectric only when its content must be checked. They cover login errors, the friend list and
 * Me tab, where each Me row leads, the send popup menu, and how the Me tab reacts to server config
 * and a changed nickname.
 */
package com.sk.weichat;

import static cn.jalsavel.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.course.LocalCourseActivity;
import com.sk.weichat.fragment.MeFragment;
import com.sk.weichat.ui.LoginActivity;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.AppConfig;
import com.sk.weichat.ui.circle.BusinessCircleActivity;
import com.sk.weichat.ui.circle.range.NewZanActivity;
import com.sk.weichat.ui.circle.range.SendAudioActivity;
import com.sk.weichat.ui.me.BasicInfoEditActivity;
import com.sk.weichat.ui.me.HelpActivity;
import com.sk.weichat.ui.me.MyCollection;
import com.sk.weichat.ui.me.PrivacySettingActivity;
import com.sk.weichat.ui.me.SettingActivity;
import com.sk.weichat.ui.me.redpacket.MyWalletActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.tool.SingleImagePreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.jalsavel.kssdk.KSChatActivity;
import standin.ImServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private ImServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the next started intent off Robolectric's queue, so repeated calls walk through the
     * started screens in order; null when nothing more was started.
     */
    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void loginShowsFriendsAndMe() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_edit)).setText("alice");
        login.findViewById(R.id.login_btn).performClick();
        // The empty-password toast is checked right after the click, without await.
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.password_edit)).setText("wrong");
        login.findViewById(R.id.login_btn).performClick();
        // A wrong password needs a server round trip, so the toast is awaited, and the app must
        // still not count as logged in.
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppConfig.getInstance().isLogin());

        MainActivity main = AppTestSupport.login("alice", "123456").get();
        RecyclerView friends = main.findViewById(R.id.friend_list);
        // The list is expected to hold three entries once the friends have loaded.
        await(() -> friends.getAdapter().getItemCount() == 3);
        main.findViewById(R.id.tab_me).performClick();
        View me = main.findViewById(R.id.me_container);
        assertEquals(View.VISIBLE, me.getVisibility());
        TextView name = main.findViewById(R.id.nick_name_tv);
        assertEquals("Alice", name.getText().toString());
        assertEquals("飞迅号：alice", ((TextView) main.findViewById(R.id.phone_number_tv)).getText().toString());
        ImageView avatar = me.findViewById(R.id.avatar_img);
        await(() -> avatar.getDrawable() instanceof BitmapDrawable);

        main.findViewById(R.id.tab_friends).performClick();
        // Measured and laid out by hand so view holders exist; position 1 opens ChatActivity with
        // the title asserted below.
        friends.measure(0, 0);
        friends.layout(0, 0, 720, 1000);
        friends.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Bob", Robolectric.buildActivity(ChatActivity.class, chat).setup().get().getTitle().toString());

        // Started again, the launcher goes straight to the main screen.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a login already stored, the launcher is expected to finish itself and start
        // MainActivity.
        await(again::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(again));
    }

    @Test
    public void meRowsOpenTheirScreens() throws Exception {
        MainActivity main = AppTestSupport.login("alice", "123456").get();
        // rows and screens are parallel arrays: a tap on rows[i] must start screens[i].
        int[] rows = {R.id.info_rl, R.id.my_monry, R.id.my_space_rl, R.id.my_collection_rl, R.id.setting_rl,
                R.id.privacy_settting_rl, R.id.scanning_rl, R.id.kefu_rl};
        Class<?>[] screens = {BasicInfoEditActivity.class, MyWalletActivity.class, BusinessCircleActivity.class,
                MyCollection.class, SettingActivity.class, PrivacySettingActivity.class, HelpActivity.class, KSChatActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // A second of looper time is idled before each tap, since the last tap below shows
            // that a tap right after another is dropped.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main));
        }
        main.findViewById(R.id.kefu_rl).performClick();
        assertEquals("a second tap at once is dropped", null, nextStarted(main));

        main.findViewById(R.id.me_container).findViewById(R.id.avatar_img).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The avatar preview is expected to carry the user id 10001 as its image_uri.
        assertEquals("10001", preview.getStringExtra("image_uri"));
        ImageView big = Robolectric.buildActivity(SingleImagePreviewActivity.class, preview).setup().get().findViewById(R.id.image_view);
        await(() -> big.getDrawable() instanceof BitmapDrawable);

        main.findViewById(R.id.send_menu_tv).performClick();
        PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
        // Choosing new_comment starts NewZanActivity with OpenALL set and closes the menu.
        menu.getContentView().findViewById(R.id.new_comment).performClick();
        Intent zan = shadowOf(main).getNextStartedActivity();
        assertEquals(NewZanActivity.class.getName(), zan.getComponent().getClassName());
        assertTrue(zan.getBooleanExtra("OpenALL", false));
        assertFalse(menu.isShowing());
        // The menu is opened again because the previous choice closed it.
        main.findViewById(R.id.send_menu_tv).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_send_voice).performClick();
        assertEquals(SendAudioActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void meRefreshesAndHidesTheWalletWhenTheConfigSaysSo() throws Exception {
        // Set before login, so the Me screen already sees the config when it is built.
        server.setConfig("walletEnabled", false);
        MainActivity main = AppTestSupport.login("alice", "123456").get();
        assertEquals(View.GONE, main.findViewById(R.id.my_monry).getVisibility());
        TextView name = main.findViewById(R.id.nick_name_tv);

        AppConfig.getInstance().getSelf().setNickName("Alice W");
        Fragment me = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(me instanceof MeFragment);
        // Calling onActivityResult directly with RESULT_CANCELED is still expected to reload the
        // name from AppConfig's self.
        me.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals("Alice W", name.getText().toString());

        AppConfig.getInstance().getSelf().setNickName("Alice");
        // The refresh after updateBalance arrives asynchronously, so the name is awaited;
        // afterwards the balance is expected to be 200.0 and a token to be present.
        AppConfig.updateBalance();
        await(() -> name.getText().toString().equals("Alice"));
        assertEquals(200.0, AppConfig.getInstance().getSelf().getBalance(), 0.001);
        assertNotNull(AppConfig.getLoginUser(main).accessToken);
    }
}

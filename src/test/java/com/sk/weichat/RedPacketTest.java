/*
 * Exercises red packets in four settings: from a one-to-one chat, from a room through both the
 * send dialog and MucSendRedPacketActivity, aimed at one room member, and through the room's
 * red-packet blacklist. setUp caps the server's maxRedPacketCount at 2, below the room's four
 * members, so a count of 3 hits the cap rather than the member check. Each validation is checked
 * by reading the latest toast after a click. Payment goes through the pay-type list, where item 0
 * asks for a password (666666 passes, 111111 fails) and item 1 goes to an outside payment gateway.
 * Results are confirmed in the chat list and on the server, by polling as other accounts or by
 * querying it directly.
 */
package com.sk.weichat;

import static cn.jalsavel.SdkTestSupport.await;
import static com.sk.weichat.AppTestSupport.peerLogin;
import static com.sk.weichat.AppTestSupport.peerPoll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.AppConfig;
import com.sk.weichat.ui.me.redpacket.MucSendRedPacketActivity;
import com.sk.weichat.ui.me.redpacket.OrientRedPacketActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.message.MucChatActivity;
import com.sk.weichat.ui.message.multi.AddRedBlackMemberActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ImServer;

@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    private ImServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // With four room members, a count of 3 passes the member check but exceeds this cap of 2.
        server.setConfig("maxRedPacketCount", 2);
        main = AppTestSupport.login("alice", "123456").get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the chat directly from a Friend extra for user 10002, without going through the
     * friend list.
     */
    private ChatActivity friendChat() {
        Friend bob = new Friend();
        bob.setUserId("10002");
        bob.setNickName("Bob");
        return Robolectric.buildActivity(ChatActivity.class, new Intent(main, ChatActivity.class).putExtra("friend", bob)).setup().get();
    }

    /**
     * After a 300 ms sleep, waits by reflection until ChatActivity's private room field is set;
     * the member-count assertions in the room tests run after this.
     */
    private MucChatActivity roomChat() throws Exception {
        MucChatActivity room = Robolectric.buildActivity(MucChatActivity.class, new Intent(main, MucChatActivity.class)
                .putExtra("userId", "room1").putExtra("nickName", "Tea lovers").putExtra("isGroupChat", true)).setup().get();
        Thread.sleep(300);
        await(() -> {
            try {
                java.lang.reflect.Field field = ChatActivity.class.getDeclaredField("room");
                field.setAccessible(true);
                return field.get(room) != null;
            } catch (ReflectiveOperationException e) {
                return false;
            }
        });
        return room;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void tip(Dialog dialog, int button, String tip) {
        dialog.findViewById(button).performClick();
        // Robolectric keeps the last toast shown, so this reads whatever the click produced.
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
    }

    /** Picks the pay type, then types the pay password if the balance is chosen. */
    private static void pay(int payType, String password) {
        // clickOnItem picks the pay type from the latest list dialog. For item 0, the latest
        // dialog is then the password entry. Typing the full password is the last step here; no
        // confirm click follows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(payType);
        if (password != null) {
            type(ShadowDialog.getLatestDialog(), R.id.et_password, password);
        }
    }

    private String lastChatText(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.chat_list);
        // The list is laid out first so the last row has a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        View row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        return ((TextView) row.findViewById(R.id.chat_text)).getText().toString();
    }

    @Test
    public void toAFriend() throws Exception {
        ChatActivity chat = friendChat();
        chat.findViewById(R.id.red_packet_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        tip(dialog, R.id.btn_sendRed, "请输入红包金额");
        type(dialog, R.id.edit_money, "300");
        // 300 is echoed with two decimals, but 300 and 0 both fall outside the range of more than
        // 0 and at most 200.
        assertEquals("￥300.00", ((TextView) dialog.findViewById(R.id.tv_amount_of_money)).getText().toString());
        tip(dialog, R.id.btn_sendRed, "单个红包金额需大于0且不超过200.0元");
        type(dialog, R.id.edit_money, "0");
        tip(dialog, R.id.btn_sendRed, "单个红包金额需大于0且不超过200.0元");

        dialog.findViewById(R.id.kl_btn).performClick();
        type(dialog, R.id.edit_money_kl, "8.88");
        dialog.findViewById(R.id.btn_sendRed_kl).performClick();
        pay(1, null);
        // The gateway payment is not completed, so the toast reports it unfinished and nothing is
        // sent.
        assertEquals("易宝支付未完成", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.btn_sendRed_kl).performClick();
        pay(0, "111111");
        // A wrong password shows its toast and leaves the dialog open for another try.
        await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_sendRed_kl).performClick();
        pay(0, "666666");
        await(() -> !dialog.isShowing());
        assertEquals("我要领红包", lastChatText(chat));
        String bob = peerLogin(server, "bob");
        JSONArray got = peerPoll(server, bob);
        assertEquals(28, got.getJSONObject(0).getIntValue("type"));
        // The message bob receives is asserted to carry type 28 and filePath 3.
        assertEquals("3", got.getJSONObject(0).getString("filePath"));
        AppConfig.updateBalance();
        // The expected 191.12 is 200 minus the 8.88 sent; the gateway attempt and the wrong
        // password took nothing.
        await(() -> Math.abs(AppConfig.getInstance().getSelf().getBalance() - 191.12) < 0.001);

        chat.findViewById(R.id.red_packet_btn).performClick();
        Dialog yeepay = ShadowDialog.getLatestDialog();
        type(yeepay, R.id.edit_money, "1");
        yeepay.findViewById(R.id.btn_sendRed).performClick();
        pay(1, null);
        assertEquals("易宝支付未完成", ShadowToast.getTextOfLatestToast());
        // The gateway's order is created and marked paid. Posting PayConfirmEvent on EventBus is
        // what lets the open dialog finish and close.
        String order = standin.YeepayGateway.createOrder("1");
        standin.YeepayGateway.setPaid(order);
        de.greenrobot.event.EventBus.getDefault().post(new com.sk.weichat.ui.yeepay.PayConfirmEvent(order));
        await(() -> !yeepay.isShowing());
        // After closing, the dialog must no longer be registered on EventBus.
        assertFalse(de.greenrobot.event.EventBus.getDefault().isRegistered(yeepay));
    }

    @Test
    public void toARoom() throws Exception {
        MucChatActivity room = roomChat();
        // Built directly and shown, then waited on until the member count text reads 4. The dialog
        // opened from the button then shows 4 at once.
        Dialog early = new com.sk.weichat.view.MucSendRedDialog("room1", 0, "room1", "", "", room, AppConfig.getInstance());
        early.show();
        await(() -> "(本群共4人)".equals(((TextView) early.findViewById(R.id.room_member_num)).getText().toString()));
        early.dismiss();
        room.findViewById(R.id.red_packet_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("(本群共4人)", ((TextView) dialog.findViewById(R.id.room_member_num)).getText().toString());
        // memberCount must reach 4 before the count checks below, which compare against it.
        await(() -> {
            try {
                java.lang.reflect.Field count = dialog.getClass().getDeclaredField("memberCount");
                count.setAccessible(true);
                return count.getInt(dialog) == 4;
            } catch (ReflectiveOperationException e) {
                return false;
            }
        });
        type(dialog, R.id.edit_money_sq, "1");
        type(dialog, R.id.edit_redcount_sq, "0");
        tip(dialog, R.id.btn_sendRed_sq, "请输入红包个数");
        type(dialog, R.id.edit_redcount_sq, "5");
        // Typing 5 toasts at once and rewrites the field to the member count, 4.
        assertEquals("红包个数不能为超过群人数限制", ShadowToast.getTextOfLatestToast());
        assertEquals("4", ((EditText) dialog.findViewById(R.id.edit_redcount_sq)).getText().toString());
        type(dialog, R.id.edit_redcount_sq, "3");
        tip(dialog, R.id.btn_sendRed_sq, "红包数量超过上限");
        type(dialog, R.id.edit_money_sq, "0.01");
        type(dialog, R.id.edit_redcount_sq, "2");
        // 0.01 split into 2 is 0.005 each, below the 0.01 floor.
        tip(dialog, R.id.btn_sendRed_sq, "单个红包金额不能少于0.01元");
        dialog.findViewById(R.id.pt_btn).performClick();
        type(dialog, R.id.edit_money_pt, "0.03");
        type(dialog, R.id.edit_redcount_pt, "2");
        // 0.03 over 2 does not split evenly into cents; 2 over 2 is 1 each and goes through.
        tip(dialog, R.id.btn_sendRed_pt, "普通红包的总金额需能被个数平分");
        type(dialog, R.id.edit_money_pt, "2");
        dialog.findViewById(R.id.btn_sendRed_pt).performClick();
        pay(0, "666666");
        await(() -> !dialog.isShowing());
        assertFalse(de.greenrobot.event.EventBus.getDefault().isRegistered(dialog));
        assertEquals("恭喜发财，大吉大利", lastChatText(room));
        // The carol account's first polled message is flagged as a group message.
        JSONArray got = peerPoll(server, peerLogin(server, "carol"));
        assertTrue(got.getJSONObject(0).getBooleanValue("group"));

        room.findViewById(R.id.muc_red_packet_btn).performClick();
        Intent intent = shadowOf(room).getNextStartedActivity();
        // The full-screen sender receives the room's member count of 4 as MemberNum.
        assertEquals(4, intent.getIntExtra("MemberNum", 0));
        org.robolectric.android.controller.ActivityController<MucSendRedPacketActivity> opened = Robolectric.buildActivity(MucSendRedPacketActivity.class, intent).setup();
        Activity screen = opened.get();
        screen.findViewById(R.id.pt_btn).performClick();
        ((EditText) screen.findViewById(R.id.edit_money_pt)).setText("1.01");
        ((EditText) screen.findViewById(R.id.edit_redcount_pt)).setText("2");
        screen.findViewById(R.id.btn_sendRed_pt).performClick();
        // 1.01 over 2 is 1.005, which is not whole cents, so it is refused.
        assertEquals("普通红包的总金额需能被个数平分", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        ((EditText) screen.findViewById(R.id.edit_money_pt)).setText("2.30");
        ((EditText) screen.findViewById(R.id.edit_redcount_pt)).setText("2");
        screen.findViewById(R.id.btn_sendRed_pt).performClick();
        // No new toast appears; instead a confirmation dialog opens, which is dismissed without
        // paying.
        assertEquals("2.30 over 2 is 1.15 each", toasts, ShadowToast.shownToastCount());
        Dialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.dismiss();
        screen.findViewById(R.id.sq_btn).performClick();
        ((EditText) screen.findViewById(R.id.edit_money_sq)).setText("3");
        ((EditText) screen.findViewById(R.id.edit_redcount_sq)).setText("0");
        screen.findViewById(R.id.btn_sendRed_sq).performClick();
        assertEquals("a leading zero is stripped, so 0 is no count", "请输入红包个数", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edit_redcount_sq)).setText("5");
        screen.findViewById(R.id.btn_sendRed_sq).performClick();
        // 5 is more than the room's 4 members.
        assertEquals("红包数量不能超过群成员人数", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edit_redcount_sq)).setText("3");
        screen.findViewById(R.id.btn_sendRed_sq).performClick();
        // 3 is within the 4 members but over the server cap of 2.
        assertEquals("红包数量超过上限", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edit_redcount_sq)).setText("2");
        screen.findViewById(R.id.btn_sendRed_sq).performClick();
        pay(0, "666666");
        await(screen::isFinishing);
        await(() -> lastChatText(room).equals("[红包]"));
        // Destroying the activity must unregister it from EventBus.
        opened.destroy();
        assertFalse(de.greenrobot.event.EventBus.getDefault().isRegistered(screen));
        JSONArray packet = peerPoll(server, peerLogin(server, "carol"));
        // rp2 is the second packet created on this test's server; the dialog's packet came first.
        assertEquals("rp2", packet.getJSONObject(packet.size() - 1).getString("objectId"));
    }

    @Test
    public void aimedAtOneMember() throws Exception {
        MucChatActivity room = roomChat();
        room.findViewById(R.id.red_packet_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        await(() -> dialog.findViewById(R.id.kl_btn) != null);
        dialog.findViewById(R.id.kl_btn).performClick();
        dialog.findViewById(R.id.room_member).performClick();
        Intent intent = shadowOf(room).getNextStartedActivity();
        assertEquals(OrientRedPacketActivity.class.getName(), intent.getComponent().getClassName());
        // Choosing anybody sets the target label to 任何人 and leaves the count field editable.
        Robolectric.buildActivity(OrientRedPacketActivity.class, intent).setup().get().findViewById(R.id.any_body).performClick();
        assertEquals("任何人", ((TextView) dialog.findViewById(R.id.toUser)).getText().toString());
        assertTrue(dialog.findViewById(R.id.edit_redcount_kl).isEnabled());
        Activity orient = Robolectric.buildActivity(OrientRedPacketActivity.class, intent).setup().get();
        RecyclerView list = orient.findViewById(R.id.recyclerView);
        // The list holds all four room members.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        long t = android.os.SystemClock.uptimeMillis();
        // A short upward drag followed by 500 virtual ms lets the scroll settle before the search
        // filters.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 100, 200, 0));
        shadowOf(orient.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        ((EditText) orient.findViewById(R.id.edt_search)).setText("nobody");
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        assertEquals(0, list.getAdapter().getItemCount());
        ((EditText) orient.findViewById(R.id.edt_search)).setText("ca");
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) orient.findViewById(R.id.edt_search)).setText("");
        // After clearing the search, 200 virtual ms pass and the list is laid out again, so both
        // positions have fresh holders.
        shadowOf(orient.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0 is the logged-in user, so it is refused with a toast and the screen stays open.
        assertEquals("不可给自己发送", ShadowToast.getTextOfLatestToast());
        assertFalse(orient.isFinishing());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(orient.isFinishing());
        EditText count = dialog.findViewById(R.id.edit_redcount_kl);
        // Picking row 1 fixes the count at 1, disables the field and shows Bob as the target.
        assertEquals("1", count.getText().toString());
        assertFalse(count.isEnabled());
        assertEquals("Bob", ((TextView) dialog.findViewById(R.id.toUser)).getText().toString());

        type(dialog, R.id.edit_money_kl, "5");
        dialog.findViewById(R.id.btn_sendRed_kl).performClick();
        pay(0, "666666");
        await(() -> !dialog.isShowing());
        // Reads the packet straight from the server over HTTP with alice's access token. It is the
        // first packet on this server, so its id is rp1.
        com.alibaba.fastjson.JSONObject packet = com.alibaba.fastjson.JSON.parseObject(new okhttp3.OkHttpClient().newCall(
                new okhttp3.Request.Builder().url(server.url() + "/redPacket/get?id=rp1&access_token="
                        + AppConfig.getInstance().getSelfStatus().accessToken).build()).execute().body().string()).getJSONObject("data");
        assertEquals(4, packet.getIntValue("type"));
        // allowUserIds holds only 10002, the member picked above.
        assertEquals("10002", packet.getString("allowUserIds"));
    }

    @Test
    public void blacklist() throws Exception {
        MucChatActivity room = roomChat();
        room.findViewById(R.id.red_black_list_btn).performClick();
        Intent intent = shadowOf(room).getNextStartedActivity();
        Activity black = Robolectric.buildActivity(AddRedBlackMemberActivity.class, intent).setup().get();
        RecyclerView list = black.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0 is the room owner, who cannot be blacklisted.
        assertEquals("群主不可加入黑名单", ShadowToast.getTextOfLatestToast());
        ((EditText) black.findViewById(R.id.edt_search)).setText("dan");
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TextView confirm = black.findViewById(R.id.tv_title_right);
        // The title counter tracks picks made while the list is filtered, and the filter is not
        // cleared by a pick.
        assertEquals("the searched row, Dan", "确认(1)", confirm.getText().toString());
        assertEquals("the search stays", 1, list.getAdapter().getItemCount());
        ((EditText) black.findViewById(R.id.edt_search)).setText("");
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("确认(2)", confirm.getText().toString());
        confirm.performClick();
        await(black::isFinishing);
        assertEquals("已加入红包黑名单", ShadowToast.getTextOfLatestToast());
        // The screen finishes with result code 1012, which is then handed to the room as an
        // activity result.
        assertEquals(1012, shadowOf(black).getResultCode());

        shadowOf(room).receiveResult(intent, 1012, null);
        // Each click records a new intent, which is popped right away; the loop repeats until the
        // room's blacklist holds the two picks.
        await(() -> {
            room.findViewById(R.id.red_black_list_btn).performClick();
            return com.alibaba.fastjson.JSON.parseArray(shadowOf(room).getNextStartedActivity().getStringExtra("black_list_members")).size() == 2;
        });
        room.findViewById(R.id.red_black_list_btn).performClick();
        Activity next = Robolectric.buildActivity(AddRedBlackMemberActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
        RecyclerView left = next.findViewById(R.id.recyclerView);
        // Of the four members, the two now blacklisted are left out, leaving 2 rows.
        await(() -> left.getAdapter() != null && left.getAdapter().getItemCount() == 2);
    }
}

/*
 * Drives the wallet screens end to end under Robolectric against an ImServer started for each
 * test: setUp logs alice in, opens the wallet from the main screen and keeps it in wallet. Every
 * test reaches its screen through open, which types an amount into the wallet and starts whatever
 * activity the chosen button asks for. Lists are read through row and texts, and dialogs and
 * toasts through Robolectric shadows. Every server round trip is waited for with await rather than
 * assumed. The balance checks share one starting point: withdrawing 50 leaves 150.00 and a bank
 * recharge of 30 gives 230.00, so both imply an opening balance of 200.00 in each test.
 */
package com.sk.weichat;

import static cn.jalsavel.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.AppConfig;
import com.sk.weichat.ui.me.redpacket.MyWalletActivity;
import com.sk.weichat.ui.me.redpacket.scan.ScanWithdrawUpdateActivity;

import java.util.Calendar;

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
public class WalletTest {

    /**
     * Started in setUp and stopped in tearDown; billByMonth also stops it and restarts it on the
     * same port, so tearDown still has a running server to stop.
     */
    private ImServer server;
    /**
     * The screen every test starts from: open types into it and clicks its buttons, and the
     * balance checks read its balance_tv after a child screen finishes.
     */
    private MyWalletActivity wallet;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        MainActivity main = AppTestSupport.login("alice", "123456").get();
        // my_monry opens the wallet; the intent is taken from the main screen's shadow and
        // replayed, so the wallet goes through its whole create, start and resume lifecycle.
        main.findViewById(R.id.my_monry).performClick();
        wallet = Robolectric.buildActivity(MyWalletActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Types amount into the wallet before the click because the opened screen works with that
     * amount, as tipFor's minimum and balance refusals show. The class is rebuilt from the started
     * intent's component name, so one helper serves every button. getNextStartedActivity consumes
     * the intent and gives null if the click started nothing, which then fails here with a
     * NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private Activity open(int button, String amount) throws Exception {
        ((EditText) wallet.findViewById(R.id.amount_edit)).setText(amount);
        wallet.findViewById(button).performClick();
        Intent intent = shadowOf(wallet).getNextStartedActivity();
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * In the bank and withdraw lists, position 0 is the add row and the accounts start at 1. The
     * holder is null until the RecyclerView has bound that position, so the helper waits for it
     * first.
     */
    private static View row(Activity bank, int position) throws Exception {
        RecyclerView list = bank.findViewById(R.id.recyclerView);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void recharge() throws Exception {
        Activity recharge = open(R.id.recharge_btn, "");
        EditText money = recharge.findViewById(R.id.select_money_tv);
        // With no amount entered, the WeChat button answers only with a toast.
        recharge.findViewById(R.id.recharge_wechat).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        // The first row's third cell of the preset table holds the 50.00 preset, so changing the
        // table's layout breaks this lookup.
        TextView fifty = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) recharge.findViewById(R.id.tableLayoutRechargeMoney)).getChildAt(0)).getChildAt(2);
        assertEquals("50.00元", fifty.getText().toString());
        fifty.performClick();
        assertEquals("50.00", money.getText().toString());
        // money_btn opens the server's pay page with the preset, sent as 50 rather than 50.00. The
        // intent arrives later than the click, hence the wait.
        recharge.findViewById(R.id.money_btn).performClick();
        await(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        Intent page = shadowOf(recharge).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.url() + "/pay/page?amount=50", page.getDataString());
        // Typing over the field drops the preset selection, so money_btn now refuses even though
        // the field holds 30.
        money.setText("30");
        recharge.findViewById(R.id.money_btn).performClick();
        assertEquals("a typed amount drops the preset", "请先选择充值金额", ShadowToast.getTextOfLatestToast());

        // The field keeps two decimals by cutting rather than rounding: 12.345 becomes 12.34, not
        // 12.35.
        money.setText("12.345");
        assertEquals("12.34", money.getText().toString());
        recharge.findViewById(R.id.recharge_alipay).performClick();
        // The QR dialog and its tv_info do not appear at once, so the test waits for both before
        // reading the amount and the QR path.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_info) != null);
        assertEquals("充值金额：￥12.34", dialogText(ShadowDialog.getLatestDialog(), R.id.tv_money));
        assertTrue(dialogText(ShadowDialog.getLatestDialog(), R.id.tv_info).endsWith("/pay/qr/alipay"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_close).performClick();
        // The bank transfer dialog must show the receiving card number, which is filled in later,
        // hence the wait on its text.
        recharge.findViewById(R.id.recharge_band).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_info) != null
                && dialogText(ShadowDialog.getLatestDialog(), R.id.tv_info).contains("6222020200009876"));
    }

    @Test
    public void bankCardsEditAndDelete() throws Exception {
        Activity bank = open(R.id.bank_card_btn, "");
        // Row 1 is the bank card: type_tv shows the bank, and bank_num_end shows only the last
        // four digits.
        assertEquals("招商银行", ((TextView) row(bank, 1).findViewById(R.id.type_tv)).getText().toString());
        assertEquals("1234", ((TextView) row(bank, 1).findViewById(R.id.bank_num_end)).getText().toString());
        assertEquals("alice@pay.example", ((TextView) row(bank, 2).findViewById(R.id.type_tv)).getText().toString());
        assertEquals(View.VISIBLE, row(bank, 0).findViewById(R.id.add_tv).getVisibility());

        // After tv_title_right, item_add on a row opens the edit screen, whose account extra
        // carries the full card number rather than only the 1234 shown.
        bank.findViewById(R.id.tv_title_right).performClick();
        row(bank, 1).findViewById(R.id.item_add).performClick();
        Intent update = shadowOf(bank).getNextStartedActivity();
        assertEquals(ScanWithdrawUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getStringExtra("account").contains("6225880200001234"));

        // Deleting takes two taps: the row's delete_card opens a popup window, and the popup's own
        // delete_card confirms. The list then shrinks to two rows, the add row and one card.
        row(bank, 2).findViewById(R.id.delete_card).performClick();
        shadowOf(bank.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_card).performClick();
        RecyclerView list = bank.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 2 && "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Each call opens a fresh withdraw screen with amount, taps the card, and reads the refusal
     * from the latest AlertDialog's message.
     */
    private void tipFor(String amount, String tip) throws Exception {
        Activity bank = open(R.id.withdraw_btn, amount);
        row(bank, 1).findViewById(R.id.item_add).performClick();
        assertEquals(tip, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void withdraw() throws Exception {
        // An empty amount, one below the 1 yuan minimum and one above the balance are each
        // refused, each on its own screen.
        tipFor("", "请输入提现金额");
        tipFor("0.5", "提现金额不能小于1元");
        tipFor("1000", "余额不足");

        Activity bank = open(R.id.withdraw_btn, "50");
        // Choosing the card with a valid amount asks for the payment password, and setting six
        // digits submits it with no further tap.
        row(bank, 1).findViewById(R.id.item_add).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_password)).setText("111111");
        await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong password 111111 only toasts and leaves the screen open, so the card is tapped
        // again for a new dialog.
        row(bank, 1).findViewById(R.id.item_add).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_password)).setText("666666");
        // The right password finishes the screen with result code 10086.
        await(bank::isFinishing);
        assertEquals(10086, shadowOf(bank).getResultCode());
        TextView balance = wallet.findViewById(R.id.balance_tv);
        // The test asks for a balance refresh itself: 200.00 less the 50 withdrawn gives 150.00.
        AppConfig.updateBalance();
        await(() -> balance.getText().toString().equals("余额：￥150.00"));
    }

    @Test
    public void bankRecharge() throws Exception {
        // 60000 is refused with a failure toast, and that screen stays open.
        Activity declined = open(R.id.bank_recharge_btn, "60000");
        row(declined, 1).findViewById(R.id.item_add).performClick();
        // The password dialog is not there yet when the tap returns, so the test waits for its
        // et_password before typing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_password) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_password)).setText("246810");
        await(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(declined.isFinishing());

        Activity bank = open(R.id.bank_recharge_btn, "30");
        row(bank, 1).findViewById(R.id.item_add).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_password) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_password)).setText("246810");
        await(bank::isFinishing);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // Success finishes the screen with result 1001, and the wallet label reaches 200.00 + 30 =
        // 230.00 without the updateBalance call that withdraw makes.
        assertEquals(1001, shadowOf(bank).getResultCode());
        TextView balance = wallet.findViewById(R.id.balance_tv);
        await(() -> balance.getText().toString().equals("余额：￥230.00"));
    }

    /**
     * Sends a drag at x 100 from y from to y to: down, two moves and up, 50 ms apart, all sharing
     * one down time. With from below to it pulls down and billByMonth gets a refresh; with from
     * above to it pulls up and loads the previous month.
     */
    private static void pull(View layout, float from, float to) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, to, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /**
     * Renders each row anew with no convertView. A row showing date_lin is a month header and
     * contributes tv_date, and any other row contributes textview_money. A '!' marks a row whose
     * audit_iv is visible, and every entry ends in '|', so a lone January 2026 header gives
     * 2026年1月|.
     */
    private static String texts(ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            int id = row.findViewById(R.id.date_lin).getVisibility() == View.VISIBLE ? R.id.tv_date : R.id.textview_money;
            all.append(((TextView) row.findViewById(id)).getText()).append(row.findViewById(R.id.audit_iv).getVisibility() == View.VISIBLE ? "!" : "").append('|');
        }
        return all.toString();
    }

    @Test
    public void billByMonth() throws Exception {
        // The labels are year, 年, month and 月, with one added because Calendar months count from
        // 0; last rolls the year back in January.
        Calendar now = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        String thisMonth = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月";
        String lastMonth = last.get(Calendar.YEAR) + "年" + (last.get(Calendar.MONTH) + 1) + "月";
        // The port is the text after the URL's last colon, so the restarted server answers at the
        // address the app already uses.
        int port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
        // With the server down the bill screen's first load fails. The sleep and the one-second
        // idle let that failure settle before the server returns, so only the pull below fills the
        // list.
        server.stop();
        Activity bill = open(R.id.bill_btn, "");
        ListView list = bill.findViewById(R.id.list_view);
        View refresh = bill.findViewById(R.id.refreshLayout);
        Thread.sleep(500);
        shadowOf(bill.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        server.start(port);
        pull(refresh, 200, 500);
        await(() -> list.getAdapter().getCount() == 3);
        // One month gives a header, a 20.00 expense and a 100.00 income, and the two are summed
        // into the header's summary line.
        assertEquals(thisMonth + "|-20.00|+100.00|", texts(list));
        assertEquals("支出￥20.00　收入￥100.00", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_money_deteils)).getText().toString());

        // Pulling up appends the previous month, whose two entries carry the audit mark, and 30.00
        // shows no sign. Pulling down again resets the list to the current month's three rows.
        pull(refresh, 500, 200);
        await(() -> list.getAdapter().getCount() == 6);
        assertEquals(thisMonth + "|-20.00|+100.00|" + lastMonth + "|30.00!|+50.00!|", texts(list));
        pull(refresh, 200, 500);
        await(() -> list.getAdapter().getCount() == 3);

        // Tapping the header opens the month picker. Its year and month NumberPickers are the
        // first two children of the second child of tv_finish's grandparent, which ties the test
        // to that layout.
        list.performItemClick(null, 0, 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        android.view.ViewGroup wheels = (android.view.ViewGroup) picker.findViewById(R.id.tv_finish).getParent().getParent();
        wheels = (android.view.ViewGroup) wheels.getChildAt(1);
        ((NumberPicker) wheels.getChildAt(0)).setValue(2026);
        ((NumberPicker) wheels.getChildAt(1)).setValue(1);
        picker.findViewById(R.id.tv_finish).performClick();
        // A month with no entries shows only its header, and pulling up from January 2026 crosses
        // into December 2025.
        await(() -> texts(list).equals("2026年1月|"));
        pull(refresh, 500, 200);
        await(() -> texts(list).equals("2026年1月|2025年12月|"));
    }
}

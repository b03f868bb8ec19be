/*
 * Checks screens reached from the settings area, plus three dialogs, without any server. Each test
 * builds an activity with Robolectric, clicks views, and reads back the intent Robolectric
 * recorded instead of starting it. The font size screen is driven by raw touch events and its
 * stored preference is read directly. The cancel-account countdown is stepped by advancing the
 * main looper's virtual clock. Dialog callbacks are collected in one list, so their order is
 * checked as well.
 */
package com.sk.weichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.fragment.ServiceNumberActivity;
import com.sk.weichat.pay.sk.SKPayActivity;
import com.sk.weichat.ui.DeletedAcountActivity;
import com.sk.weichat.ui.me.CancelAccountActivity;
import com.sk.weichat.ui.me.FontSizeActivity;
import com.sk.weichat.ui.me.HelpActivity;
import com.sk.weichat.ui.me.HelpDetailsActivity;
import com.sk.weichat.ui.me.SettingActivity;
import com.sk.weichat.util.PrefUtil;
import com.sk.weichat.view.ControlFontSize;
import com.sk.weichat.view.SelectURLDialog;
import com.sk.weichat.view.SelectionFrame;
import com.sk.weichat.view.ShareDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.jalsavel.kssdk.KSChatActivity;

@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

    /**
     * Pops the next recorded intent and returns its class name. Each call consumes one intent, so
     * calls must follow clicks one to one, and it throws if nothing was started.
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachHelpTitleOpensItsAnswer() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Twelve titles must yield twelve distinct, non-empty answers, so no two titles may share
        // an answer text.
        int[] ids = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9,
                R.id.tv10, R.id.tv11, R.id.tv12};
        Set<String> answers = new HashSet<>();
        for (int id : ids) {
            help.findViewById(id).performClick();
            Intent intent = shadowOf(help).getNextStartedActivity();
            assertEquals(((TextView) help.findViewById(id)).getText().toString(), intent.getStringExtra("title"));
            HelpDetailsActivity details = Robolectric.buildActivity(HelpDetailsActivity.class, intent).setup().get();
            assertEquals(intent.getStringExtra("title"), ((TextView) details.findViewById(R.id.title)).getText().toString());
            answers.add(((TextView) details.findViewById(R.id.content)).getText().toString());
        }
        assertEquals(12, answers.size());
        assertFalse(answers.contains(""));
    }

    private static void touch(ControlFontSize control, float x) {
        // Sends only an ACTION_UP at x, y 10; the control is expected to react to the lift alone,
        // with no preceding down.
        control.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void fontSizeIsStoredOnlyOnFinish() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.font_size_rl).performClick();
        Intent open = shadowOf(setting).getNextStartedActivity();
        assertEquals(FontSizeActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<FontSizeActivity> controller = Robolectric.buildActivity(FontSizeActivity.class, open).setup();
        FontSizeActivity font = controller.get();
        TextView sample = font.findViewById(R.id.tv1);
        float px = font.getResources().getDisplayMetrics().scaledDensity;
        // With nothing stored, the sample starts at 14sp.
        assertEquals(14, Math.round(sample.getTextSize() / px));
        ControlFontSize control = font.findViewById(R.id.control_font);
        // At width 580, the touches below map x to size in 100-pixel steps from x 40. For example,
        // 40 gives 13, 340 gives 16 and 540 gives 18, so 440 gives 17.
        control.layout(0, 0, 580, 80);
        touch(control, 540);
        assertEquals(18, Math.round(sample.getTextSize() / px));
        touch(control, 40);
        assertEquals(13, Math.round(sample.getTextSize() / px));
        touch(control, 40 + 100 * 3);
        assertEquals(16, Math.round(sample.getTextSize() / px));
        // Leaving by the back arrow stores nothing; getInt returns the default 1 passed in.
        font.findViewById(R.id.iv_title_left).performClick();
        assertEquals("Back keeps the stored size", 1, PrefUtil.getInt(font, "font_size", 1));

        FontSizeActivity again = Robolectric.buildActivity(FontSizeActivity.class).setup().get();
        again.findViewById(R.id.control_font).layout(0, 0, 580, 80);
        // x 440 is the fifth step, 17sp; confirming stores it as level 4, and a freshly built
        // screen shows 17sp again.
        touch(again.findViewById(R.id.control_font), 440);
        again.findViewById(R.id.tv_title_right).performClick();
        assertTrue(again.isFinishing());
        assertEquals(4, PrefUtil.getInt(again, "font_size", 1));
        TextView reopened = Robolectric.buildActivity(FontSizeActivity.class).setup().get().findViewById(R.id.tv2);
        assertEquals(17, Math.round(reopened.getTextSize() / px));
    }

    @Test
    public void cancelAccountCountsDownFifteenSeconds() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.cancel_account_rl).performClick();
        Intent open = shadowOf(setting).getNextStartedActivity();
        CancelAccountActivity cancel = Robolectric.buildActivity(CancelAccountActivity.class, open).setup().get();
        Button button = cancel.findViewById(R.id.btn_cancel_account);
        // The button starts disabled at 15 seconds. After 14 virtual seconds it reads 1S, and one
        // more second enables it without the count.
        assertEquals("申请注销(15S)", button.getText().toString());
        assertFalse(button.isEnabled());
        shadowOf(cancel.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals("申请注销(1S)", button.getText().toString());
        assertFalse(button.isEnabled());
        shadowOf(cancel.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("申请注销", button.getText().toString());
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals(DeletedAcountActivity.class.getName(), nextStarted(cancel));
    }

    @Test
    public void serviceNumberOpensChatAndPay() {
        ServiceNumberActivity service = Robolectric.buildActivity(ServiceNumberActivity.class).setup().get();
        assertEquals("服务号", ((TextView) service.findViewById(R.id.tv_title_center)).getText().toString());
        service.findViewById(R.id.kefu_lin).performClick();
        assertEquals(KSChatActivity.class.getName(), nextStarted(service));
        service.findViewById(R.id.zhifu_lin).performClick();
        assertEquals(SKPayActivity.class.getName(), nextStarted(service));
    }

    @Test
    public void dialogsReportTheChoice() {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each dialog appends exactly one entry, so the final list checks both which choice fired
        // and the order.
        final List<String> picked = new ArrayList<>();

        SelectionFrame frame = new SelectionFrame(activity);
        // With null as the third argument, the cancel button is asserted to read 取消.
        frame.setContent("注销", "确定要注销吗？", null, "注销", new SelectionFrame.SelectionFrameListener() {
            @Override
            public void onCancel() {
                picked.add("cancel");
            }

            @Override
            public void onConfirm() {
                picked.add("confirm");
            }
        });
        frame.show();
        assertEquals("确定要注销吗？", ((TextView) frame.findViewById(R.id.describe)).getText().toString());
        assertEquals("取消", ((TextView) frame.findViewById(R.id.cancel)).getText().toString());
        assertEquals("注销", ((TextView) frame.findViewById(R.id.confirm)).getText().toString());
        // Confirm must call onConfirm and dismiss the dialog.
        frame.findViewById(R.id.confirm).performClick();
        assertFalse(frame.isShowing());

        // picked::add is the choice callback, so the chosen URL string itself is recorded.
        SelectURLDialog urls = new SelectURLDialog(activity, Arrays.asList("http://a.example/1", "http://b.example/2"), picked::add);
        urls.show();
        ListView list = urls.findViewById(R.id.report_list);
        // ListView creates child views only after layout; otherwise getChildAt(1) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 720, 400);
        // Position 1 must report the second URL and close the dialog.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertFalse(urls.isShowing());

        ShareDialog share = new ShareDialog(activity, new ShareDialog.ShareListener() {
            @Override
            public void onFirstOption() {
                picked.add("first");
            }

            @Override
            public void onSecondOption() {
                picked.add("second");
            }

            @Override
            public void onThirdOption() {
                picked.add("third");
            }
        });
        share.show();
        // tv3 is the third option, so onThirdOption fires.
        share.findViewById(R.id.tv3).performClick();
        assertFalse(share.isShowing());
        assertEquals(Arrays.asList("confirm", "http://b.example/2", "third"), picked);
    }
}

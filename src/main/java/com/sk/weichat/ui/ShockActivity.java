/*
 * Shows a full-screen incoming "shock" alert built from a ChatMessage passed in the intent, with
 * sound, repeated vibration and a frame-by-frame ripple around the sender's avatar. The intent's
 * "type" extra chooses between a one-to-one shock (0) and a group shock (any other value), which
 * changes the texts and the chat screen opened on confirm. A CountDownTimer drives the vibration
 * and closes the screen after about 31 seconds. Cancel, confirm and onDestroy all go through
 * cancelTimerAndFinish, so the timer is stopped before the activity goes away.
 */
package com.sk.weichat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.core.AccountManager;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.ui.base.ActivityStack;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.message.MucChatActivity;
import com.sk.weichat.util.SoundPlayer;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.view.redDialog.FrameAnimation;

import java.util.Objects;

public class ShockActivity extends BaseActivity {
    private ImageView avatarView;
    private ImageView rippleView;
    private TextView nameView;
    private FrameAnimation rippleAnimator;
    private CountDownTimer timer;
    /**
     * Frame order for the ripple animation; startRippleAnimation hands this array to
     * FrameAnimation.
     */
    private int[] rippleImageIds = {R.mipmap.zhen1, R.mipmap.zhen2, R.mipmap.zhen3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_shock);
        // requireNonNull makes a missing action bar fail at once here instead of a later null
        // dereference.
        Objects.requireNonNull(getSupportActionBar()).hide();
        initViews();

        // Runs 31 seconds with a tick every second, so roughly 31 vibration pulses play before
        // onFinish closes the screen on its own.
        timer = new CountDownTimer(31 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With repeat -1 each tick gives one pulse, 100 ms pause then 400 ms vibration,
                // which fits inside the 1000 ms tick interval.
                long[] pattern = {100, 400};   // 停止 开启
                Vibrator vibrator = (Vibrator) MyApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(pattern, -1);
                }
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        timer.start();


        setSwipeBackEnabled(false);
        startRippleAnimation();
    }


    private void initViews() {

        // Both extras are required to build the screen: "chatMessage" supplies names, content and
        // ids, and "type" defaults to 0 (one-to-one) when absent.
        ChatMessage chatMessage = (ChatMessage) getIntent().getSerializableExtra("chatMessage");
        Log.d("shockType", chatMessage.getType() + "");

        int shockType = getIntent().getIntExtra("type", 0);

        avatarView = findViewById(R.id.call_avatar);
        rippleView = findViewById(R.id.ivTalkingRipple);
        TextView tvTip = findViewById(R.id.tv_tip);
        TextView tvContent = findViewById(R.id.tv_content);
        nameView = findViewById(R.id.call_name);

        nameView.setText(chatMessage.getFromUserName());
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);

        if (shockType == 0) { //单聊
            tvContent.setText((chatMessage.getContent()));
        } else {//群聊
            // In the group case the message's toUserId is looked up as a Friend entry of the
            // current user, and its nickname is shown as the group name.
            Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), chatMessage.getToUserId());
            tvContent.setText("“" + friend.getNickName() + "” 的群主");
        }


        tvTip.setText(shockType == 0 ? "正在震您上线" : "正在震所有群友上线");
        ((TextView) findViewById(R.id.join_up)).setText(shockType == 0 ? "进入" : "进群");
        findViewById(R.id.tv_config).setOnClickListener(v -> onConfigClick(shockType, chatMessage, v));

        AvatarLoader.getInstance().loadAvatar(chatMessage.getFromUserId(), avatarView, true);

        // The sound started here is stopped in onDestroy.
        SoundPlayer.getInstance().play(R.raw.shock);

    }

    private void onCancelClick(View view) {
        cancelTimerAndFinish();
    }

    private void onConfigClick(int shockType, ChatMessage chatMessage, View view) {
        // Each branch opens its chat screen only if one is not already on the activity stack;
        // otherwise a toast tells the user it is already open.
        if (shockType == 0) {  // 单聊
            // 判断该页面是否已打开
            if (!ActivityStack.getInstance().has(ChatActivity.class)) {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("friend", FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), chatMessage.getFromUserId()));
                intent.putExtra("type", 1);
                startActivity(intent);

                stopRippleAnimation();
            } else {
                ToastUtils.showToast(this, "已在当前页面");
            }
        } else {//群聊
            if (!ActivityStack.getInstance().has(MucChatActivity.class)) {
                Intent intent = new Intent(this, MucChatActivity.class);
                // Without a current account no chat is opened and the screen just closes.
                if (AccountManager.getInstance(this).getCurrentAccount() != null) {
                    Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), chatMessage.getToUserId());
                    intent.putExtra("userId", friend.getUserId());
                    intent.putExtra("nickName", friend.getNickName());
                    intent.putExtra("isGroupChat", true);
                    startActivity(intent);

                    stopRippleAnimation();
                } else {
                    finish();
                }
            } else {
                ToastUtils.showToast(this, "已在当前页面");
            }
        }

        // Reached on every path, so confirming always ends the shock screen, whether or not a chat
        // was started.
        cancelTimerAndFinish();
    }

    /**
     * Nulling the timer after cancel means a second call, such as the one from onDestroy, skips
     * straight to finish.
     */
    private void cancelTimerAndFinish() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        finish();
    }


    @Override
    protected void onDestroy() {
        SoundPlayer.getInstance().stop();
        super.onDestroy();
        // Runs after super.onDestroy so the timer is stopped even when the activity ends some
        // other way, not through the buttons or the timer's own finish.
        cancelTimerAndFinish();
        stopRippleAnimation();
    }

    private void startRippleAnimation() {
        // Three frames at 125 ms each give one ripple cycle every 375 ms.
        rippleAnimator = new FrameAnimation(rippleView, rippleImageIds, 125, true);
        rippleAnimator.setAnimationListener(new FrameAnimation.AnimationListener() {
            @Override
            public void onAnimationEnd() {
            }

            @Override
            public void onAnimationPause() {
                // When the animation pauses, the ripple view shows a fixed image instead of the
                // last frame.
                rippleView.setBackgroundResource(R.mipmap.icon_open_red_packet1);
            }

            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationRepeat() {
            }
        });

    }

    private void stopRippleAnimation() {
        if (rippleAnimator != null) {
            // Called from both confirm and onDestroy; the null check and reset make the second
            // call do nothing.
            rippleAnimator.release();
            rippleAnimator = null;
        }
    }

}

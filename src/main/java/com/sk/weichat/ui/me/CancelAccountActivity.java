/*
 * Shows the account-cancellation screen, where the request button counts down for 15 seconds. A
 * Handler posts message 0 to itself once per second; each tick lowers the shared countdown field
 * and rewrites the button label. When the count reaches zero, the button is enabled and its text
 * turns white. Tapping the button opens DeletedAcountActivity, and onDestroy drops any queued
 * tick.
 */
package com.sk.weichat.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.sk.weichat.R;
import com.sk.weichat.ui.DeletedAcountActivity;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * 注销账户
 */
public class CancelAccountActivity extends BaseActivity {
    private Button cancelButton;
    /**
     * Seconds left before the button is enabled; it is shared between the initial label set in
     * initViews and each Handler tick.
     */
    private int countdown = 15; // 设置倒计时时长为15秒
    /**
     * Each tick decrements before drawing. The label therefore reads 15 at first, then 14 one
     * second later, and so on. On the fifteenth tick countdown is 0, so the last branch runs and
     * posts no further message, which ends the loop.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                countdown--;
                if (countdown > 0) {
                    cancelButton.setText("申请注销(" + countdown + "S)");
                    countdownHandler.sendEmptyMessageDelayed(0, 1000); // 1秒后再次发送消息
                } else if (countdown == 0) {
                    cancelButton.setText("申请注销");
                    cancelButton.setEnabled(true); // 启用按钮
                    cancelButton.setTextColor(getResources().getColor(R.color.white));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_account);
        getSupportActionBar().hide();

        initViews();
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        cancelButton = findViewById(R.id.btn_cancel_account);

        // The label is set here because the first tick only arrives one second after the message
        // is posted.
        cancelButton.setText("申请注销(" + countdown + "S)"); // 设置按钮的初始文本

        // 启动倒计时
        countdownHandler.sendEmptyMessageDelayed(0, 1000); // 1秒后发送消息，开始倒计时


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, DeletedAcountActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending what=0 messages stops a late tick from touching cancelButton after the
        // activity is destroyed.
        countdownHandler.removeMessages(0); // 移除倒计时消息
    }
}

/*
 * Shows a service-number screen with its own title bar and two entries: one opens the
 * customer-service chat from KSChatEntry, the other opens SKPayActivity. onCreate sets the layout
 * and then sets up the title bar and both buttons; initEmpty does nothing.
 */
package com.sk.weichat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalsavel.kssdk.KSChatEntry;

import com.sk.weichat.R;
import com.sk.weichat.pay.sk.SKPayActivity;
import com.sk.weichat.ui.base.BaseActivity;

public class ServiceNumberActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_number);
        initTitleBar();
        initEmpty();
        bindButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTitleBar() {
        // The built-in action bar is hidden so only the layout's own title bar shows, and its left
        // icon closes the activity.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTitleCenterTv = findViewById(R.id.tv_title_center);
        mTitleCenterTv.setText(getString(R.string.service_number));
    }

    private void initEmpty() {
    }

    private void bindButtons() {
        // One Intent is created when the buttons are bound and reused by every pay tap; setClass
        // sets the same target again each time.
        Intent payIntent = new Intent();
        findViewById(R.id.kefu_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在线客服
                Intent chatIntent = new KSChatEntry(mContext).getIntent();
                startActivity(chatIntent);
            }
        });
        findViewById(R.id.zhifu_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //支付
                payIntent.setClass(ServiceNumberActivity.this, SKPayActivity.class);
                startActivity(payIntent);
            }
        });
    }

}

/*
 * General settings screen whose two rows only open other screens: the font-size row starts
 * FontSizeActivity and the cancel-account row starts CancelAccountActivity.
 */
package com.sk.weichat.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * 通用设置：字体大小、注销账户
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_setting);
        findViewById(R.id.font_size_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, FontSizeActivity.class));
            }
        });
        findViewById(R.id.cancel_account_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, CancelAccountActivity.class));
            }
        });
    }
}

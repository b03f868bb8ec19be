/*
 * Preview screen that passes the image_uri extra straight to AvatarLoader.loadAvatar as a user id,
 * drawing into image_view.
 */
package com.sk.weichat.ui.tool;

import android.os.Bundle;
import android.widget.ImageView;

import com.sk.weichat.R;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * 大图预览：image_uri为用户id时显示其头像
 */
public class SingleImagePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_image_preview);
        AvatarLoader.getInstance().loadAvatar(getIntent().getStringExtra("image_uri"), (ImageView) findViewById(R.id.image_view));
    }
}

/*
 * Focusable wrap-content popup inflated from popu_send_menu. Its five buttons (new comment,
 * picture, video, voice, file) all report to the single listener the caller passes, which must
 * tell them apart by view id.
 */
package com.sk.weichat.ui.circle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sk.weichat.R;

/**
 * 发布菜单：新评论、图文、视频、语音、文件
 */
public class SendMenuPopup extends PopupWindow {

    public SendMenuPopup(Activity context, View.OnClickListener listener) {
        super(View.inflate(context, R.layout.popu_send_menu, null), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        for (int id : new int[]{R.id.new_comment, R.id.btn_send_picture, R.id.btn_send_video, R.id.btn_send_voice, R.id.btn_send_file}) {
            view.findViewById(id).setOnClickListener(listener);
        }
    }
}

package com.sk.weichat.ui.message;

import android.os.Bundle;

import com.sk.weichat.bean.Friend;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * 单聊界面：extra "friend" 为聊天的好友
 */
public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Friend friend = (Friend) getIntent().getSerializableExtra("friend");
        setTitle(friend.getNickName());
    }
}

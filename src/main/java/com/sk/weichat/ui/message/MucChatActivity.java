/*
 * Group variant of ChatActivity that changes only readChat, taking the id and name from string
 * extras. isGroupChat defaults to true when absent.
 */
package com.sk.weichat.ui.message;

/**
 * 群聊界面：extra userId 为群jid，nickName 为群名，isGroupChat 为true
 */
public class MucChatActivity extends ChatActivity {

    @Override
    protected void readChat() {
        chatId = getIntent().getStringExtra("userId");
        chatName = getIntent().getStringExtra("nickName");
        isGroup = getIntent().getBooleanExtra("isGroupChat", true);
    }
}

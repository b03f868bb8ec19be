/*
 * Shows the friend and group list with a second "me" tab, and starts message polling for the
 * session. The list first shows friends already stored in FriendDao. loadFriends then fetches the
 * server list, saves it and reloads the adapter from the store. Tapping a row opens ChatActivity
 * for a friend or MucChatActivity for a room, and the two tabs only swap the visibility of their
 * containers. Polling starts in onCreate and stops in onDestroy.
 */
package com.sk.weichat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.fragment.FriendAdapter;
import com.sk.weichat.fragment.MeFragment;
import com.sk.weichat.fragment.ServiceNumberActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.socket.EMConnectionManager;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.message.MucChatActivity;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 主界面：好友(及群)列表和"我"两个标签；登录后开始收消息
 */
public class MainActivity extends BaseActivity {

    private FriendAdapter adapter;
    private View friendsView;
    private View meView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        friendsView = findViewById(R.id.friends_ll);
        meView = findViewById(R.id.me_container);
        RecyclerView friendList = findViewById(R.id.friend_list);
        friendList.setLayoutManager(new LinearLayoutManager(this));
        // Starting from the local store lets the list appear before the network call returns; the
        // same DAO query is run again after saving.
        adapter = new FriendAdapter(FriendDao.getInstance().getFriends(coreManager.getSelf().getUserId()));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> a, @NonNull View view, int position) {
                Friend friend = adapter.getItem(position);
                Intent intent = new Intent(mContext, ChatActivity.class).putExtra("friend", friend);
                // roomFlag 1 marks a group. That intent replaces the friend intent and passes
                // userId, nickName and isGroupChat instead of the Friend object.
                if (friend.getRoomFlag() == 1) {
                    intent = new Intent(mContext, MucChatActivity.class).putExtra("userId", friend.getUserId())
                            .putExtra("nickName", friend.getNickName()).putExtra("isGroupChat", true);
                }
                startActivity(intent);
            }
        });
        friendList.setAdapter(adapter);
        findViewById(R.id.service_number_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ServiceNumberActivity.class));
            }
        });
        findViewById(R.id.tab_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        findViewById(R.id.tab_me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        // Added only on first creation. After recreation the fragment manager restores the
        // existing MeFragment, and adding again would put a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.me_container, new MeFragment()).commit();
        }
        loadFriends();
        // start keeps the application context and ignores repeated calls while running.
        EMConnectionManager.getInstance().start(this);
    }

    @Override
    protected void onDestroy() {
        // Polling ends with this screen. stop only clears the flag, so a request already sent
        // still completes.
        EMConnectionManager.getInstance().stop();
        super.onDestroy();
    }

    /**
     * Both containers stay alive and keep their state; only their visibility changes.
     */
    private void showTab(boolean friends) {
        friendsView.setVisibility(friends ? View.VISIBLE : View.GONE);
        meView.setVisibility(friends ? View.GONE : View.VISIBLE);
    }

    private void loadFriends() {
        Map<String, String> params = new HashMap<>();
        // Sends the saved access token as a request parameter; the server decides whose friends to
        // return.
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().friendsUrl).params(params).build().execute(new ListCallback<Friend>(Friend.class) {
            @Override
            public void onResponse(ArrayResult<Friend> result) {
                if (Result.checkSuccess(mContext, result)) {
                    String selfId = coreManager.getSelf().getUserId();
                    // The fetched list is saved first and the adapter is then refilled from the
                    // store. The screen therefore shows what FriendDao returns for this user, not
                    // the raw response.
                    FriendDao.getInstance().saveFriends(selfId, result.getData());
                    adapter.setList(FriendDao.getInstance().getFriends(selfId));
                }
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }
}

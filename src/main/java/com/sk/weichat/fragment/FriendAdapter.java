/*
 * Binds a list of Friend records to rows of the friend_item layout through BaseQuickAdapter; for
 * each row, convert loads the avatar by user id into the round image and shows the nickname.
 */
package com.sk.weichat.fragment;

import android.util.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.view.CircleImageView;

import java.util.List;

public class FriendAdapter extends BaseQuickAdapter<Friend, BaseViewHolder> {


    public FriendAdapter(List<Friend> data) {
        super(R.layout.friend_item, data);
        // Writes the whole starting list as JSON to the debug log once, at construction.
        Log.d("好友列表",new Gson().toJson(data));
    }

    @Override
    protected void convert(BaseViewHolder helper, Friend item) {
        CircleImageView avatarImg = helper.getView(R.id.avatar_img);
        AvatarLoader.getInstance().loadAvatar(item.getUserId(),avatarImg);
        helper.setText(R.id.user_name_tv, item.getNickName());

    }
}

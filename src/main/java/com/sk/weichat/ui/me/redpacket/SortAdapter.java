/*
 * Adapter for room members grouped by the sort letter of their nickname. A row shows its letter
 * header only when that letter differs from the previous row's. Each row also shows the name and
 * avatar, plus a check mark for members whose isSector is true.
 */
package com.sk.weichat.ui.me.redpacket;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sk.weichat.R;
import com.sk.weichat.bean.message.MucRoomMember;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.util.PinyinUtils;

import java.util.List;

/**
 * 按字母分组的群成员：每组第一个显示字母，选中的显示勾选
 */
public class SortAdapter extends BaseQuickAdapter<MucRoomMember, BaseViewHolder> {

    public SortAdapter(int layoutResId, List<MucRoomMember> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MucRoomMember member) {
        int position = getItemPosition(member);
        String letter = PinyinUtils.getSortLetter(member.getNickName());
        // Compares against the previous item's letter, so the data must already be sorted by that
        // letter. For members A, A, B, headers show on rows 0 and 2 only.
        boolean first = position == 0 || !letter.equals(PinyinUtils.getSortLetter(getItem(position - 1).getNickName()));
        holder.setText(R.id.tv_letter, letter);
        holder.getView(R.id.tv_letter).setVisibility(first ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_name, member.getNickName());
        holder.getView(R.id.iv_check).setVisibility(member.isSector() ? View.VISIBLE : View.INVISIBLE);
        AvatarLoader.getInstance().loadAvatar(member.getUserId(), holder.getView(R.id.iv_avatar));
    }
}

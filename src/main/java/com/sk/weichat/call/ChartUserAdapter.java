/*
 * Adapter that keeps the call participants in a list keyed by mUserId, with at most one entry per
 * id, and binds each one's name and video surface into a row. Callers fetch an entry with getUser,
 * fill it, and put it back with updateUser. removeUser drops an entry. Both can defer
 * notifyDataSetChanged so several changes redraw once. Taps and long presses are passed to
 * listeners set from outside.
 */
package com.sk.weichat.call;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.R;
import com.sk.weichat.bean.ChartUserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话中各方的小画面：点一项切到大画面，长按看它的媒体信息
 */
public class ChartUserAdapter extends RecyclerView.Adapter<ChartUserAdapter.Holder> {

    /**
     * List order is display order. New participants are appended and replacements keep their slot.
     */
    private final List<ChartUserBean> users = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private UserActionListener userActionListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setUserActionListener(UserActionListener userActionListener) {
        this.userActionListener = userActionListener;
    }

    /**
     * Linear scan; returns -1 when absent. Every stored entry needs a non-null mUserId, since
     * equals is called on it.
     */
    private int indexOf(String userId) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).mUserId.equals(userId)) {
                return i;
            }
        }
        return -1;
    }

    /** 已有的这一方，没有则新建(尚未加入列表) */
    public ChartUserBean getUser(String userId) {
        int index = indexOf(userId);
        if (index >= 0) {
            return users.get(index);
        }
        // The new bean is not stored. It appears only after the caller passes it to updateUser.
        ChartUserBean user = new ChartUserBean();
        user.mUserId = userId;
        return user;
    }

    /** 加入或替换这一方 */
    public void updateUser(ChartUserBean user, boolean notify) {
        // Replacing in place keeps the row position, so the same participant never shows twice.
        int index = indexOf(user.mUserId);
        if (index >= 0) {
            users.set(index, user);
        } else {
            users.add(user);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void removeUser(String userId, boolean notify) {
        int index = indexOf(userId);
        // Unknown ids are ignored, and no redraw is requested then, even if notify is true.
        if (index >= 0) {
            users.remove(index);
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_content_userlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final ChartUserBean user = users.get(position);
        holder.name.setText(user.mUserName);
        // Recycled holders still hold the previous participant's surface, so it is cleared before
        // binding another.
        holder.surface.removeAllViews();
        // The camera surface wins over the screen surface when both exist.
        View surface = user.mCameraSurface != null ? user.mCameraSurface : user.mScreenSurface;
        // A View can have only one parent. A surface still attached elsewhere is skipped to avoid
        // addView throwing, and that row then shows no video.
        if (surface != null && surface.getParent() == null) {
            holder.surface.addView(surface);
        }
        // user is captured at bind time, while the position is read at click time. getItemId gives
        // RecyclerView.NO_ID, because this adapter sets no stable ids.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(user, v, holder.getAdapterPosition(), holder.getItemId());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (userActionListener != null) {
                // Long press always asks for the camera track of this participant.
                userActionListener.onUserAction(user.mUserId, AliRtcChatActivity.CAMERA_TRACK_CODE);
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final FrameLayout surface;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            surface = itemView.findViewById(R.id.chart_content_userlist_item_surface_container);
            name = itemView.findViewById(R.id.chart_user_name);
        }
    }

    public interface ItemClickListener {
        void onItemClick(ChartUserBean item, View view, int position, long id);
    }

    /**
     * Only onUserAction is called from this adapter; onUserToggle is left to other callers.
     */
    public interface UserActionListener {
        void onUserToggle(String userId, int playMode, boolean isFlip);

        void onUserAction(String userId, int playMode);
    }
}

/*
 * Shows the signed-in user's profile page, with the avatar, background, nickname and account text
 * read from coreManager.getSelf(), and rows that open the settings, wallet, collection, space,
 * help and customer-service screens. On the first load, initData draws the gradient header, finds
 * the views, registers a broadcast receiver and binds the listeners. After that, onResume, the
 * receiver and onActivityResult all call refreshUserInfo to reload the same data. The view fields
 * stay null until that first load, which is why refreshUserInfo checks each one. A publish button
 * opens a SendMenuPopup, and sendMenuClickListener handles that popup's buttons.
 */
package com.sk.weichat.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalsavel.kssdk.KSChatEntry;

import com.sk.weichat.R;
import com.sk.weichat.bean.event.MessageEventHongdian;
import com.sk.weichat.course.LocalCourseActivity;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.ui.circle.BusinessCircleActivity;
import com.sk.weichat.ui.circle.SendMenuPopup;
import com.sk.weichat.ui.circle.range.NewZanActivity;
import com.sk.weichat.ui.circle.range.SendAudioActivity;
import com.sk.weichat.ui.circle.range.SendFileActivity;
import com.sk.weichat.ui.circle.range.SendShuoshuoActivity;
import com.sk.weichat.ui.circle.range.SendVideoActivity;
import com.sk.weichat.ui.me.BasicInfoEditActivity;
import com.sk.weichat.ui.me.HelpActivity;
import com.sk.weichat.ui.me.MyCollection;
import com.sk.weichat.ui.me.PrivacySettingActivity;
import com.sk.weichat.ui.me.SettingActivity;
import com.sk.weichat.ui.me.SkinStore;
import com.sk.weichat.ui.me.redpacket.MyWalletActivity;
import com.sk.weichat.ui.tool.SingleImagePreviewActivity;
import com.sk.weichat.util.ClickUtils;
import com.sk.weichat.util.ThemeUtils;

import de.greenrobot.event.EventBus;

public class MeFragment extends EasyFragment implements View.OnClickListener {

    /**
     * A new popup is built on each tap of the publish button and kept here so the popup's click
     * handler can dismiss it before it navigates.
     */
    private SendMenuPopup sendMenu;  //发送说说控件
    private TextView userNameTv;
    private TextView userCodeTv;
    private ImageView headImg;

    private ImageView bgImage;
    /**
     * Reloads the header when the self-data action arrives. It is registered on the host activity
     * in initViews and unregistered in onDestroy, so it only receives between those two calls.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "androidx.multidexsync_self_data_notify")) {
                refreshUserInfo();
            }
        }
    };
    // 发送说说弹窗中各按钮的点击事件
    private View.OnClickListener sendMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is closed before the next screen starts so it does not stay over the
            // fragment.
            if (sendMenu != null) {
                sendMenu.dismiss();
            }
            // The file, picture, video and voice cases share this one Intent and differ only in
            // the target class.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.new_comment:
                    Intent zanIntent = new Intent(getActivity(), NewZanActivity.class);
                    // Opens the likes screen with OpenALL set, then posts MessageEventHongdian(0)
                    // to EventBus subscribers.
                    zanIntent.putExtra("OpenALL", true);
                    startActivity(zanIntent);
                    EventBus.getDefault().post(new MessageEventHongdian(0));
                    break;
                case R.id.btn_send_file:
                    intent.setClass(getActivity(), SendFileActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_send_picture:
                    intent.setClass(getActivity(), SendShuoshuoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_send_video:
                    intent.setClass(getActivity(), SendVideoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_send_voice:
                    intent.setClass(getActivity(), SendAudioActivity.class);
                    startActivity(intent);
                    break;
                default:
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initData(Bundle savedInstanceState, boolean firstLoad) {
        // initData can run again with firstLoad false. The guard stops the views from being looked
        // up again, the receiver from being registered twice and the listeners from being bound
        // again.
        if (firstLoad) {
            setupTitleBackground();
            initViews();
            bindClickListeners();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the profile each time the fragment becomes visible, so edits made on other
        // screens show on return. If the views are not set yet, the null checks in refreshUserInfo
        // make this do nothing.
        refreshUserInfo();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initViews; both use the host activity as the
        // context.
        getActivity().unregisterReceiver(receiver);
    }

    private void setupTitleBackground() {
        // The header background fades from top to bottom, from the theme's primary color to white.
        ThemeUtils.ThemeColors colors = ThemeUtils.getThemeColors(requireContext());
        findViewById(R.id.my_bg).setBackground(new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{colors.getPrimaryColor(), getResources().getColor(R.color.white)}));
    }

    private void initViews() {
        // The wallet row is hidden when the config disables the wallet. Its listener is still
        // bound later, but a view set to GONE cannot be tapped.
        if (!coreManager.getConfig().walletEnabled) {
            findViewById(R.id.my_monry).setVisibility(View.GONE);
        }
        headImg = findViewById(R.id.avatar_img);  //用户头像
        bgImage = findViewById(R.id.my_bg); //用户背景
        userNameTv = findViewById(R.id.nick_name_tv); //用户名
        userCodeTv = findViewById(R.id.phone_number_tv);  //用户id

        // The first load passes false as the last avatar flag, while refreshUserInfo passes true.
        // The background load passes false in both places.
        AvatarLoader.getInstance().loadAvatar(coreManager.getSelf().getUserId(), headImg, false);
        AvatarLoader.getInstance().loadBackground(coreManager.getSelf().getNickName(),coreManager.getSelf().getUserId(),bgImage,false,getContext());
        userNameTv.setText(coreManager.getSelf().getNickName());
        // The action added here must match the string checked in receiver.onReceive, or the
        // refresh never fires.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("androidx.multidexsync_self_data_notify");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    private void bindClickListeners() {
        // The avatar is handled by its own method rather than onClick, so it skips the fast-click
        // check.
        headImg.setOnClickListener(this::previewAvatar);//用户头像点击事件
        findViewById(R.id.info_rl).setOnClickListener(this);//个人信息
        findViewById(R.id.my_monry).setOnClickListener(this);//我的钱包
        findViewById(R.id.my_space_rl).setOnClickListener(this);//我的说说
        findViewById(R.id.my_collection_rl).setOnClickListener(this);//我的收藏
        findViewById(R.id.setting_rl).setOnClickListener(this);//通用设置
        findViewById(R.id.privacy_settting_rl).setOnClickListener(this);//隐私设置
        findViewById(R.id.scanning_rl).setOnClickListener(this);//帮助与反馈
        findViewById(R.id.kefu_rl).setOnClickListener(this);//客服
        // Each tap builds a fresh popup and anchors it below the tapped view; the previous popup
        // object is simply replaced in sendMenu.
        findViewById(R.id.send_menu_tv).setOnClickListener(v -> {
            sendMenu = new SendMenuPopup(getActivity(), sendMenuClickListener);
            sendMenu.showAsDropDown(v);
        });//发布
    }



    private void previewAvatar(View view) {
        Intent intent = new Intent(getActivity(), SingleImagePreviewActivity.class);
        // Passes the user id under the image_uri extra key.
        intent.putExtra("image_uri", coreManager.getSelf().getUserId());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Handling goes on only when ClickUtils.isFastClick returns true for this view; otherwise
        // the tap is dropped.
        if (!ClickUtils.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.scanning_rl:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            case R.id.setting_rl:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.privacy_settting_rl:
                startActivity(new Intent(getActivity(), PrivacySettingActivity.class));
                break;
            case R.id.local_course_rl:
                startActivity(new Intent(getActivity(), LocalCourseActivity.class));
                break;
            case R.id.skin_rl:
                startActivity(new Intent(getActivity(), SkinStore.class));
                break;
            case R.id.info_rl:
                // Request code 1 marks the profile editor so that onActivityResult refreshes the
                // header when it returns.
                startActivityForResult(new Intent(getActivity(), BasicInfoEditActivity.class), 1);
                break;
            case R.id.my_collection_rl:
                startActivity(new Intent(getActivity(), MyCollection.class));
                break;
            case R.id.my_space_rl:
                Intent intent = new Intent(getActivity(), BusinessCircleActivity.class);
                intent.putExtra("circle_type", 1);
                startActivity(intent);
                break;
            case R.id.my_monry:
                coreManager.getSelf().getnCountUserId();
                MyWalletActivity.start(requireContext());
                break;
            case R.id.kefu_rl:
                //在线客服
                Intent chatIntent = new KSChatEntry(getContext()).getIntent();
                startActivity(chatIntent);
                break;
            default:
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes when the request code is 1, or when any request came back with RESULT_OK.
        if (requestCode == 1 || resultCode == Activity.RESULT_OK) {
            refreshUserInfo();
        }
    }

    /**
     * Reads coreManager.getSelf() again on every call, so the header shows the latest stored
     * profile. It runs from onResume, the receiver and onActivityResult, which may come before
     * initViews has set the views.
     */
    private void refreshUserInfo() {
        // 刷新头像
        if (headImg != null) {
            // bgImage is assigned in the same step as headImg in initViews, so this one check
            // covers both loads.
            AvatarLoader.getInstance().loadAvatar(coreManager.getSelf().getUserId(), headImg, true);
            AvatarLoader.getInstance().loadBackground(coreManager.getSelf().getNickName() ,coreManager.getSelf().getUserId(),bgImage,false,getContext());
        }
        // 刷新昵称
        if (userNameTv != null) {
            userNameTv.setText(coreManager.getSelf().getNickName());
        }
        // 刷新飞迅号
        if (userCodeTv != null) {
            String account = coreManager.getSelf().getAccount();

            // If the account is null, string concatenation shows the text null after the prefix.
            userCodeTv.setText("飞迅号：" + account);
        }
    }
}

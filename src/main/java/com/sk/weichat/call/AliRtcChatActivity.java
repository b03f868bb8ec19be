/*
 * Runs a one-to-one audio or video call. It reads the peer and the call type from the launching
 * intent, checks three runtime permissions, builds the RTC engine, starts the local preview and
 * joins a channel whose id is the peer's user id. A three-second CountDownTimer keeps resending a
 * call-invite chat message, and the peer must answer each invite over EventBus or the call ends
 * once a retry limit is reached. Engine callbacks arrive off the UI thread and are moved onto it
 * with runOnUiThread, where they update ChartUserAdapter and currentUser, and the main container
 * shows the selected user's surface. Hang-up, the peer going offline and a remote close all post a
 * CallEndEvent with the elapsed seconds and then finish. The minimize button moves the task back
 * and shows a floating window whose tap relaunches this activity.
 */
package com.sk.weichat.call;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.interfaces.OnInvokeView;
import com.lzf.easyfloat.utils.DisplayUtils;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sk.weichat.AppErrorLogger;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.ChartUserBean;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.NetworkUtil;
import com.sk.weichat.util.SignUtils;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.view.TipDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.sdk.SophonSurfaceView;

public class AliRtcChatActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AliRtcChatActivity.class.getName();

    /**
     * Whole seconds from callStartTime to callEndTime. It is recomputed on each path that ends the
     * call, right before a CallEndEvent is posted.
     */
    private int callDuration;
    private long callStartTime;         //通话开始的时间
    private long callEndTime;           //通话结束的时间
    /**
     * Read from the "type" extra, or -1 when the extra is absent. The invite timer also accepts 5
     * and 6, and the switch_type button or a remote notice can change the value to 1 during the
     * call.
     */
    private int callType;               // 1 为音频  2 为视频
    private String toUserId;
    private String toUserName;
    /**
     * 0 while the microphone is published and 1 after the close_audio button has muted it. onClick
     * toggles it.
     */
    private int audioMuted;

    /**
     * appId and appKey are only used as the first two parts of the string that joinChannel digests
     * into the auth token.
     */
    private String appId = "YOUR_APP_ID";
    private String userId = "";
    private String appKey = "YOUR_APP_KEY";
    /**
     * Overwritten in onCreate with the toUserId extra. It is then both the channel id and the id
     * passed to the avatar loader.
     */
    private String conferenceId = "123";  //呼叫哪个就是哪个id
    /**
     * nonce, timestamp and token are regenerated on every joinChannel call and copied into
     * authInfo there.
     */
    private String nonce = "";
    private long timestamp = 0;
    private String token = "";
    private AliRtcEngine rtcEngine;
    private AliRtcAuthInfo authInfo;
    /**
     * Set to true on every invite sent. It is cleared only when a type-123 message from the peer
     * arrives in onCallingMessage, and the timer reads it to decide whether to count a retry.
     */
    private boolean callInvitePending;
    /**
     * Reset to 0 on each acknowledgement. It rises by exactly one per unanswered timer expiry, so
     * the == comparison with the limit in onFinish is always reached.
     */
    private int retryCount; // 呼叫消息重发的次数

    private FrameLayout localViewContainer;
    private RecyclerView userListView;
    private ChartUserAdapter userAdapter;
    private ImageView cancelButton;
    private ImageView switchCameraButton;
    private ImageView switchTypeButton;
    private RoundedImageView userHeadView;
    private TextView userNameView;
    private LinearLayout audioLayout;       //语音对话的布局
    private LinearLayout videoLayout;       //视频对话的布局
    private ImageView closeAudioButton;     //语音接听页面的麦克风
    private ImageView cancelAudioButton;    //语音接听的取消按钮
    private ImageView switchSpeakerButton;  //切换喇叭
    private TextView speakerText;           //是否有打开喇叭的tv
    private ImageView smallWindowButton;    //小窗口的按钮
    /**
     * List position of the user last moved into the main container. The local user is handed back
     * to the list only when this is 0.
     */
    private int chartPosition = 0;
    /**
     * Built in setupLocalView. Its view is the local preview surface, which switchToUser gives to
     * localUser when another user takes the main container.
     */
    private AliRtcEngine.AliVideoCanvas localCanvas;
    /**
     * Created in onJoinChannelResult, so it stays null until the engine reports the join.
     */
    private ChartUserBean localUser;
    /**
     * The user most recently updated by an engine callback or picked from the list. The floating
     * window and onNewIntent take its surface.
     */
    private ChartUserBean currentUser;

    private int minimizedFlag = 0;
    private Intent callIntent;
    /**
     * onBackPressed calls through to the base class only when this is true, and onErrorDismissed
     * is the only place that sets it.
     */
    private boolean exitAllowed = false;

    /**
     * One three-second timer with an empty onTick. Only onFinish matters. sendCallInvite starts
     * it, so every invite schedules the next check three seconds later.
     */
    CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {

            // The timer can still expire after finish() has been requested. Returning here stops a
            // resend from a closing screen.
            if (isFinishing()) {
                return;
            }
            // With no network, a dialog is shown whose confirm action finishes the activity. No
            // invite is sent, so the resend cycle stops here.
            if (!NetworkUtil.isNetworkAvailable(mContext)) {
                TipDialog tipDialog = new TipDialog(mContext);
                tipDialog.setConfirmAction(getString(R.string.check_network), this::finishActivity);
                tipDialog.show();
                return;
            }
            // Any other call type, including -1, never resends, so the timer cycle ends after this
            // expiry.
            if (callType == 1 || callType == 2 || callType == 5
                    || callType == 6) {
                if (callInvitePending) {
                    // Types 5 and 6 give up after 4 retries and types 1 and 2 after 10. For type 1
                    // the first invite goes out at 0 s and each expiry adds a retry and a resend.
                    // The eleventh expiry, at about 33 s, finds retryCount == 10 and ends the
                    // call. For types 5 and 6 this happens at the fifth expiry, at about 15 s.
                    int CALLING_OPPOSITE_NOT_ANSWER_COUNT;
                    if (callType == 5 || callType == 6) {
                        CALLING_OPPOSITE_NOT_ANSWER_COUNT = 4;
                    } else {
                        CALLING_OPPOSITE_NOT_ANSWER_COUNT = 10;
                    }
                    if (retryCount == CALLING_OPPOSITE_NOT_ANSWER_COUNT) {
                        Log.e(TAG, "true-->" + TimeUtils.now());
                        if (!isDestroyed()) {
                            callEndTime = System.currentTimeMillis();
                            // The elapsed milliseconds are cast to int and then divided, so the
                            // fraction is dropped. For example, 33400 ms gives 33.
                            callDuration = (int) (callEndTime - callStartTime) / 1000;
                            // Type 1 posts code 104 and type 2 posts code 114. Types 5 and 6 post
                            // nothing and only show the toast and finish.
                            if (callType == 1) {
                                EventBus.getDefault().post(new CallEndEvent(104, toUserId, getString(R.string.sip_canceled) + getString(R.string.voice_chat), callDuration));
                            } else if (callType == 2) {
                                EventBus.getDefault().post(new CallEndEvent(114, toUserId, getString(R.string.sip_canceled) + getString(R.string.voice_chat), callDuration));
                            }
                            Toast.makeText(mContext, getString(R.string.tip_opposite_offline_auto__end_call), Toast.LENGTH_SHORT).show();
                            AliRtcChatActivity.this.finish();
                        }
                    } else {
                        // Each unanswered expiry counts one retry and sends a new invite, which
                        // restarts the timer.
                        retryCount++;
                        Log.e(TAG, "true-->" + retryCount + "，" + TimeUtils.now());
                        sendCallInvite();
                    }
                } else {
                    // The peer answered the last invite, so a new one is sent without counting. It
                    // sets callInvitePending again, so the peer has to answer every invite for the
                    // call to continue.
                    Log.e(TAG, "false-->" + TimeUtils.now());
                    sendCallInvite();
                }
            }
        }

        // Target of the method reference handed to the no-network TipDialog.
        private void finishActivity() {
            AliRtcChatActivity.this.finish();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        // Reached when the floating window's tap brings this activity back. Both floats are
        // dismissed by the tags they were shown with, and currentUser is handed back to the list
        // so its surface, which the video float took, is bound again.
        super.onNewIntent(intent);
        minimized = false;
        EasyFloat.dismiss(mContext, "testFloat");
        EasyFloat.dismiss(mContext, "testFloat2");
        userAdapter.updateUser(currentUser, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raised for the whole life of the screen and lowered in onDestroy and on explicit
        // hang-up.
        CallState.active = true;
        setContentView(R.layout.alirtc_activity_chat);
        // Lets the call screen light up and show over the lock screen, and keeps the screen on
        // while the call runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        callStartTime = System.currentTimeMillis();
        Intent intent = getIntent();
        toUserName = intent.getStringExtra("toUserName");
        // The channel id is the same toUserId extra that names the peer.
        conferenceId = intent.getStringExtra("toUserId");
        // With -1, initViews leaves the video layout in place and initEngine takes its video
        // branch, because only 1 selects audio.
        callType = intent.getIntExtra("type", -1);
        userId = coreManager.getSelf().getUserId();

        toUserId = intent.getStringExtra("toUserId");

        // Views must exist before initEngine, since setupLocalView adds the preview surface to
        // localViewContainer.
        initViews();

        // The && short-circuits at the first missing permission, and checkPermissions then
        // requests all three together. The engine is then started from onRequestPermissionsResult
        // instead of here.
        if (checkPermissions(PERMISSIONS[0], PERMISSION_REQUEST_CODE)
                && checkPermissions(PERMISSIONS[1], PERMISSION_REQUEST_CODE)
                && checkPermissions(PERMISSIONS[2], PERMISSION_REQUEST_CODE)) {
            initEngine(callType);
        }
        // The three @Subscribe methods below only receive events after this call. onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        setFeatureEnabled(false);
    }

    @Override
    public void onResumed() {
        super.onResumed();
        sendCallInvite();
    }

    /**
     * Builds a type-123 chat message from the signed-in user to the peer. The packet id is a UUID
     * with its hyphens removed, 32 hex characters, so each resend is a separate packet.
     */
    public void sendCallInvite() {
        callInvitePending = true;
        ChatMessage singleMessage = new ChatMessage();
        singleMessage.setType(123);
        singleMessage.setFromUserId(coreManager.getSelf().getUserId());
        singleMessage.setFromUserName(coreManager.getSelf().getNickName());
        singleMessage.setToUserId(toUserId);
        singleMessage.setTimeSend(TimeUtils.now());
        singleMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));

        coreManager.sendMessage(toUserId, singleMessage);
        countDownTimer.start();
    }

    /**
     * Checks a single permission but, when it is missing, requests the whole PERMISSIONS array
     * with the given request code.
     */
    private boolean checkPermissions(String permission, int requestCode) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The engine is started only when exactly three results come back and all are granted.
            // A cancelled dialog returns an empty array and takes the else branch, which finishes
            // the activity.
            if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                initEngine(callType);
            } else {
                showToast("Need permissions android.permission.RECORD_AUDIO/android.permission.CAMERA/" +
                        "android.permission.WRITE_EXTERNAL_STORAGE");
                CallState.active = true;
                AliRtcChatActivity.this.finish();
            }
        }
    }

    /**
     * Posts to the UI thread so that engine callbacks running on other threads can show toasts.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {
        localViewContainer = findViewById(R.id.sf_local_view);
        userAdapter = new ChartUserAdapter();

        userListView = findViewById(R.id.chart_content_userlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        userListView.setLayoutManager(layoutManager);

        userListView.addItemDecoration(new BaseRecyclerViewAdapter.DividerGridItemDecoration(getResources().
                getDrawable(R.drawable.chart_content_userlist_item_divider)));

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Change animations are turned off, so the frequent updateUser calls rebind items in
        // place.
        itemAnimator.setSupportsChangeAnimations(false);
        userListView.setItemAnimator(itemAnimator);

        userListView.setAdapter(userAdapter);
        userAdapter.setUserActionListener(chartUserItemListener);

        //挂断的按钮
        cancelButton = findViewById(R.id.cancel);
        //切换相机的按钮
        switchCameraButton = findViewById(R.id.switch_camera);
        //切换为语音通话
        switchTypeButton = findViewById(R.id.switch_type);

        userHeadView = findViewById(R.id.user_head);
        userNameView = findViewById(R.id.user_name);
        audioLayout = findViewById(R.id.audio_lin);
        videoLayout = findViewById(R.id.video_lin);

        //麦克风
        closeAudioButton = findViewById(R.id.close_audio);
        //取消
        cancelAudioButton = findViewById(R.id.cancel_audio);
        //是否打开喇叭
        switchSpeakerButton = findViewById(R.id.switch_speaker);
        speakerText = findViewById(R.id.speaker_tv);
        //对方用户的名称
        userNameView.setText(toUserName);
        smallWindowButton = findViewById(R.id.small_activity);

        // conferenceId holds the peer's id at this point, so this loads the peer's avatar.
        AvatarLoader.getInstance().loadAvatar(conferenceId, userHeadView);

        // For audio calls, the video container and controls are hidden and the name, avatar and
        // audio controls are shown. Other types keep the layout's default visibility.
        if (callType == 1) {
            localViewContainer.setVisibility(View.GONE);
            userNameView.setVisibility(View.VISIBLE);
            userHeadView.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.VISIBLE);


        }

        cancelButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        switchTypeButton.setOnClickListener(this);
        switchSpeakerButton.setOnClickListener(this);
        closeAudioButton.setOnClickListener(this);
        cancelAudioButton.setOnClickListener(this);
        smallWindowButton.setOnClickListener(this);

        AliRtcChatActivity.this.getSupportActionBar().hide();

        // Tapping a list item moves that user into the main container.
        userAdapter.setItemClickListener(new ChartUserAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ChartUserBean item, View view, int position, long id) {
                switchToUser(item, position);
            }
        });
    }

    /**
     * The container's tag holds the user currently shown large, and it must be non-null, which
     * onJoinChannelResult ensures. When the tapped user differs from that user, the tapped user's
     * surface moves into the container. The local preview is handed back to the list when the
     * local user was last selected at position 0, and the previously selected user is also handed
     * back.
     */
    private void switchToUser(ChartUserBean newUser, int position) {
        if (newUser == null) {
            return;
        }

        ChartUserBean svContainerUser = (ChartUserBean) localViewContainer.getTag();
        ChartUserBean preListItemUser = currentUser;
        if (!(svContainerUser.mUserId).equals(newUser.mUserId)) {
            showUserSurface(newUser);
            if (null != localUser && !newUser.mUserId.equals(localUser.mUserId)) {
                // Handing the preview surface to localUser lets the adapter show the local camera
                // as a list item again.
                localUser.mCameraSurface = localCanvas.view;
                if (chartPosition == 0) {
                    userAdapter.updateUser(localUser, true);
                }
            }
            if (null != preListItemUser && !newUser.mUserId.equals(preListItemUser.mUserId)) {
                userAdapter.updateUser(preListItemUser, true);
            }
        }
        // The tag, currentUser and position are updated even when the same user is tapped again.
        localViewContainer.setTag(newUser);
        currentUser = newUser;
        chartPosition = position;
    }

    /**
     * A screen-share surface takes priority over the camera surface. A view can have only one
     * parent, so its FrameLayout parent is emptied before the view is added here. Both z-order
     * flags are set to false because ensureCanvas creates surfaces with both set to true.
     */
    private void showUserSurface(ChartUserBean user) {
        if (user.mScreenSurface != null) {
            ViewParent screenParent = user.mScreenSurface.getParent();
            if (screenParent != null && screenParent instanceof FrameLayout) {
                ((FrameLayout) screenParent).removeAllViews();
            }
            //设置相机view 不在顶层
            user.mScreenSurface.setZOrderOnTop(false);
            localViewContainer.removeAllViews();
            localViewContainer.addView(user.mScreenSurface);
            user.mScreenSurface.setZOrderMediaOverlay(false);
        } else if (user.mCameraSurface != null) {
            ViewParent cameraParent = user.mCameraSurface.getParent();
            if (cameraParent != null && cameraParent instanceof FrameLayout) {
                ((FrameLayout) cameraParent).removeAllViews();
            }
            //设置相机view 不在顶层
            user.mCameraSurface.setZOrderOnTop(false);
            localViewContainer.removeAllViews();
            localViewContainer.addView(user.mCameraSurface);
            user.mCameraSurface.setZOrderMediaOverlay(false);
        }

        // A user with no surface leaves the container empty instead of showing the previous user's
        // video.
        if (user.mScreenSurface == null && user.mCameraSurface == null) {
            localViewContainer.removeAllViews();
        }
    }

    /**
     * @brief 设置显示模式、启动预览
     */
    private void initEngine(int type) {
        AliRtcEngine.setH5CompatibleMode(0);

        // For an audio call the engine is built only once, with basic-quality and default-scene
        // modes, in audio-only mode with the earpiece. A video call always fetches the default
        // instance, disables audio-only mode and uses the speaker.
        if (type == 1) {
            if (rtcEngine == null) {
                JSONObject engineMode = new JSONObject();
                try {
                    engineMode.put("user_specified_engine_mode","ENGINE_BASIC_QUALITY_MODE");
                    engineMode.put("user_specified_scene_mode", "SCENE_DEFAULT_MODE");

                    rtcEngine = AliRtcEngine.getInstance(getApplicationContext(),engineMode.toString());
                    rtcEngine.setAudioOnlyMode(true);
                    rtcEngine.enableSpeakerphone(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            rtcEngine = AliRtcEngine.getInstance(getApplicationContext());
            rtcEngine.setAudioOnlyMode(false);
            rtcEngine.enableSpeakerphone(true);
        }

        // Both listeners are attached before joinChannel, so the join result and remote-user
        // notices reach this activity.
        rtcEngine.setRtcEngineEventListener(engineEventListener);
        rtcEngine.setRtcEngineNotify(engineNotify);
        // The local canvas is bound before startPreview, so the preview renders into the surface
        // now placed in the container.
        setupLocalView();

        startPreview();
        joinChannel();
    }

    private void startPreview(){
        if (rtcEngine == null) {
            return;
        }

        try {
            // Any exception from the engine here is only printed, and the join still proceeds.
            rtcEngine.startPreview();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static final int PERMISSION_REQUEST_CODE = 2;
    /**
     * The order matters, because onRequestPermissionsResult checks grantResults indexes 0 to 2
     * against this array.
     */
    private static final String[] PERMISSIONS = {
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    //设置本地视频流预览
    private void setupLocalView(){
        // Creates a new translucent SophonSurfaceView each call, replaces whatever the container
        // showed, and binds it as the camera preview only when an engine exists.
        SophonSurfaceView surfaceView = new SophonSurfaceView(mContext);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        localCanvas = new AliRtcEngine.AliVideoCanvas();
        localCanvas.view = surfaceView;
        localCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        localViewContainer.removeAllViews();
        localViewContainer.addView(surfaceView);

        //设置本地预览视频
        if (rtcEngine != null) {
            rtcEngine.setLocalViewConfig(localCanvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        }
    }

    //加入房间
    private void joinChannel() {
        // The token digests the very nonce and timestamp later set on authInfo, so both are
        // generated once here and reused. The concatenation order is appId, appKey, conferenceId,
        // userId, nonce, timestamp.
        if (rtcEngine == null) {
            return;
        }
        authInfo = new AliRtcAuthInfo();

        //设置appid
        authInfo.setAppid(appId);

        //生成随机的nonce
        nonce = "AK-" + randomString(32);

        //创建当前时间戳，单位为毫秒。
        timestamp = System.currentTimeMillis();

        //生成鉴权token
        token = SignUtils.digest(appId + appKey + conferenceId + userId + nonce + String.valueOf(timestamp));

        //填充鉴权材料
        authInfo.setNonce(nonce);
        authInfo.setGslb(new String[]{"https://rgslb.rtc.aliyuncs.com"});
        authInfo.setTimestamp(timestamp);
        authInfo.setToken(token);
        authInfo.setConferenceId(conferenceId);
        authInfo.setUserId(userId);

        //设置自动发布和订阅，true为自动，false为手动。
        rtcEngine.setAutoPublishSubscribe(true, true);

        //加入频道。
        rtcEngine.joinChannel(authInfo, coreManager.getSelf().getNickName());
    }

    //远端用户上线
    private void onRemoteUserOnline(final String userId) {
        // Engine notices run off the UI thread. Both toChartUser calls return the adapter's entry
        // for the same uid, so the list and currentUser refer to the same data.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rtcEngine == null) {
                    return;
                }
                AliRtcRemoteUserInfo remoteUserInfo = rtcEngine.getUserInfo(userId);
                if (remoteUserInfo != null) {
                    userAdapter.updateUser(toChartUser(remoteUserInfo), true);
                    currentUser = toChartUser(remoteUserInfo);
                }
            }
        });
    }

    //远端用户下线
    private void onRemoteUserOffline(final String userId) {
        // Any remote user going offline ends the call. Audio calls post code 104 and all others
        // post 114. For example, a call ended 125900 ms after start reports 125 seconds.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userAdapter.removeUser(userId, true);
                CallState.active = true;
                if (callType == 1) {
                    callEndTime = System.currentTimeMillis();
                    callDuration = (int) (callEndTime - callStartTime) / 1000;
                    EventBus.getDefault().post(new CallEndEvent(104, toUserId, getString(R.string.sip_canceled) + getString(R.string.voice_chat), callDuration));
                } else {
                    callEndTime = System.currentTimeMillis();
                    callDuration = (int) (callEndTime - callStartTime) / 1000;
                    EventBus.getDefault().post(new CallEndEvent(114, toUserId, getString(R.string.sip_canceled) + getString(R.string.voice_chat), callDuration));
                }
                finish();
            }
        });
    }

    //远端用户音视频流时间，这里我们一视同仁，只是将相应的画布显示或隐藏
    private void updateRemoteDisplay(final String userId, final AliRtcEngine.AliRtcAudioTrack audioTrack,
                                     final AliRtcEngine.AliRtcVideoTrack videoTrack) {
        // The video-track value decides which canvases are bound. For No, both stay null, so the
        // user's surfaces are cleared. For Camera, an existing camera canvas is reused or a new
        // one is made and the screen surface is cleared. Both gets both. Any other value returns
        // without touching the list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rtcEngine == null) {
                    return;
                }
                AliRtcRemoteUserInfo remoteUserInfo = rtcEngine.getUserInfo(userId);
                if (remoteUserInfo == null) {
                    Log.e(TAG, "updateRemoteDisplay remoteUserInfo = null, uid = " + userId);
                    return;
                }

                AliRtcEngine.AliVideoCanvas canvas = remoteUserInfo.getCameraCanvas();
                AliRtcEngine.AliVideoCanvas screenCanvas = remoteUserInfo.getScreenCanvas();
                AliRtcEngine.AliVideoCanvas newCanvas = null;
                AliRtcEngine.AliVideoCanvas newScreenCanvas = null;

                if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo) {
                    Log.d("音视频测试", "123");
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                    Log.d("音视频测试", "456");
                    newCanvas = ensureCanvas(canvas);
                    rtcEngine.setRemoteViewConfig(newCanvas, userId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                    Log.d("音视频测试", "789");
                    newScreenCanvas = ensureCanvas(screenCanvas);
                    rtcEngine.setRemoteViewConfig(newScreenCanvas, userId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth) {
                    Log.d("音视频测试", "741");
                    newCanvas = ensureCanvas(canvas);
                    rtcEngine.setRemoteViewConfig(newCanvas, userId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);

                    newScreenCanvas = ensureCanvas(screenCanvas);
                    rtcEngine.setRemoteViewConfig(newScreenCanvas, userId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else {
                    return;
                }

                ChartUserBean user = toChartUserWithCanvases(remoteUserInfo, newCanvas, newScreenCanvas);
                currentUser = user;
                userAdapter.updateUser(user, true);
            }
        });
    }

    //将AliRtcRemoteUserInfo内容转化为ChartUserBean内容
    private ChartUserBean toChartUser(AliRtcRemoteUserInfo remoteUserInfo) {
        // Uses the adapter's entry for uid and overwrites its id, name and flip flags. Its
        // surfaces are left unchanged.
        ChartUserBean user;
        String uid = remoteUserInfo.getUserID();
        user = userAdapter.getUser(uid);

        user.mUserId = uid;
        user.mUserName = remoteUserInfo.getDisplayName();
        user.mIsCameraFlip = false;
        user.mIsScreenFlip = false;
        return user;
    }

    /**
     * A canvas that already has a view is returned unchanged, so a reconfigured user keeps the
     * same surface. New surfaces are created on top and as media overlays so they draw above other
     * surfaces in the list.
     */
    private AliRtcEngine.AliVideoCanvas ensureCanvas(AliRtcEngine.AliVideoCanvas canvas){
        if (canvas == null || canvas.view == null) {
            canvas = new AliRtcEngine.AliVideoCanvas();
            SophonSurfaceView surfaceView = new SophonSurfaceView(this);
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);

            canvas.view = surfaceView;
            canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        }
        return canvas;
    }

    //将AlirtcRemoteUserinfo内容转化为ChartUserBean内容
    private ChartUserBean toChartUserWithCanvases(AliRtcRemoteUserInfo remoteUserInfo, AliRtcEngine.AliVideoCanvas cameraCanvas, AliRtcEngine.AliVideoCanvas screenCanvas){
        ChartUserBean user;
        String uid = remoteUserInfo.getUserID();
        user = userAdapter.getUser(uid);
        user.mUserId = remoteUserInfo.getUserID();
        user.mUserName = remoteUserInfo.getDisplayName();
        user.mCameraSurface = (cameraCanvas != null ? cameraCanvas.view : null);
        user.mIsCameraFlip = (cameraCanvas != null && cameraCanvas.mirrorMode == AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled);
        user.mScreenSurface = (screenCanvas != null ? screenCanvas.view : null);
        user.mIsScreenFlip = ((screenCanvas != null) && (screenCanvas.mirrorMode == AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled));
        return user;
    }

    /**
     * Used by the list items. A toggle sets the mirror mode of the remote camera or screen canvas
     * and reapplies it. It does nothing when the engine has no info or no canvas for that user.
     */
    private ChartUserAdapter.UserActionListener chartUserItemListener = new ChartUserAdapter.UserActionListener() {
        @Override
        public void onUserToggle(String userId, int playMode, boolean isFlip) {
            AliRtcRemoteUserInfo remoteUserInfo = rtcEngine.getUserInfo(userId) ;
            switch (playMode) {
                case CAMERA_TRACK_CODE:
                    if (remoteUserInfo != null) {
                        AliRtcEngine.AliVideoCanvas canvas = remoteUserInfo.getCameraCanvas();
                        if (canvas != null) {
                            canvas.mirrorMode = isFlip? AliRtcEngine.
                                    AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled:AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
                            rtcEngine.setRemoteViewConfig(canvas,  userId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                        }
                    }
                    break;
                case SCREEN_TRACK_CODE:
                    if (remoteUserInfo != null) {
                        AliRtcEngine.AliVideoCanvas canvas = remoteUserInfo.getScreenCanvas();
                        if (canvas != null) {
                            canvas.mirrorMode = isFlip? AliRtcEngine.
                                    AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled:AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
                            rtcEngine.setRemoteViewConfig(canvas, userId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                        }
                    }
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onUserAction(String userId, int playMode) {
            AliRtcEngine.AliRtcVideoTrack videoTrack = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo;
            switch (playMode) {
                case CAMERA_TRACK_CODE:
                    videoTrack = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;
                    break;
                case SCREEN_TRACK_CODE:
                    videoTrack = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen;
                    break;
                default:
                    break;
            }
            if (rtcEngine != null) {
                String msg = rtcEngine.getMediaInfoWithUserId(userId, videoTrack, STATS_KEYS);
                Toast.makeText(AliRtcChatActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The statistic names requested from getMediaInfoWithUserId.
     */
    public static final String[] STATS_KEYS = new String[]{"Width", "Height", "FPS", "LossRate"};
    /**
     * Play-mode codes that the list items send to UserActionListener.
     */
    public static final int CAMERA_TRACK_CODE = 1001;
    public static final int SCREEN_TRACK_CODE = 1002;

    private AliRtcEngineEventListener engineEventListener = new AliRtcEngineEventListener() {
        //加入房间结果通知
        @Override
        public void onJoinChannelResult(int result) {
            // localUser is built whether or not the join succeeded, and it tags the container as
            // the user shown large, which switchToUser later reads.
            localUser = new ChartUserBean();
            localUser.mUserId = authInfo.mUserId;
            localUser.mIsLocal = true;
            localUser.mUserName = "自己";
            localViewContainer.setTag(localUser);

            runOnUiThread(() -> showJoinResult(result));
        }

        //订阅结果通知
        @Override
        public void onSubscribeResult(String uid, int result,
                                      AliRtcEngine.AliRtcVideoTrack track,
                                      AliRtcEngine.AliRtcAudioTrack audioTrack) {
            // Only a successful subscription updates the display. Failures are ignored.
            if (result == 0) {
                updateRemoteDisplay(uid, audioTrack, track);
            }
        }

        //取消订阅结果通知
        @Override
        public void onUnsubscribeResult(int result, String uid) {
            // An unsubscribe is handled like a track with no video, which clears that user's
            // surfaces.
            updateRemoteDisplay(uid, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        @Override
        public void onOccurError(int error) {
            onEngineError(error);
        }

        private void showJoinResult(int result) {
            if (result == 0) {
                showToast("已接通");
            } else {
                showToast("接通失败");
            }
        }
    };

    private AliRtcEngineNotify engineNotify = new AliRtcEngineNotify() {
        //取消发布资源回调
        @Override
        public void onRemoteUserUnPublish(AliRtcEngine engine, String uid) {
            updateRemoteDisplay(uid, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        //远程用户上线通知
        @Override
        public void onRemoteUserOnLineNotify(String uid) {
            onRemoteUserOnline(uid);
        }

        @Override
        public void onRemoteUserOffLineNotify(String uid) {
            onRemoteUserOffline(uid);
        }

        //远端的一路音视频点发生变化
        //开始发布或者结束发布均会收到该消息
        @Override
        public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audio, AliRtcEngine.AliRtcVideoTrack video) {
            updateRemoteDisplay(uid, audio, video);
        }
    };

    /**
     * @brief 引擎错误回调
     */
    private void onEngineError(int errorCode) {
        // Only these two codes open the error dialog. All other engine errors are ignored.
        if (errorCode == 16908812
                || errorCode == 33620229) {
            postErrorDialog(errorCode);
        }
    }

    private void postErrorDialog(final int errorCode) {
        runOnUiThread(() -> showErrorDialog(errorCode));
    }

    private void showErrorDialog(final int errorCode) {
        new AlertDialog.Builder(this)
                .setTitle("ErrorCode : " + errorCode)
                .setMessage("发生错误，请退出房间")
                .setPositiveButton("确定", (dialog, which) ->
                        onErrorDismissed(dialog, which))
                .create()
                .show();
    }

    /**
     * exitAllowed is set before onBackPressed is called, so the back press goes through and closes
     * the activity.
     */
    private void onErrorDismissed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        exitAllowed = true;
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Both floats are dismissed and CallState is lowered. The timer is cancelled so no invite
        // is resent after destruction, then the activity unregisters from EventBus and destroys
        // the engine.
        super.onDestroy();
        EasyFloat.dismiss(mContext, "testFloat");
        EasyFloat.dismiss(mContext, "testFloat2");
        CallState.active = false;
        countDownTimer.cancel();
        EventBus.getDefault().unregister(this);
        if (rtcEngine != null) {
            rtcEngine.destroy();
        }
    }

    //随机生成字符串
    public static String randomString(int length) {
        // Each character is one of 62 letters and digits, picked with SecureRandom.nextInt(62), so
        // the index stays within 0 to 61. A length of 0 returns an empty string.
        SecureRandom randGen = new SecureRandom();
        char[] values = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
                'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
                'u', 'v', 'w', 'x', 'y', 'z',
                'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
                'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
                'U', 'V', 'W', 'X', 'Y', 'Z',
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        StringBuffer randStr = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = randGen.nextInt(62);
            randStr.append(values[number]);
        }
        return randStr.toString();
    }

    //设备点击事件处理
    @Override
    public void onClick(View v) {
        // Both hang-up buttons post a CallEndEvent with the elapsed seconds, lower CallState and
        // finish. The video button posts 114 and the audio button posts 104.
        switch (v.getId()) {
            //关闭视频和音频和退出房间
            case R.id.cancel:
                callEndTime = System.currentTimeMillis();
                callDuration = (int) (callEndTime - callStartTime) / 1000;
                EventBus.getDefault().post(new CallEndEvent(114, toUserId, getString(R.string.sip_canceled) + getString(R.string.voice_chat), callDuration));
                CallState.active = false;
                finish();
                break;
            case R.id.cancel_audio:
                callEndTime = System.currentTimeMillis();
                callDuration = (int) (callEndTime - callStartTime) / 1000;
                EventBus.getDefault().post(new CallEndEvent(104, toUserId, getString(R.string.sip_canceled) + getString(R.string.voice_chat), callDuration));
                CallState.active = false;
                finish();
                break;
            //音频的关闭
            case R.id.close_audio:
                // Muting both stops publishing the microphone and sets the recording volume to 0.
                // Unmuting restores publishing and a volume of 100.
                if (audioMuted == 0) {
                    closeAudioButton.setImageResource(R.mipmap.audio_false);
                    rtcEngine.configLocalAudioPublish(false);
                    rtcEngine.setRecordingVolume(0);
                    audioMuted = 1;
                } else {
                    closeAudioButton.setImageResource(R.mipmap.audio_true);
                    rtcEngine.configLocalAudioPublish(true);
                    rtcEngine.setRecordingVolume(100);
                    audioMuted = 0;
                }
                break;
            //摄像头的切换
            case R.id.switch_camera:
                // Camera switching is ignored unless the call is currently video, type 2.
                if (callType == 2) {
                    rtcEngine.switchCamera();
                }
                break;
            //扬声器的开关
            case R.id.switch_speaker:
                // The toggle follows the engine's current speaker state rather than a stored
                // field, so it stays correct after other code changes the route.
                if (rtcEngine.isSpeakerOn()) {
                    rtcEngine.enableSpeakerphone(false);
                    switchSpeakerButton.setImageResource(R.mipmap.speaker_false);
                    ToastUtils.showToast(mContext, "声音将通过听筒播放");
                } else {
                    rtcEngine.enableSpeakerphone(true);
                    switchSpeakerButton.setImageResource(R.mipmap.speaker_true);
                    ToastUtils.showToast(mContext, "声音将通过扬声器播放");
                }
                break;
            // Switches this side to audio and sets callType to 1 before sendAudioOnlyNotice runs,
            // so the notice sent from here always carries content "0".
            case R.id.switch_type:
                rtcEngine.setAudioOnlyMode(true);
                rtcEngine.enableSpeakerphone(false);
                videoLayout.setVisibility(View.GONE);
                audioLayout.setVisibility(View.VISIBLE);
                userHeadView.setVisibility(View.VISIBLE);
                userNameView.setVisibility(View.VISIBLE);
                localViewContainer.setVisibility(View.GONE);
                userListView.setVisibility(View.GONE);
                callType = 1;
                sendAudioOnlyNotice();
                break;
            //切换为小窗口模式
            case R.id.small_activity:
                // minimized is set before the task moves back, and the float layout is chosen by
                // callType. Its tags match the ones that onNewIntent and onDestroy dismiss.
                minimized = true;

                moveTaskToBack(true);
                if (callType == 2) {
                    EasyFloat.with(this).setLayout(R.layout.float_app)
                            .setShowPattern(ShowPattern.ALL_TIME)
                            .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                            .setTag("testFloat")
                            .setDragEnable(true)
                            .setLocation(100, 200)
                            .setGravity(Gravity.END | Gravity.CENTER_VERTICAL, 0, 200)
                            .setMatchParent(false, false)
                            .setDisplayHeight(true, DisplayUtils.getScreenHeight(this))
                            .setInvokeView(new OnInvokeView() {
                                @Override
                                public void invoke(View view) {
                                    // The current user's camera surface is taken out of its
                                    // FrameLayout parent before being added full size to the float
                                    // container, because a view can have only one parent.
                                    FrameLayout container = view.findViewById(R.id.chart_content_userlist_item_surface_container);
                                    if (currentUser != null && currentUser.mCameraSurface != null) {
                                        ViewParent parent = currentUser.mCameraSurface.getParent();
                                        if (parent != null) {
                                            if (parent instanceof FrameLayout) {
                                                ((FrameLayout) parent).removeAllViews();
                                            }
                                            container.removeAllViews();
                                        }
                                        container.addView(currentUser.mCameraSurface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    }
                                    // Tapping the float starts this activity with an intent that
                                    // has no extras.
                                    view.findViewById(R.id.lin).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(MyApplication.getAppContext(), AliRtcChatActivity.class);
                                            AliRtcChatActivity.this.startActivity(intent);
                                        }
                                    });
                                }
                            }).show();
                } else if (callType == 1) {
                    EasyFloat.with(this).setLayout(R.layout.float_app2)
                            .setShowPattern(ShowPattern.ALL_TIME)
                            .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                            .setTag("testFloat2")
                            .setDragEnable(true)
                            .setLocation(100, 200)
                            .setGravity(Gravity.END | Gravity.CENTER_VERTICAL, 0, 200)
                            .setMatchParent(false, false)
                            .setDisplayHeight(true, DisplayUtils.getScreenHeight(this))
                            .setInvokeView(new OnInvokeView() {
                                @Override
                                public void invoke(View view) {
                                    view.findViewById(R.id.lin).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(MyApplication.getAppContext(), AliRtcChatActivity.class);
                                            AliRtcChatActivity.this.startActivity(intent);
                                        }
                                    });
                                }
                            }).show();
                }
                break;
        }
    }

    /**
     * Sends a type-125 notice to the peer whose content is "0" for callType 1 and "1" for callType
     * 2. Any other type is logged and nothing is sent.
     */
    private void sendAudioOnlyNotice() {
        ChatMessage singleMessage = new ChatMessage();
        singleMessage.setType(125);
        if (this.callType == 1) {
            singleMessage.setContent(String.valueOf(0));
        } else if (this.callType == 2) {
            singleMessage.setContent(String.valueOf(1));
        } else {
            AppErrorLogger.log();
            return;
        }
        singleMessage.setFromUserId(coreManager.getSelf().getUserId());
        singleMessage.setFromUserName(coreManager.getSelf().getNickName());
        singleMessage.setToUserId(this.toUserId);
        singleMessage.setTimeSend(TimeUtils.now());
        singleMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));

        coreManager.sendMessage(this.toUserId, singleMessage);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onChatMessage(ChatMessageEvent event) {
        if (event.message.getType() == 125) {
            if (event.message.getFromUserId().equals(this.toUserId)) {
                switchToAudioOnly(TextUtils.equals(event.message.getContent(), "1"));
            }
        }
    }

    /**
     * Applies the same engine and view changes as the switch_type button. When minimized, it also
     * dismisses the audio float and shows it again with a tap handler that relaunches the
     * activity.
     */
    private void switchToAudioOnly(boolean isMe) {
        rtcEngine.setAudioOnlyMode(true);
        rtcEngine.enableSpeakerphone(false);
        videoLayout.setVisibility(View.GONE);
        audioLayout.setVisibility(View.VISIBLE);
        userHeadView.setVisibility(View.VISIBLE);
        userNameView.setVisibility(View.VISIBLE);
        localViewContainer.setVisibility(View.GONE);
        userListView.setVisibility(View.GONE);
        callType = 1;
        if (minimized) {
            EasyFloat.dismiss(mContext, "testFloat2");
            EasyFloat.with(this).setLayout(R.layout.float_app2)
                    .setShowPattern(ShowPattern.ALL_TIME)
                    .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                    .setTag("testFloat2")
                    .setDragEnable(true)
                    .setLocation(100, 200)
                    .setGravity(Gravity.END | Gravity.CENTER_VERTICAL, 0, 200)
                    .setMatchParent(false, false)
                    .setDisplayHeight(true, DisplayUtils.getScreenHeight(this))
                    .setInvokeView(new OnInvokeView() {
                        @Override
                        public void invoke(View view) {
                            view.findViewById(R.id.lin).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(MyApplication.getAppContext(), AliRtcChatActivity.class);
                                    AliRtcChatActivity.this.startActivity(intent);
                                }
                            });
                        }
                    }).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCallClosed(CallClosedEvent event) {
        if (event.message.getFromUserId().equals(this.toUserId)
                || event.message.getFromUserId().equals(this.toUserId)) {
            CallState.active = false;
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCallingMessage(CallingMessageEvent event) {
        if (event.message.getType() == 123) {
            if (event.message.getFromUserId().equals(this.toUserId)) {
                Log.e(TAG, "MessageCallingEvent-->" + TimeUtils.now());
                retryCount = 0;
                callInvitePending = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (exitAllowed) {
            super.onBackPressed();
        }
    }
    /**
     * Set by the small-window button, cleared by onNewIntent, and read by switchToAudioOnly to
     * decide whether the float must be replaced.
     */
    private boolean minimized = false;

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        return super.moveTaskToBack(nonRoot);
    }
}

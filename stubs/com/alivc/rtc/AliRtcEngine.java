/*
 * Stand-in for the RTC engine (com.alivc.rtc.AliRtcEngine), which is not rebuilt: no media and no
 * RTC service. It keeps the state the app sets (audio-only, speaker, microphone, camera, canvases)
 * and reports on the main thread: joinChannel → onJoinChannelResult(0). A run or a test drives the
 * other side with remoteUserJoined(uid, name) (online, then its camera and microphone available)
 * and remoteUserLeft(uid).
 */
package com.alivc.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.webrtc.sdk.SophonSurfaceView;

import java.util.LinkedHashMap;
import java.util.Map;

public class AliRtcEngine {

    private static AliRtcEngine instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, AliRtcRemoteUserInfo> remoteUsers = new LinkedHashMap<>();
    private AliRtcEngineEventListener eventListener;
    private AliRtcEngineNotify notify;
    private boolean audioOnly;
    private boolean speakerOn;
    private boolean publishAudio = true;
    private int recordingVolume = 100;
    private boolean frontCamera = true;

    /**
     * This does nothing in this stub, whereas the SDK applies the H5 compatibility mode it is
     * given.
     */
    public static void setH5CompatibleMode(int mode) {
    }

    public static AliRtcEngine getInstance(Context context) {
        if (instance == null) {
            instance = new AliRtcEngine();
        }
        return instance;
    }

    /**
     * The extras are ignored in this stub, whereas the SDK configures the engine it creates from
     * them.
     */
    public static AliRtcEngine getInstance(Context context, String extras) {
        return getInstance(context);
    }

    /** The engine of the running call, for driving the other side; null when none. */
    public static AliRtcEngine current() {
        return instance;
    }

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {
        eventListener = listener;
    }

    public void setRtcEngineNotify(AliRtcEngineNotify notify) {
        this.notify = notify;
    }

    public void setAudioOnlyMode(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public void enableSpeakerphone(boolean on) {
        speakerOn = on;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public void configLocalAudioPublish(boolean publish) {
        publishAudio = publish;
    }

    public boolean isAudioPublished() {
        return publishAudio;
    }

    public void setRecordingVolume(int volume) {
        recordingVolume = volume;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * No camera preview starts in this stub, unlike the SDK, which begins rendering the local
     * camera.
     */
    public void startPreview() {
    }

    public void setLocalViewConfig(AliVideoCanvas canvas, AliRtcVideoTrack track) {
    }

    public void setAutoPublishSubscribe(boolean autoPublish, boolean autoSubscribe) {
    }

    public void joinChannel(AliRtcAuthInfo authInfo, String displayName) {
        // This always reports 0, whatever the credentials, whereas the SDK reports an error code
        // when joining fails.
        handler.post(() -> eventListener.onJoinChannelResult(0));
    }

    public AliRtcRemoteUserInfo getUserInfo(String uid) {
        return remoteUsers.get(uid);
    }

    public void setRemoteViewConfig(AliVideoCanvas canvas, String uid, AliRtcVideoTrack track) {
        AliRtcRemoteUserInfo user = remoteUsers.get(uid);
        if (user == null) {
            return;
        }
        if (track == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            user.screenCanvas = canvas;
        } else {
            user.cameraCanvas = canvas;
        }
    }

    public String getMediaInfoWithUserId(String uid, AliRtcVideoTrack track, String[] keys) {
        StringBuilder info = new StringBuilder(uid);
        for (String key : keys) {
            info.append(' ').append(key).append(":0");
        }
        return info.toString();
    }

    /** The other side joined: online, then its camera and microphone available. */
    public void remoteUserJoined(String uid, String displayName) {
        remoteUsers.put(uid, new AliRtcRemoteUserInfo(uid, displayName));
        handler.post(() -> {
            notify.onRemoteUserOnLineNotify(uid);
            notify.onRemoteTrackAvailableNotify(uid, AliRtcAudioTrack.AliRtcAudioTrackMic,
                    audioOnly ? AliRtcVideoTrack.AliRtcVideoTrackNo : AliRtcVideoTrack.AliRtcVideoTrackCamera);
        });
    }

    /** The other side left. */
    public void remoteUserLeft(String uid) {
        remoteUsers.remove(uid);
        handler.post(() -> notify.onRemoteUserOffLineNotify(uid));
    }

    public void destroy() {
        remoteUsers.clear();
        handler.removeCallbacksAndMessages(null);
        instance = null;
    }

    public static class AliVideoCanvas {
        public SophonSurfaceView view;
        public AliRtcRenderMode renderMode;
        public AliRtcRenderMirrorMode mirrorMode = AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
    }

    public enum AliRtcRenderMode {
        AliRtcRenderModeAuto
    }

    public enum AliRtcRenderMirrorMode {
        AliRtcRenderMirrorModeAllEnabled, AliRtcRenderMirrorModeAllDisable
    }

    public enum AliRtcVideoTrack {
        AliRtcVideoTrackNo, AliRtcVideoTrackCamera, AliRtcVideoTrackScreen, AliRtcVideoTrackBoth
    }

    public enum AliRtcAudioTrack {
        AliRtcAudioTrackNo, AliRtcAudioTrackMic
    }
}

/*
 * Stand-in for the RTC SDK's remote-user notifications (com.alivc.rtc.AliRtcEngineNotify).
 */
package com.alivc.rtc;

public abstract class AliRtcEngineNotify {

    public void onRemoteUserUnPublish(AliRtcEngine engine, String uid) {
    }

    public void onRemoteUserOnLineNotify(String uid) {
    }

    public void onRemoteUserOffLineNotify(String uid) {
    }

    public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
    }
}

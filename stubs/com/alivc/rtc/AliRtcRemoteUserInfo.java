/*
 * Stand-in for the RTC SDK's remote user (com.alivc.rtc.AliRtcRemoteUserInfo): id, name and the
 * canvases the app set for the user's camera and screen.
 */
package com.alivc.rtc;

public class AliRtcRemoteUserInfo {

    private final String userId;
    private final String displayName;
    AliRtcEngine.AliVideoCanvas cameraCanvas;
    AliRtcEngine.AliVideoCanvas screenCanvas;

    AliRtcRemoteUserInfo(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    public String getUserID() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public AliRtcEngine.AliVideoCanvas getCameraCanvas() {
        return cameraCanvas;
    }

    public AliRtcEngine.AliVideoCanvas getScreenCanvas() {
        return screenCanvas;
    }
}

/*
 * One call participant: id, name, local flag, flip flags, and its camera and screen surfaces, all
 * as public fields.
 */
package com.sk.weichat.bean;

import org.webrtc.sdk.SophonSurfaceView;

/**
 * 通话中的一方：id、名字、相机和屏幕画面
 */
public class ChartUserBean {

    public String mUserId;
    public String mUserName;
    public boolean mIsLocal;
    public boolean mIsCameraFlip;
    public boolean mIsScreenFlip;
    public SophonSurfaceView mCameraSurface;
    public SophonSurfaceView mScreenSurface;
}

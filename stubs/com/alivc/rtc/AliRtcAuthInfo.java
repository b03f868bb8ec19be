/*
 * Stand-in for the RTC SDK's channel credentials (com.alivc.rtc.AliRtcAuthInfo): what joinChannel
 * is given. The stand-in engine checks nothing (no RTC service is rebuilt).
 */
package com.alivc.rtc;

public class AliRtcAuthInfo {

    public String mAppid;
    public String mNonce;
    public String[] mGslb;
    public long mTimestamp;
    public String mToken;
    public String mConferenceId;
    public String mUserId;

    public void setAppid(String appid) {
        mAppid = appid;
    }

    public void setNonce(String nonce) {
        mNonce = nonce;
    }

    public void setGslb(String[] gslb) {
        mGslb = gslb;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setConferenceId(String conferenceId) {
        mConferenceId = conferenceId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }
}

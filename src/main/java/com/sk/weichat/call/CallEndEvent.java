/*
 * Immutable event with the four values needed to build a call-end message; all are fixed at
 * construction.
 */
package com.sk.weichat.call;

/**
 * 通话结束：聊天界面发出并显示一条通话结束消息(type 104语音/114视频，duration为通话秒数)
 */
public class CallEndEvent {

    public final int type;
    public final String toUserId;
    public final String content;
    public final int duration;

    public CallEndEvent(int type, String toUserId, String content, int duration) {
        this.type = type;
        this.toUserId = toUserId;
        this.content = content;
        this.duration = duration;
    }
}

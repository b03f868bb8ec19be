/*
 * Tracks upload calls in progress by message packetId so one can be cancelled. cancelUpload
 * removes the entry before cancelling it and does nothing for an unknown id.
 */
package com.sk.weichat.helper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 正在上传的文件，按消息packetId，可取消
 */
public class UploadHelper {

    private static final Map<String, Call> uploads = new HashMap<>();

    public static void cancelUpload(String packetId) {
        Call call = uploads.remove(packetId);
        if (call != null) {
            call.cancel();
        }
    }
}

/*
 * Holds the read-only text explaining why a download failed; it is handed to
 * LoadingListener.onLoadingFailed.
 */
package com.sk.weichat.downloader;

/**
 * 下载失败的原因
 */
public class FailReason {

    private final String message;

    public FailReason(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

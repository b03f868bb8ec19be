/*
 * Callbacks that report a load of a URL into a view as it starts, fails with a FailReason,
 * completes with a local file path, or is cancelled.
 */
package com.sk.weichat.downloader;

import android.view.View;

public interface LoadingListener {

    void onLoadingStarted(String imageUrl, View view);

    void onLoadingFailed(String imageUrl, FailReason failReason, View view);

    void onLoadingComplete(String imageUrl, String filePath, View view);

    void onLoadingCancelled(String imageUrl, View view);
}

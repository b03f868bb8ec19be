/*
 * Fetches a URL with OkHttp into the app's download folder and reports each stage through a
 * listener. The start callback runs at once on the calling thread. Progress, completion and
 * failure are posted to the main looper from OkHttp's background thread, so UI code can use them
 * directly. One client and handler are shared by every download.
 */
package com.sk.weichat.downloader;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sk.weichat.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载服务器上的文件到应用的files/download，回调在主线程
 */
public class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();

    private final OkHttpClient client = new OkHttpClient();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DownloadManager getInstance() {
        return instance;
    }

    public void download(String url, View view, LoadingListener listener) {
        download(url, view, listener, null);
    }

    public void download(final String url, final View view, final LoadingListener listener, final ProgressListener progressListener) {
        // Runs synchronously before the request is queued, on whatever thread called download.
        listener.onLoadingStarted(url, view);
        final File dir = new File(MyApplication.getInstance().getFilesDir(), "download");
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Network errors such as no connection end here, on the main thread.
                handler.post(() -> listener.onLoadingFailed(url, new FailReason(e.getMessage()), view));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response, and with it the body, on every path.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // A non-2xx status becomes an IOException, so it reaches the same failure
                        // callback as a network error.
                        throw new IOException("HTTP " + r.code());
                    }
                    dir.mkdirs();
                    // The file name is the text after the last slash. The same name from another
                    // URL overwrites the earlier file, because FileOutputStream truncates it.
                    final File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
                    // contentLength is -1 when the size is unknown. total > 0 below then skips
                    // every progress update, and only completion is reported.
                    final int total = (int) r.body().contentLength();
                    int current = 0;
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            current += n;
                            if (progressListener != null && total > 0) {
                                // Copied into a final local so the posted lambda sees this count,
                                // not a later one.
                                final int done = current;
                                handler.post(() -> progressListener.onProgressUpdate(url, view, done, total));
                            }
                        }
                    }
                    // Posted only after the streams close, so the file is fully written when the
                    // listener reads it.
                    handler.post(() -> listener.onLoadingComplete(url, file.getAbsolutePath(), view));
                } catch (final IOException e) {
                    // Write or read errors after the file was created also land here; the partly
                    // written file is left on disk.
                    handler.post(() -> listener.onLoadingFailed(url, new FailReason(e.getMessage()), view));
                }
            }
        });
    }
}

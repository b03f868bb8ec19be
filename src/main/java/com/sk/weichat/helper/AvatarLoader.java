/*
 * Loads images over HTTP with OkHttp into ImageViews and keeps decoded avatars in memory, keyed by
 * user id. Avatar loads and plain URL loads both go through load. It enqueues an asynchronous
 * request, decodes the body on the OkHttp thread, then posts to the main thread to cache the
 * bitmap and set it. The view's R.id.avatar_user tag records the key last requested for that view,
 * so a late response for a reused view is cached but not shown. Failed requests and non-image
 * bodies leave the view unchanged.
 */
package com.sk.weichat.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.AppConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 头像加载：从服务器取用户头像，按用户缓存
 */
public class AvatarLoader {

    /**
     * Created eagerly as the only instance, so every caller shares one client, one cache and one
     * main-thread handler.
     */
    private static final AvatarLoader instance = new AvatarLoader();

    private final OkHttpClient client = new OkHttpClient();

    /**
     * Bitmaps keyed by user id for avatars, or by the URL for displayImage. Entries are only ever
     * added, and only on the main thread inside the handler post.
     */
    private final Map<String, Bitmap> cache = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AvatarLoader getInstance() {
        return instance;
    }

    public void loadAvatar(String userId, ImageView imageView) {
        loadAvatar(userId, imageView, false);
    }

    /**
     * @param refresh true时不用缓存，重新下载
     */
    public void loadAvatar(final String userId, final ImageView imageView, boolean refresh) {
        // A cached bitmap is shown at once unless refresh is set. With refresh the old entry stays
        // in the cache until the new download replaces it.
        Bitmap cached = cache.get(userId);
        if (cached != null && !refresh) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The tag must be set before the request so the callback can check whether this view still
        // wants this user. A later call for another key overwrites it.
        imageView.setTag(R.id.avatar_user, userId);
        load(userId, AppConfig.getInstance().getConfig().avatarUrl + "?userId=" + userId, imageView);
    }

    private void load(final String key, String url, final ImageView imageView) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                // An unsuccessful status gives null without decoding. decodeByteArray also returns
                // null for bytes that are not an image, and either way the method returns without
                // touching the view.
                final Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                if (bitmap == null) {
                    return;
                }
                // The cache write and view update move to the main thread because this callback
                // runs on an OkHttp worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cache.put(key, bitmap);
                        // Example: a view asks for user A, then for user B. If A's response
                        // arrives last, A is cached, but the tag is B, so the view keeps B's
                        // image.
                        if (key.equals(imageView.getTag(R.id.avatar_user))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** 本地图片(不是图片的文件保持占位) */
    public void displayLocalImage(String path, ImageView imageView) {
        // Decodes on the caller's thread. A missing file or a non-image returns null, and the view
        // keeps its placeholder.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /** 网络图片，如视频消息的地址(不是图片时保持占位) */
    public void displayImage(String url, final ImageView imageView) {
        // The URL is both the cache key and the tag, under the same tag id as avatars, so the
        // newest request for the view wins. This path never reads the cache, so every call
        // downloads again.
        imageView.setTag(R.id.avatar_user, url);
        load(url, url, imageView);
    }

    /** 个人页背景：用户头像 */
    public void loadBackground(String nickName, String userId, ImageView imageView, boolean refresh, Context context) {
        // Shows the user's avatar through loadAvatar, with refresh treated the same way; nickName
        // and context do not affect the result.
        loadAvatar(userId, imageView, refresh);
    }
}

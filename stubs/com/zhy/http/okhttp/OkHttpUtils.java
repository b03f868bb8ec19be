/*
 * Stand-in for the okhttputils library (package com.zhy.http.okhttp), which no registry serves.
 * Written from the calls the SDK makes: initClient(client) sets the client, post() starts a
 * POST form (multipart once a file is added), get() a GET; the builder takes url(url),
 * addParams(key, value), addHeader(header, value), addFile(name, filename, file), build() builds
 * and execute(callback) runs the call on okhttp3, delivering the callback on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {

    private static OkHttpClient client = new OkHttpClient();

    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** POST form */
    public static Builder post() {
        return new Builder(true);
    }

    /** GET */
    public static Builder get() {
        return new Builder(false);
    }

    public static class Builder {
        private final boolean post;
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Request.Builder request = new Request.Builder();
        private final List<Object[]> files = new ArrayList<>();

        Builder(boolean post) {
            this.post = post;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addParams(String key, String value) {
            if (value != null) {
                params.put(key, value);
            }
            return this;
        }

        public Builder addHeader(String name, String value) {
            request.addHeader(name, value);
            return this;
        }

        /**
         * Every file goes up as application/octet-stream; okhttputils guesses the MIME type from
         * the filename.
         */
        public Builder addFile(String name, String filename, File file) {
            files.add(new Object[]{name, filename, file});
            return this;
        }

        public RequestCall build() {
            if (!post) {
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    query.addQueryParameter(param.getKey(), param.getValue());
                }
                return new RequestCall(request.url(query.build()).get().build());
            }
            RequestBody body;
            if (files.isEmpty()) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
                body = form.build();
            } else {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> param : params.entrySet()) {
                    multipart.addFormDataPart(param.getKey(), param.getValue());
                }
                for (Object[] file : files) {
                    multipart.addFormDataPart((String) file[0], (String) file[1],
                            RequestBody.create(MediaType.get("application/octet-stream"), (File) file[2]));
                }
                body = multipart.build();
            }
            return new RequestCall(request.url(url).post(body).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public void execute(final com.zhy.http.okhttp.callback.Callback callback) {
            // The id passed to parseNetworkResponse, onError and onResponse is always 0 here. In
            // okhttputils it is the id set on the builder, and this builder has no id().
            final int id = 0;
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(callback, call, e, null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (callback == null) {
                            return;
                        }
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed with code " + response.code());
                        }
                        deliver(callback, call, null, callback.parseNetworkResponse(response, id));
                    } catch (Exception e) {
                        deliver(callback, call, e, null);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static void deliver(final com.zhy.http.okhttp.callback.Callback callback, final Call call, final Exception e, final Object result) {
            if (callback == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (e != null) {
                        callback.onError(call, e, 0);
                    } else {
                        callback.onResponse(result, 0);
                    }
                }
            });
        }
    }
}

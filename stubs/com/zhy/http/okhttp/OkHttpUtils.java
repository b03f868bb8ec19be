/*
 * Stand-in for the okhttputils library (package com.zhy.http.okhttp), which no registry serves.
 * Written from the calls the SDK makes, under the obfuscated names it uses: a(client) sets the
 * client, g() starts a POST form (multipart once a file is added), d() a GET; the builder takes
 * a(url), a(key, value), c(header, value), a(name, filename, file), a() builds and b(callback)
 * runs the call on okhttp3, delivering the callback on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.b.b;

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

    public static void a(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** POST form */
    public static Builder g() {
        return new Builder(true);
    }

    /** GET */
    public static Builder d() {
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

        public Builder a(String url) {
            this.url = url;
            return this;
        }

        public Builder a(String key, String value) {
            if (value != null) {
                params.put(key, value);
            }
            return this;
        }

        public Builder c(String name, String value) {
            request.addHeader(name, value);
            return this;
        }

        public Builder a(String name, String filename, File file) {
            files.add(new Object[]{name, filename, file});
            return this;
        }

        public RequestCall a() {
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
        public void b(final b callback) {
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
                        deliver(callback, call, null, callback.b(response, id));
                    } catch (Exception e) {
                        deliver(callback, call, e, null);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static void deliver(final b callback, final Call call, final Exception e, final Object result) {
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

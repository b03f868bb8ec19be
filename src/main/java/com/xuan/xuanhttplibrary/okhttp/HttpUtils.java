/*
 * Wraps the OkHttpUtils GET and POST builders in a fluent chain. url and params go straight to the
 * wrapped builder, build() appends the logged-in access token and produces the request call, and
 * Call.execute hands that call to a library Callback. Calls must come in that order, because
 * build() is the last point where parameters can be added.
 */
package com.xuan.xuanhttplibrary.okhttp;

import com.sk.weichat.ui.base.AppConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

/**
 * 网络请求：get()/post().url(..).params(..).build().execute(callback)，回调在主线程；登录后带access_token
 */
public class HttpUtils {

    public static Builder get() {
        return new Builder(OkHttpUtils.get());
    }

    public static Builder post() {
        return new Builder(OkHttpUtils.post());
    }

    public static class Builder {
        private final OkHttpUtils.Builder builder;

        Builder(OkHttpUtils.Builder builder) {
            this.builder = builder;
        }

        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        /** 值为字符串数组时以逗号连接 */
        public Builder params(Map<String, ?> params) {
            // Values other than String[] go through String.valueOf, so a null value is sent as the
            // text null, while {"a","b"} becomes "a,b".
            for (Map.Entry<String, ?> param : params.entrySet()) {
                Object value = param.getValue();
                builder.addParams(param.getKey(), value instanceof String[] ? String.join(",", (String[]) value) : String.valueOf(value));
            }
            return this;
        }

        /** 登录后每个请求都带上access_token */
        public Call build() {
            // The token is read when build() runs, not when the builder was made; with no token
            // the request goes out without one.
            String accessToken = AppConfig.getInstance().getSelfStatus().accessToken;
            if (accessToken != null) {
                builder.addParams("access_token", accessToken);
            }
            return new Call(builder.build());
        }
    }

    public static class Call {
        private final OkHttpUtils.RequestCall call;

        Call(OkHttpUtils.RequestCall call) {
            this.call = call;
        }

        public void execute(Callback<?> callback) {
            call.execute(callback);
        }
    }
}

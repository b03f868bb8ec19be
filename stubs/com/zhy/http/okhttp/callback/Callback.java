/*
 * Stand-in for the okhttputils library's callback (com.zhy.http.okhttp.callback.Callback), which no
 * registry serves: parseNetworkResponse(response, id) parses the answer on the network thread,
 * onResponse/onError are then called on the main thread by OkHttpUtils.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * There are no onBefore, onAfter or inProgress hooks here, unlike okhttputils.
 */
public abstract class Callback<T> {

    public abstract Object parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}

/*
 * Stand-in for the okhttputils library's callback (com.zhy.http.okhttp.b.b), which no registry
 * serves: b(response, id) parses the answer on the network thread, onResponse/onError are then
 * called on the main thread by OkHttpUtils.
 */
package com.zhy.http.okhttp.b;

import okhttp3.Call;
import okhttp3.Response;

public abstract class b<T> {

    public abstract Object b(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}

/*
 * Parses a response the same way as BaseCallback but converts the data array into a List of clazz
 * inside an ArrayResult. It then forwards results and errors to the id-less abstract methods.
 */
package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSON;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 集合结果回调：data转为clazz的列表
 */
public abstract class ListCallback<T> extends Callback<ArrayResult<T>> {

    private final Class<T> clazz;

    public ListCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        ArrayResult<T> result = new ArrayResult<T>();
        Object data = BaseCallback.parse(response, result);
        // A missing data node gives an empty list, so getData() is never null after a parse.
        result.setData(data == null ? new ArrayList<T>() : JSON.parseArray(JSON.toJSONString(data), clazz));
        return result;
    }

    @Override
    public void onResponse(ArrayResult<T> result, int id) {
        onResponse(result);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        onError(call, e);
    }

    public abstract void onResponse(ArrayResult<T> result);

    public abstract void onError(Call call, Exception e);
}

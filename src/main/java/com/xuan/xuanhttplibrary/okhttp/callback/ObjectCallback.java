/*
 * Parses the response into an ObjectResult, converts its data to clazz and hands the result on as
 * T, so T is expected to be that ObjectResult type. The id-taking callbacks forward to the
 * abstract ones.
 */
package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSON;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 结果回调：T为整个结果(ObjectResult)，data转为clazz
 */
public abstract class ObjectCallback<T> extends Callback<T> {

    private final Class<?> clazz;

    public ObjectCallback(Class<?> clazz) {
        this.clazz = clazz;
    }

    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        ObjectResult<Object> result = new ObjectResult<>();
        Object data = BaseCallback.parse(response, result);
        // Unlike BaseCallback, this class gives Void and String no special handling; null data
        // stays null.
        if (data != null) {
            result.setData(JSON.parseObject(JSON.toJSONString(data), clazz));
        }
        return result;
    }

    @Override
    public void onResponse(T result, int id) {
        onResponse(result);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        onError(call, e);
    }

    public abstract void onResponse(T result);

    public abstract void onError(Call call, Exception e);
}

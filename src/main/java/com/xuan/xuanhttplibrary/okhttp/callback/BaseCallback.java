/*
 * Turns a JSON response body into an ObjectResult. The static parse, which ListCallback and
 * ObjectCallback also use, fills resultCode and resultMsg and returns the raw data node, and
 * parseNetworkResponse converts that node to clazz. The id-taking library callbacks drop the id
 * and forward to the two abstract methods that subclasses implement.
 */
package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 对象结果回调：data转为clazz
 */
public abstract class BaseCallback<T> extends Callback<ObjectResult<T>> {

    private final Class<T> clazz;

    public BaseCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    /** 读出resultCode、resultMsg，返回data部分 */
    static Object parse(Response response, Result result) throws Exception {
        // The body is read here as one whole string, so the response is consumed. A missing
        // resultCode reads as 0 through fastjson's getIntValue.
        JSONObject json = JSON.parseObject(response.body().string());
        result.setResultCode(json.getIntValue("resultCode"));
        result.setResultMsg(json.getString("resultMsg"));
        return json.get("data");
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        ObjectResult<T> result = new ObjectResult<T>();
        Object data = parse(response, result);
        // Void skips data, and String keeps the node's text, so an object arrives as its JSON
        // string. Any other class round-trips through JSON into clazz, and null data leaves
        // getData() null.
        if (data != null && clazz != Void.class) {
            result.setData(clazz == String.class ? (T) data.toString() : JSON.parseObject(JSON.toJSONString(data), clazz));
        }
        return result;
    }

    @Override
    public void onResponse(ObjectResult<T> result, int id) {
        onResponse(result);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        onError(call, e);
    }

    public abstract void onResponse(ObjectResult<T> result);

    public abstract void onError(Call call, Exception e);
}

/*
 * Parses each HTTP response body, read as JSON, into an ApiResult returned through the callback's
 * parseNetworkResponse hook.
 */
package cn.jalsavel;

import cn.jalsavel.model.ApiResult;
import cn.jalsavel.util.JsonUtil;

import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求回调基类
 */
public abstract class ResultCallback extends Callback<ApiResult> {

    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        return parseResult(response, id);
    }

    /**
     * 解析请求返回值
     */
    public ApiResult parseResult(Response response, int id) throws Exception {
        ApiResult result = new ApiResult();
        try {
            // An OkHttp body can be read only once, so it is consumed here as a string.
            String sData = response.body().string();
            JSONObject jData = new JSONObject(sData);

            int statusCode = jData.getInt("statusCode");
            result.setStatusCode(statusCode);
            result.setMsg(jData.has("msg") ? jData.getString("msg") : "");

            // 仅当状态码为8时解析result
            if (statusCode == 8) {
                // A result that is neither an object nor an array, such as a string or number,
                // leaves the ApiResult's result unset.
                Object oResult = jData.get("result");
                if (oResult instanceof JSONObject) {
                    result.setResult(JsonUtil.toMap((JSONObject) oResult));
                } else if (oResult instanceof JSONArray) {
                    result.setResult(JsonUtil.toList((JSONArray) oResult));
                }
            }
        } catch (Exception e) {
            // Any failure, such as a body that is not JSON or lacks statusCode, is only printed;
            // the partly filled ApiResult is still returned.
            e.printStackTrace();
        }
        return result;
    }

}

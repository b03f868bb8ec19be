/*
 * Checks how ResultCallback parses an answer carrying statusCode, msg and result into an
 * ApiResult. An object result fills getData, an array result fills getList, and only a success
 * status reads result at all.
 */
package cn.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.jalsavel.model.ApiResult;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultCallbackTest {

    /**
     * The callbacks are empty because the test calls only parseNetworkResponse.
     */
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(ApiResult response, int id) {
        }
    };

    private ApiResult parse(String json) throws Exception {
        // Builds a 200 response with the given JSON body; the URL is there only because a Request
        // needs one.
        Response response = new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/app/init").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), json)).build();
        return (ApiResult) callback.parseNetworkResponse(response, 0);
    }

    @Test
    public void answersBecomeResults() throws Exception {
        // Status 8 counts as success, and an object result lands in getData and leaves getList
        // null.
        ApiResult object = parse("{\"statusCode\":8,\"msg\":\"\",\"result\":{\"recId\":100,\"visitor\":{\"visitorId\":\"v1\"}}}");
        assertTrue(object.isSuccess());
        assertEquals(100, object.getData().get("recId"));
        assertEquals("v1", ((java.util.Map) object.getData().get("visitor")).get("visitorId"));
        assertNull(object.getList());

        ApiResult list = parse("{\"statusCode\":8,\"result\":[{\"appKey\":\"k\"},{\"appKey\":null}]}");
        assertTrue(list.isSuccess());
        // A missing msg reads as an empty string. An array result lands in getList with its null
        // entries included, and getData stays null.
        assertEquals("", list.getMessage());
        assertEquals(2, list.getList().size());
        assertNull(list.getData());

        ApiResult refused = parse("{\"statusCode\":3,\"msg\":\"bad appKey\",\"result\":{\"x\":1}}");
        assertFalse(refused.isSuccess());
        // A refused answer keeps its status code and message.
        assertEquals(3, refused.getCode());
        assertEquals("bad appKey", refused.getMessage());
        assertNull("only status 8 reads the result", refused.getData());
    }
}

package cn.jalsavel.listener;

/**
 * 基础结果监听
 */
public interface ResultListener {

    /**
     * 请求结果回调监听
     *
     * @param result 返回结果
     */
    void onResult(String result);

}

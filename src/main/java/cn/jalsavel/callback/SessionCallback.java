package cn.jalsavel.callback;

/**
 * Callback reporting completion, or failure with a code and message.
 */
public interface SessionCallback {

    /** 执行结束 */
    void onComplete();

    /**
     * 执行出错
     * @param code 错误码
     * @param errMsg 错误信息
     */
    void onError(int code, String errMsg);
}

package cn.jalsavel.listener;

/**
 * 消息监听接口
 */
public interface MessageListener {

    /**
     * 消息
     *
     * @param message 消息
     */
    void onMessage(String message);

    /**
     * 错误消息
     *
     * @param error 错误
     */
    void onError(String error);

}

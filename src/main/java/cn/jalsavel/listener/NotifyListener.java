package cn.jalsavel.listener;

/**
 * 通知结果监听接口
 */
public interface NotifyListener {

    /**
     * 通知结果回调
     */
    void onNotify(String userInfo);

    /**
     * 通知出错
     *
     * @param error 错误
     */
    void onFail(String error);

}

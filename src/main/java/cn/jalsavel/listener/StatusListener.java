package cn.jalsavel.listener;

/**
 * 状态监听接口
 */
public interface StatusListener extends ResultListener {

    /**
     * 状态
     */
    void onStatus(boolean status);

}

package cn.jalsavel.listener;

/**
 * 动作监听接口
 */
public interface ActionListener {

    /**
     * 监听成功
     */
    void onSuccess();

    /**
     * 监听失败
     */
    void onFailure();

}

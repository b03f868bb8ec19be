package cn.jalsavel.kssdk.listener;

/**
 * 聊天事件监听
 */
public interface ChatListener {
}

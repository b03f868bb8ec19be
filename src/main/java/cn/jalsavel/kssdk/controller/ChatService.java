package cn.jalsavel.kssdk.controller;

import cn.jalsavel.ResultCallback;
import cn.jalsavel.kssdk.listener.ChatListener;
import cn.jalsavel.listener.StatusListener;
import cn.jalsavel.kssdk.message.Message;
import cn.jalsavel.listener.NotifyListener;

import java.util.List;
import java.util.Map;

/**
 * 聊天服务接口类
 *
 */
public interface ChatService {

	/**
	 * 获取访客token
	 */
	String getToken();
	
	/**
	 * 获取当前聊天记录
	 * @param maxId
	 */
	List<Message> getMessages(String maxId);
	
	/**
	 * 设置消息监听器
	 * @param ksNotifyListener
	 */
	void setMessageCallback(NotifyListener ksNotifyListener);
	
	/**
	 * 设置聊天事件监听器
	 * @param chatListener
	 */
	void setChatListener(ChatListener chatListener);
	
	/**
	 * 设置状态监听器
	 * @param statusListener
	 */
	void setStatusListener(StatusListener statusListener);
	
	/**
	 * 发送文字消息
	 * @param content
	 * @param msgCallback
	 */
	void sendMessage(String content,ResultCallback msgCallback);
	
	/**
	 * 设置访客信息
	 * @param visitorKey 访客信息对应关键字
	 * @param visitorValue 关键字对应值
	 */
	void setVisitorInfo(String visitorKey, String visitorValue);

	/**
	 * 更新访客信息
	 * @param visitor 访客信息
	 * 
	 */
	void updateVisitor(Map visitor);
	
	
	/**
	 * 设置自定义sessionKey
	 * @param sessionKey
	 */
	void setSessionKey(String sessionKey);
	
	/**
	 * 上传文件
	 * @param path
	 * @param msgCallback
	 */
	void uploadFile(String path,ResultCallback msgCallback);
	
	/**
	 * 设置附加信息
	 * @param metaData
	 */
	void setMetaData(Map metaData);
	
	/**
	 * 是否已连接服务器
	 */
	boolean isConnected();
	
	/**
	 * 未读消息数
	 */
	Integer getUnreadCount();
	
	/**
	 * 发送图片
	 * @param url
	 * @param msgCallback
	 */
	void sendImage(String url,ResultCallback msgCallback);
	
	/**
	 * 聊天连接排队人数
	 */
	Integer getQueueSize();
	
	/**
	 * 发送语音
	 * @param url
	 * @param msgCallback
	 */
	void sendVoice(String url,ResultCallback msgCallback);
	
	/**
	 * 获取访客编号
	 */
	String getVisitorId();
	
}

/*
 * Integer codes for the msgType field of incoming messages, compared with the values
 * MessageProcessor.run parses from each message map.
 */
package cn.jalsavel.util;

public class MessageType {

	public static final int MSG_CHAT = 701;//普通聊天消息
	
	/**
	 * MessageProcessor.run has no branch for 702, 704, 707 to 710, 714 or 720, so messages with
	 * these codes produce no record or broadcast there.
	 */
	public static final int MSG_ROBOT = 702;//机器人消息

	public static final int MSG_TRANSFER = 703;//转接成功消息
	
	public static final int MSG_QUEUE = 704;//排队消息
	
	public static final int MSG_SESSION_CLOSE = 705;//会话关闭消息
	
	public static final int MSG_SESSION_RESET = 706;//会话重置消息
	
	public static final int MSG_INVITE = 707;//邀请消息
	
	public static final int MSG_REJECT = 708;//拒接消息
	
	public static final int MSG_ACCEPT = 709;//接受邀请消息
	
	public static final int MSG_TIMEOUT = 710;//超时消息
	
	public static final int MSG_INPUT_START = 711;//正在输入消息
	
	public static final int MSG_INPUT_STOP = 712;//停止输入消息
	
	public static final int MSG_RICH_MEDIA = 713;//富媒体消息
	
	public static final int MSG_PRODUCT = 714;//商品消息
	
	public static final int MSG_ORDER = 715;//订单消息(订单上屏)
	
	public static final int MSG_ATTACHMENT = 716;//附件消息
	
	public static final int MSG_EVALUATE_CONTENT = 717;//上屏-评价内容
	
	public static final int MSG_ROUTE = 720;//路由消息
	
	public static final int MSG_VISITOR_INFO = 721;//更新访客信息消息
}

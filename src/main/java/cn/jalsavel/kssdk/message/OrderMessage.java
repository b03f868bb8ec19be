/*
 * System-sourced message named TYPE_TEXT; unlike the visitor messages, it sets no file name.
 */
package cn.jalsavel.kssdk.message;

public class OrderMessage extends Message {
	
	public OrderMessage() {
		setType(Message.SOURCE_SYSTEM);
		setName(TYPE_TEXT);
	}
	
	/**
	 * 
	 * @param url 订单
	 */
	public OrderMessage(String url) {
		this();
		setUrl(url);
	}
}

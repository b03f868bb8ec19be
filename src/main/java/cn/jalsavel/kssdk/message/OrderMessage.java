package cn.jalsavel.kssdk.message;

public class OrderMessage extends Message2 {
	
	/**
	 * Sets the system source with the text kind. No file name is set, so fileName stays null.
	 */
	public OrderMessage() {
		setType(Message2.SOURCE_SYSTEM);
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

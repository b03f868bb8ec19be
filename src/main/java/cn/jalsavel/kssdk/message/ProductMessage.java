/*
 * Visitor message named TYPE_GOODS like GoodsMessage, but it has no title or code fields.
 */
package cn.jalsavel.kssdk.message;

import cn.jalsavel.util.CommonUtil;

public class ProductMessage extends Message {
	
	
	public ProductMessage() {
		setType(Message.SOURCE_VISITOR);
		setName(TYPE_GOODS);
		setFileName(CommonUtil.nowString());
	}
	
	public ProductMessage(String url) {
		this();
		setUrl(url);
	}
}

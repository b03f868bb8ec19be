package cn.jalsavel.kssdk.message;

import cn.jalsavel.util.CommonUtil;

public class ProductMessage extends Message2 {
	
	
	/**
	 * Uses the same TYPE_GOODS name as GoodsMessage, so name alone cannot tell them apart.
	 */
	public ProductMessage() {
		setType(Message2.SOURCE_VISITOR);
		setName(TYPE_GOODS);
		setFileName(CommonUtil.nowString());
	}
	
	public ProductMessage(String url) {
		this();
		setUrl(url);
	}
}

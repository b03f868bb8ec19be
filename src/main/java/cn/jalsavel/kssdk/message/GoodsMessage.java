/*
 * Visitor-sourced goods message named TYPE_GOODS, with its file name taken from
 * CommonUtil.nowString(). The content passes through setUrl, while goods title and code sit in
 * their own fields.
 */
package cn.jalsavel.kssdk.message;

import cn.jalsavel.util.CommonUtil;

public class GoodsMessage extends Message {
	
	private String goodsTitle;
	
	private String goodsCode;

	
	public GoodsMessage() {
		setType(Message.SOURCE_VISITOR);
		setName(TYPE_GOODS);
		setFileName(CommonUtil.nowString());
	}
	
	public GoodsMessage(String content) {
		this();
		setUrl(content);
	}

	
	public String getGoodsTitle() {
		return goodsTitle;
	}

	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}
}

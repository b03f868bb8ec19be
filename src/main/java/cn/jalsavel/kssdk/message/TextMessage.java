/*
 * Visitor message named TYPE_TEXT, with its file name from CommonUtil.nowString(). The text itself
 * is stored through setUrl.
 */
package cn.jalsavel.kssdk.message;

import cn.jalsavel.util.CommonUtil;

/**
 * 文本消息实体类
 */
public class TextMessage extends Message {
	
	public TextMessage() {
		setType(Message.SOURCE_VISITOR);
		setName(TYPE_TEXT);
		setFileName(CommonUtil.nowString());
	}
	
	/**
	 * 
	 * @param url 文字
	 */
	public TextMessage(String url) {
		this();
		setUrl(url);
	}
}

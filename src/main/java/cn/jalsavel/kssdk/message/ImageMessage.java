/*
 * Visitor image message named TYPE_IMAGE, with its file name from CommonUtil.nowString(). The path
 * argument becomes the url; imagePath is set only through its setter.
 */
package cn.jalsavel.kssdk.message;

import cn.jalsavel.util.CommonUtil;

/**
 * 图片消息实体类
 */
public class ImageMessage extends Message {
	
	private String imagePath;

	
	public ImageMessage() {
		setType(Message.SOURCE_VISITOR);
		setName(TYPE_IMAGE);
		setFileName(CommonUtil.nowString());
	}
	
	public ImageMessage(String path) {
		this();
		setUrl(path);
	}
	
	
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}

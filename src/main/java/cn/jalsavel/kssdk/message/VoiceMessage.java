/*
 * Visitor voice message named TYPE_VOICE, with its file name from CommonUtil.nowString(). The path
 * argument becomes the url; voicePath is set only through its setter.
 */
package cn.jalsavel.kssdk.message;

import cn.jalsavel.util.CommonUtil;

public class VoiceMessage extends Message {
	
	private String voicePath;

	
	public VoiceMessage() {
		setType(Message.SOURCE_VISITOR);
		setName(TYPE_VOICE);
		setFileName(CommonUtil.nowString());
	}
	
	/**
	 * 
	 * @param path 语音文件
	 */
	public VoiceMessage(String path) {
		this();
		setUrl(path);
	}
	
	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}
}

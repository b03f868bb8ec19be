/*
 * Robot-sourced message named TYPE_ROBOT_FORM, with its file name from CommonUtil.nowString() and
 * its argument stored as the url.
 */
package cn.jalsavel.kssdk.message;

import cn.jalsavel.util.CommonUtil;

public class RobotFormMessage extends Message {
	
	public RobotFormMessage() {
		setType(Message.SOURCE_ROBOT);
		setName(TYPE_ROBOT_FORM);
		setFileName(CommonUtil.nowString());
	}
	
	public RobotFormMessage(String url) {
		this();
		setUrl(url);
	}
}

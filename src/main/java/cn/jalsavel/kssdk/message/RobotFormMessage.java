package cn.jalsavel.kssdk.message;

import cn.jalsavel.util.CommonUtil;

public class RobotFormMessage extends Message2 {
	
	/**
	 * The only message here whose source is the robot.
	 */
	public RobotFormMessage() {
		setType(Message2.SOURCE_ROBOT);
		setName(TYPE_ROBOT_FORM);
		setFileName(CommonUtil.nowString());
	}
	
	public RobotFormMessage(String url) {
		this();
		setUrl(url);
	}
}

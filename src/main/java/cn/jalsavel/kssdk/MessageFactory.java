/*
 * Turns a stored dialog record into a Message in two independent steps. First, the content, with
 * its hidden part extracted by MessageProcessor, selects the Message subclass; any kind not listed
 * falls back to TextMessage. Second, the record type, together with a leading ┣ marker, selects
 * the source.
 */
package cn.jalsavel.kssdk;

import android.content.Context;

import cn.jalsavel.kssdk.message.GoodsMessage;
import cn.jalsavel.kssdk.message.ImageMessage;
import cn.jalsavel.kssdk.message.Message;
import cn.jalsavel.kssdk.message.OrderMessage;
import cn.jalsavel.kssdk.message.ProductMessage;
import cn.jalsavel.kssdk.message.RobotFormMessage;
import cn.jalsavel.kssdk.message.TextMessage;
import cn.jalsavel.kssdk.message.VoiceMessage;
import cn.jalsavel.model.ModelDialogRecord;
import cn.jalsavel.processor.MessageProcessor;
import cn.jalsavel.util.CommonUtil;

/**
 * 对话记录转消息：内容类型决定消息种类，记录类型决定来源
 * (1 访客, 2/3 坐席, 4 及┣┫标记为系统消息, 5 商品)
 */
public class MessageFactory {

	public static Message create(Context context, ModelDialogRecord record) {
		MessageProcessor parser = new MessageProcessor(context, null, null);
		// The subclass constructors receive this extracted content, while setContent further down
		// stores the raw recContent.
		String content = parser.extractHiddenContent(CommonUtil.toSafeString(record.getRecContent()));
		String kind = parser.getMessageType(content);
		Message message;
		if (Message.TYPE_IMAGE.equals(kind)) {
			message = new ImageMessage(content);
		} else if (Message.TYPE_VOICE.equals(kind)) {
			message = new VoiceMessage(content);
		} else if (Message.TYPE_GOODS.equals(kind)) {
			message = new GoodsMessage(content);
		} else if (Message.TYPE_TOP_GOODS.equals(kind)) {
			message = new ProductMessage(content);
		} else if (Message.TYPE_ORDER.equals(kind)) {
			message = new OrderMessage(content);
		} else if (Message.TYPE_ROBOT_FORM.equals(kind)) {
			message = new RobotFormMessage(content);
		} else {
			message = new TextMessage(content);
		}
		Integer recType = record.getRecType();
		// The order of checks matters: a ┣ marker or recType 4 wins over 2 or 3. For example,
		// recType 3 with "hello" becomes an agent message, but recType 3 with ┣-prefixed text
		// becomes a system message. recType 1, null or any other value keeps the source the
		// constructor set.
		if (content.startsWith("┣") || CommonUtil.equalsInt(recType, 4)) {
			message.setType(Message.SOURCE_SYSTEM);
		} else if (CommonUtil.equalsInt(recType, 2) || CommonUtil.equalsInt(recType, 3)) {
			message.setType(Message.SOURCE_AGENT);
		} else if (CommonUtil.equalsInt(recType, 5)) {
			message.setType(Message.SOURCE_EXTRA);
		}
		message.setContent(record.getRecContent());
		message.setRemark(record.getAddTime());
		return message;
	}
}

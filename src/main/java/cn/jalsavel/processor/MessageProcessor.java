/*
 * Converts a batch of incoming message maps into saved dialog records and session updates, as a
 * Runnable for a worker thread. run handles each message in order: displayable kinds become
 * ModelDialogRecord objects, while control kinds update the shared KsData session and broadcast an
 * action through AppUtil. notifyNewMessages then saves the records through SdkManager. Only after
 * a successful save does it broadcast them, along with a summary of recType 2 entries whose
 * non-text payloads show as bracketed labels.
 */
package cn.jalsavel.processor;

import android.content.Context;

import cn.jalsavel.KsData;
import cn.jalsavel.core.SdkManager;
import cn.jalsavel.model.ModelDialogRecord;
import cn.jalsavel.util.AppUtil;
import cn.jalsavel.util.CommonUtil;
import cn.jalsavel.util.JsonUtil;
import cn.jalsavel.util.MessageType;
import cn.jalsavel.util.ParamKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageProcessor implements Runnable {

	private Context context;
	
	private KsData session;
	
	private List<Map> messages;
	
	public MessageProcessor(Context context, KsData session, List<Map> messages) {
		this.context = context;
		this.session = session;
		this.messages = messages;
	}
	
	@Override
	public void run() {
		
		// One try covers the whole batch. Any exception, such as unboxing a null msgType when the
		// key is missing or not numeric, stops the loop and skips saving and notifying, even for
		// records already built.
		try {
			List<ModelDialogRecord> records = new ArrayList<ModelDialogRecord>();
			for (Map item : messages) {
				ModelDialogRecord record = new ModelDialogRecord();
				Long receiverIds = CommonUtil.toLong(item.get("receiverIds"));
				String senderName = CommonUtil.toSafeString(item.get("senderName"));
				Integer senderId = CommonUtil.toInteger(item.get("senderId"));
				Integer msgType = CommonUtil.toInteger(item.get("msgType"));//消息类型
				String msgContent = CommonUtil.toSafeString(item.get("msgContent"));//消息内容
				String sendTime = CommonUtil.toSafeString(item.get("sendTime"));//发送时间
				String languageType = CommonUtil.toSafeString(item.get("languageType"));//语言类型
				// Only these two kinds get recType 2 and a sender name, which makes them the only
				// records that reach the notification summary.
				if (msgType == MessageType.MSG_ATTACHMENT || msgType == MessageType.MSG_RICH_MEDIA) {//富文本/附件(多媒体)
					record.setRecId(receiverIds);
					record.setSenderName(senderName);
					record.setVisitorId(session.getVisitorId(context));
					record.setCompId(session.getCompId());
					record.setSenderId(senderId);
					record.setRecType(2);
					record.setRecContent(msgContent);//消息内容
					record.setAddTime(sendTime);//发送时间
					record.setLanguageType(languageType);//语言
					records.add(record);
				} else if (msgType == MessageType.MSG_CHAT) {//普通聊天消息
					record.setRecId(receiverIds);
					record.setVisitorId(session.getVisitorId(context));
					record.setCompId(session.getCompId());
					record.setSenderId(senderId);
					record.setRecType(3);
					record.setRecContent(msgContent);//消息内容
					record.setAddTime(sendTime);//发送时间
					record.setLanguageType(languageType);//语言
					records.add(record);
				} else if (msgType == MessageType.MSG_INPUT_START) {//客服正在输入...
					sendAction("ksaction.inputStart", null);
				} else if (msgType == MessageType.MSG_INPUT_STOP) {//客服输入结束
					sendAction("ksaction.inputStop", null);
				} else if (msgType == MessageType.MSG_VISITOR_INFO) {//更新访客信息
					// msgContent must hold a JSON object for this kind; a parse failure ends the
					// batch through the outer catch.
					Map<String, Object> visitorInfo = JsonUtil.toMap(new JSONObject(msgContent));
					session.updateVisitorInfo(visitorInfo);
					sendAction("ksaction.visitorSubInfo", null);
				} else if (msgType == MessageType.MSG_EVALUATE_CONTENT) {//上屏-评价内容
					record.setRecId(receiverIds);
					record.setVisitorId(session.getVisitorId(context));
					record.setCompId(session.getCompId());
					record.setSenderId(senderId);
					record.setRecType(4);
					// A fixed marker replaces msgContent and recType is 4, so evaluations are
					// saved and broadcast but never summarised.
					record.setRecContent("┣" + "sdk_content_valuate" + "┫");//评价内容
					record.setAddTime(sendTime);//发送时间
					record.setLanguageType(languageType);//语言
					records.add(record);
				} else if (msgType == MessageType.MSG_ORDER) {//订单上屏
					record.setRecId(receiverIds);
					record.setVisitorId(session.getVisitorId(context));
					record.setCompId(session.getCompId());
					record.setSenderId(senderId);
					record.setRecType(3);
					record.setRecContent(msgContent);//消息内容
					record.setAddTime(sendTime);//发送时间
					record.setLanguageType(languageType);//语言
					records.add(record);
				} else if (msgType == MessageType.MSG_TRANSFER || msgType == MessageType.MSG_SESSION_CLOSE) {//转接成功/会话关闭
					record.setRecId(receiverIds);
					record.setVisitorId(session.getVisitorId(context));
					record.setCompId(session.getCompId());
					record.setSenderId(senderId);
					record.setRecType(3);
					record.setRecContent(msgContent);//消息内容
					record.setAddTime(sendTime);//发送时间
					record.setLanguageType(languageType);//语言
					records.add(record);
					// Close also clears the rec id and current agent and sets status 6, marked as
					// no session, after queuing its record.
					if (msgType == MessageType.MSG_SESSION_CLOSE) {//会话关闭
						Map<String, Object> visitorInfo = new HashMap<String, Object>();
						visitorInfo.put(ParamKeys.REC_ID, null);
						visitorInfo.put(ParamKeys.CUR_STATUS, 6);//无会话
						visitorInfo.put(ParamKeys.CUR_CS_ID, null);
						session.updateVisitorInfo(visitorInfo);
						sendAction("ksaction.visitorSubInfo", null);
					}
				} else if (msgType == MessageType.MSG_SESSION_RESET) {//会话重置
					// Reset shields the session and clears it like close, but adds no record;
					// codes with no branch, such as 702 or 704, produce nothing at all.
					session.setShielded(true);//设置屏蔽为true
					Map<String, Object> visitorInfo = new HashMap<String, Object>();
					visitorInfo.put(ParamKeys.REC_ID, null);
					visitorInfo.put(ParamKeys.CUR_STATUS, 6);//无会话
					visitorInfo.put(ParamKeys.CUR_CS_ID, null);
					session.updateVisitorInfo(visitorInfo);
					sendAction("ksaction.visitorSubInfo", null);
				}
			}
			// Records are saved once after the loop, so broadcasts from control messages in this
			// batch go out before any record is stored.
			this.notifyNewMessages(records);
		} catch (Exception e) {
			//处理失败
		}
	}
	
	/** 保存记录，保存成功后发送新消息通知 */
	private void notifyNewMessages(List<ModelDialogRecord> records) {
		if (records.size() == 0) {//新消息长度为0时直接返回
			return;
		}
		//保存接收的消息
		boolean saveSuc = SdkManager.getInstance(context).saveDialogRecords(records);
		// A failed save sends no broadcast at all.
		if (saveSuc) {//保存成功才显示新消息
			//接收消息状态广播
			sendAction("ksaction.receiveMessages", records);
			// For example, extracted content '{"type":"image",...}' becomes '[图片]', while a JSON
			// type outside the four labels keeps its raw text.
			List messageList = new ArrayList();
			for (ModelDialogRecord record : records) {
				Map item = new HashMap();
				String content = extractHiddenContent(record.getRecContent());
				String type = getMessageType(content);
				item.put("addTime", record.getAddTime());//添加时间
				if (!"text".equals(type)) {//非文本消息
					if ("image".equals(type)) {
						content = "[图片]";
					} else if ("voice".equals(type)) {
						content = "[语音]";
					} else if ("goods".equals(type)) {
						content = "[商品]";
					} else if ("order".equals(type)) {
						content = "[订单]";
					}
				}
				item.put("content", content);
				if (record.getRecType() == 2) {
					messageList.add(item);
				}
			}
			//当前应用消息数≥1
			if (messageList.size() > 0) {
				//新消息通知广播
				sendAction("ksaction_messageNotification", messageList);
			}
		}
	}
	
	/**
	 * Returns the text between the end of the first hidden div opening tag and the last '</div>';
	 * for 'Hi<div style="display:none">{...}</div>' that is '{...}'. Content without the marker
	 * comes back unchanged, and a marker with no later '</div>' makes substring throw.
	 */
	public String extractHiddenContent(String content) {
		String hidden = "<div style=\"display:none\">";
		int pos = content.indexOf(hidden);
		if (pos < 0) {
			return content;
		}
		int hlen = hidden.length();
		return content.substring(pos + hlen, content.lastIndexOf("</div>"));
	}
	
	/**
	 * Reads the type field of content shaped like a JSON object; null content, text not wrapped in
	 * braces, invalid JSON or a missing type key all give 'text'.
	 */
	public String getMessageType(String content) {
		String result = "text";
		if (content == null) {
			return result;
		}
		try {
			if (content.startsWith("{") && content.endsWith("}")) {
				JSONObject obj = new JSONObject(content);
				result = obj.getString(ParamKeys.TYPE);
			}
		} catch(Exception e) {
			//ignore
		}
		return result;
	}
	
	/**
	 * 发送广播通知到应用
	 * @param action
	 * @param data
	 */
	private void sendAction(String action, Object data) {
		AppUtil.sendAction(context, action, data);
	}
}

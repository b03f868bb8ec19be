/*
 * Serializable dialog record as stored locally and passed to MessageFactory. When the chat screen
 * rebuilds records from maps, it fills only recType, recContent and addTime.
 */
package cn.jalsavel.model;

import java.io.Serializable;

/**
 * 本地对话记录
 */
public class ModelDialogRecord implements Serializable {

	/**
	 * Kept fixed at 1, so serialized records still deserialize after compatible field changes
	 * without a version mismatch.
	 */
	private static final long serialVersionUID = 1L;

	private Long recId;

	private String visitorId;

	private Integer compId;

	private Integer customerId;

	private Integer senderId;

	private String senderName;

	/**
	 * Chooses the message source in MessageFactory: 1 visitor, 2 or 3 agent, 4 system, 5 extra;
	 * null or other values leave the subclass default.
	 */
	private Integer recType;

	/**
	 * May contain hidden content that MessageProcessor extracts, or begin with ┣, which makes the
	 * message a system message.
	 */
	private String recContent;

	private String addTime;

	/**
	 * Filled from CommonUtil.generateOrderId for messages sent from this device.
	 */
	private String localId;

	private String languageType;

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public void setSenderId(Integer senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public Integer getRecType() {
		return recType;
	}

	public void setRecType(Integer recType) {
		this.recType = recType;
	}

	public String getRecContent() {
		return recContent;
	}

	public void setRecContent(String recContent) {
		this.recContent = recContent;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}
}

/*
 * Plain message entity shared by MessageFactory and the chat screen. type carries one of the
 * SOURCE_* values and name one of the TYPE_* kinds; KSChatActivity picks a message's sender prefix
 * from type and how it is rendered from name.
 */
package cn.jalsavel.kssdk.message;

/**
 * Base entity for chat messages. Subclasses set the source into type and the message kind into
 * name in their constructors.
 */
public class Message {
	
	public static final String STATUS_SENDING = "sending";//发送中
	public static final String STATUS_SUCCESS = "success";//发送成功
	public static final String STATUS_FAILED = "failed";//发送失败
	
	/**
	 * SOURCE_* values are what the type field holds.
	 */
	public static final int SOURCE_VISITOR = 0;//客户
	public static final int SOURCE_ROBOT = 1;//机器
	public static final int SOURCE_AGENT = 2;//坐席
	public static final int SOURCE_SYSTEM = 3;//系统
	public static final int SOURCE_OTHER = 4;
	/**
	 * MessageFactory sets SOURCE_EXTRA for records with recType 5.
	 */
	public static final int SOURCE_EXTRA = 5;
	
	/**
	 * TYPE_* strings are what the name field holds, not the type field.
	 */
	public static final String TYPE_TEXT = "text";//文本消息
	public static final String TYPE_IMAGE = "image";//图片消息
	public static final String TYPE_VOICE = "voice";//语音消息
	public static final String TYPE_GOODS = "goods";//浏览商品
	public static final String TYPE_ORDER = "order";//订单消息
	public static final String TYPE_TOP_GOODS = "top_goods";//热销商品
	public static final String TYPE_ROBOT_FORM = "robotForm";//客服提单
	
	public static final int TYPE_CODE_SIX = 6;
	
	/**
	 * 消息id
	 */
	private long messageId;
	
	/**
	 * 消息发送状态
	 */
	private Integer status;
	
	/**
	 * 消息内容
	 */
	private String content;
	
	/**
	 * 语音、图片地址
	 */
	private String url;
	
	/**
	 * 文件名
	 */
	private String fileName;
	
	/**
	 * 消息来源
	 */
	private int type;
	
	/**
	 * 消息类型：text 文本消息/image 图片消息/voice 语音消息/goods 浏览商品/order 订单消息/top_goods 热销商品/robotForm 客服提单
	 */
	private String name;
	
	private String desc;
	
	/**
	 * 备注
	 */
	private String remark;
	
	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}
	
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	/**
	 * MessageFactory stores the record's raw recContent here, before hidden-content extraction.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * For text messages the chat screen reads the displayed text from getUrl, not from getContent.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * The chat screen compares this only with SOURCE_VISITOR and SOURCE_AGENT when choosing a
	 * sender prefix; other values get no prefix.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The chat screen compares this with TYPE_TEXT; any other value is displayed as the bracketed
	 * name.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * MessageFactory puts the record's addTime string here.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
}

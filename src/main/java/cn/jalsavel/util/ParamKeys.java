/*
 * String keys shared for maps, JSON fields and parameters, plus one numeric constant.
 * MessageProcessor uses REC_ID, CUR_STATUS and CUR_CS_ID to clear session state on close or reset,
 * and TYPE to read a payload's kind.
 */
package cn.jalsavel.util;

public class ParamKeys {

	public static final String URL = "url";
	
	public static final String REC_IDS = "recIds";
	
	public static final String FORM = "form";
	
	public static final String SUB_FORM = "subForm";
	
	public static final String CUSTOMER_ID = "customerId";
	
	public static final String NEW_FLAG = "new";
	
	public static final String REG_TYPE = "regType";
	
	public static final String REG_ID = "regId";
	
	public static final String IS_HIS = "isHis";
	
	public static final String CUR_INDEX = "curIndex";
	
	public static final String CONTENT = "content";
	
	public static final String IS_GOODS_CONSULT = "isGoodsConsult";
	
	/**
	 * The only member here that is not a string.
	 */
	public static final int MAX_COUNT = 400;
	
	public static final String CORE_PATH = "corePath";
	
	public static final String BS_PATH = "bsPath";
	
	public static final String FILE_PATH = "filePath";
	
	public static final String NO_LOGO = "noLogo";
	
	//应用ID
	public static final String APP_ID = "appId";
	
	//公司ID
	public static final String COMP_ID = "compId";
	
	//应用密钥
	public static final String APP_KEY = "appKey";
	
	//应用密码
	public static final String APP_SECRET = "appSecret";
	
	//会话ID
	public static final String REC_ID = "recId";
	
	public static final String VISITOR_ID = "visitorId";
	
	public static final String VISITOR_NAME = "visitorName";
	
	//当前客服ID
	public static final String CUR_CS_ID = "curCsId";
	
	/**
	 * Session close and reset in MessageProcessor set this to 6, commented there as no session.
	 */
	public static final String CUR_STATUS = "curStatus";
	
	public static final String CUST_ID = "custId";
	
	public static final String NICK_NAME = "nickName";
	
	public static final String USER_NAME = "userName";
	
	public static final String PORTRAIT = "portrait";
	
	public static final String ID_KEY = "id";
	
	public static final String DATA = "data";
	
	public static final String ICON = "icon";
	
	public static final String LIST = "list";
	
	/**
	 * Read by MessageProcessor.getMessageType; a payload type other than text, image, voice, goods
	 * or order keeps its raw content in the summary.
	 */
	public static final String TYPE = "type";
	
	/**
	 * Same value as CONTENT, so both names address one key.
	 */
	public static final String CONTENT_TEXT = "content";
	
	public static final String POSITION = "position";
	
	public static final String CLASS_NAME = "class";
	
	public static final String TITLE = "title";
	
}

/*
 * Network client for a customer-service chat SDK. Each public method reads config and company info
 * from the shared KsData session store, posts form fields to an endpoint under the stored bsPath,
 * and then passes the parsed ApiResult to a listener supplied by the caller or writes it back into
 * the store. initSdk must succeed first, because it stores the config and company info that most
 * later calls read. openChatWindow then adds visitor, customer and client info. Most session calls
 * also need a non-empty recId from the store and return silently without one. Responses arrive
 * asynchronously through OkHttpUtils callbacks, and some handlers write to the local dialog-record
 * store through SdkManager.
 */
package cn.jalsavel;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.jalsavel.callback.SessionCallback;
import cn.jalsavel.core.KSService;
import cn.jalsavel.core.SdkManager;
import cn.jalsavel.listener.DataListener;
import cn.jalsavel.listener.DialogRecordListener;
import cn.jalsavel.listener.MapListener;
import cn.jalsavel.listener.MessageListener;
import cn.jalsavel.listener.NotifyListener;
import cn.jalsavel.listener.StatusListener;
import cn.jalsavel.processor.MessageProcessor;
import cn.jalsavel.model.ApiResult;
import cn.jalsavel.model.GoodsInfo;
import cn.jalsavel.model.ModelDialogRecord;
import cn.jalsavel.model.OrderInfo;
import cn.jalsavel.model.SessionEventList;
import cn.jalsavel.util.AppUtil;
import cn.jalsavel.util.CommonUtil;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * One Context and one session store are held for the object's lifetime. Only the init and configs
 * requests use the URL fields below. Every other endpoint is built from the stored bsPath, except
 * downloadFile, which takes its URL from the caller.
 */
public class KsSdkClient {
	/**
	 * Used for toasts, app and device details, the visitor id and SdkManager access.
	 */
	private Context context;
	/**
	 * Shared session state: config values, company info, recId, visitor info and client info.
	 * Nearly every request reads it, and several response handlers write to it.
	 */
	private KsData sessionStore;

	/**
	 * Reads the ks.server system property and falls back to the literal default only when that
	 * property is unset.
	 */
	private String testBaseUrl = System.getProperty("ks.server", "http://192.168.1.179:8889/OnlineReg");
    /**
     * Reads the same ks.server property as testBaseUrl, so when that property is set both base
     * URLs hold the same value.
     */
    private String baseUrl = System.getProperty("ks.server", "https://api.example");
    /**
     * The trailing slash matters because fetchAppKeys appends the shop id directly; base plus
     * "/app/configs/" plus "42" ends in "/app/configs/42".
     */
    private String configsPath = "/app/configs/";
    private String initPath = "/app/init";
    /**
     * Field initializers run in declaration order, so the base URL and path fields above must stay
     * declared before these concatenations, or these URLs would start with "null".
     */
    private String testConfigsUrl = testBaseUrl + configsPath;
    private String configsUrl = baseUrl + configsPath;
    private String testInitUrl = testBaseUrl + initPath;
    private String initUrl = baseUrl + initPath;
    
    /**
     * Production URLs are active until useTestServer is called.
     */
    private String currentConfigsUrl = configsUrl;
    private String currentInitUrl = initUrl;
	
	/**
	 * Stores the context and session store. It then builds an OkHttp client and passes it to
	 * OkHttpUtils.initClient. Every request in this class goes through OkHttpUtils' static
	 * builders rather than a client held on this object.
	 */
	public KsSdkClient(Context context, KsData ksData) {
	    this.context = context;
	    this.sessionStore = ksData;
	        
	    // Both timeouts are 10000 ms, i.e. 10 seconds.
	    OkHttpClient okHttpClient = new OkHttpClient.Builder()
	            .connectTimeout(10000L, java.util.concurrent.TimeUnit.MILLISECONDS)
	            .readTimeout(10000L, java.util.concurrent.TimeUnit.MILLISECONDS)
		        .build();
	        
	    OkHttpUtils.initClient(okHttpClient);
	}
	/**
	 * Switches only the init and configs URLs. Calls built from bsPath still go wherever the
	 * stored config points.
	 */
	public void useTestServer() {
	    currentInitUrl = testInitUrl;
	    currentConfigsUrl = testConfigsUrl;
	}
    /**
     * Restores the init and configs URLs that were chosen when the fields were initialized.
     */
    public void useProductionServer() {
        currentInitUrl = initUrl;
        currentConfigsUrl = configsUrl;
    }

	/**-------------------------------------------------------------------------------------------------------------
     *  SDK初始化
     * @param appKey
     * @param compId
     * @param listener
     */
	public void initSdk(String appKey, String compId, final SessionCallback listener) {
	    // Posts compId and appKey to the current init URL. On success with a non-empty "form" map,
	    // it stores "config" and "form" and calls onComplete. Every other outcome ends in onError
	    // with the same fixed message.
	    OkHttpUtils.post()// 
	    		.url(currentInitUrl)// 
	    		.addParams("compId", compId)// 
	    		.addParams("appKey", appKey)// 
	    		.build()//
	    		.execute(new ResultCallback() {
					// On a transport failure the session store is left unchanged. The listener
					// gets the int id that OkHttpUtils passes through, not an HTTP status.
					@Override
					public void onError(Call call, Exception e, int i) {
						AppUtil.log("sdk初始化失败 i:"+i+" e:"+e.getMessage());
						listener.onError(i, "sdk初始化失败！");
					}
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(ApiResult apiResult, int i) {
						AppUtil.log("sdk初始化结果 i:"+i+"  model:"+apiResult);
                        // A success flag alone is not enough: the data must also carry a non-empty
                        // form map.
                        if(apiResult.isSuccess()){
                            Map data = apiResult.getData();
                            Map<String,Object> config = (Map<String,Object>)data.get("config");
                            Map<String,Object> appInfo = (Map<String,Object>)data.get("form");
                            // An empty or missing form clears both config and company info. Later
                            // calls therefore find no company info and return early instead of
                            // using stale credentials.
                            if(appInfo==null || appInfo.isEmpty()){
                            	listener.onError(apiResult.getCode(), "sdk初始化失败！");
		            			sessionStore.setKsConfig(null);
		            			sessionStore.setCompanyInfo(null);
                            	return;
		            		}
                        	AppUtil.log("sdk初始化结果 config:"+config);
                        	AppUtil.log("sdk初始化结果 appInfo:"+appInfo);
                        	// Config is stored through addKsConfig while company info is replaced
                        	// outright. openChatWindow later adds more config through the same
                        	// method.
                        	sessionStore.addKsConfig(config);
                        	sessionStore.setCompanyInfo(appInfo);
                        	// onComplete runs only after both values are stored, so a listener can
                        	// call openChatWindow immediately.
                        	listener.onComplete();
                        }else{
                        	// A non-success result reports the server code but leaves any
                        	// previously stored config and company info in place.
                        	listener.onError(apiResult.getCode(), "sdk初始化失败！");
                        }
					}
				});
	}
	/**-------------------------------------------------------------------------------------------------------------
     * 结束会话
     */
	public void endDialog(){
		// Each bsPath endpoint is the stored bsPath config value with a fixed path appended. These
		// calls therefore depend on config stored by initSdk or openChatWindow.
		String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/app/endDialog.do";
        Map<String, Object> data = sessionStore.getCompanyInfo();
		String recId = CommonUtil.toSafeString(sessionStore.getRecId());
		// Requires company info and a non-empty recId. Without them it returns with no request and
		// no callback.
		if (data == null || CommonUtil.isEmpty(recId))return;
		
		// Sends recId plus the four company credentials from the stored form map, each converted
		// with toSafeString.
		OkHttpUtils.post()
			.url(url)
	    	.addParams("recId", recId) //
	    	.addParams("compId", CommonUtil.toSafeString(data.get("compId"))) //
	    	.addParams("appId", CommonUtil.toSafeString(data.get("appId"))) // 
	    	.addParams("appKey", CommonUtil.toSafeString(data.get("appKey"))) //
	    	.addParams("appSecret", CommonUtil.toSafeString(data.get("appSecret"))) //
	    	.build()//
	    	.execute(new ResultCallback() {
				// A transport failure is ignored, so local visitor info and records stay as they
				// were.
				@Override
				public void onError(Call call, Exception e, int i) {
				}
				@Override
				public void onResponse(ApiResult apiResult, int i) {
		        	// Runs for any parsed response, successful or not. It clears visitor info and
		        	// the conversation id, then removes local dialog records whose recType is 5.
		        	sessionStore.setVisitorInfo(null) ;
		        	sessionStore.setConversationId("") ;
		            //清除类型为5的对话记录
		        	List<HashMap<String,Object>> records = SdkManager.getInstance(context).queryDialogRecords(null);
		        	for (int j=0;j<records.size();j++) {
		        		Map<String,Object> record = records.get(j);
		        		// Type 5 is the type that saveCurrentGoodsRecord writes for the goods
		        		// card, so ending a dialog drops that card.
		        		int recType = CommonUtil.toInteger(record.get("recType"));
		        		if(recType==5){
		        			// Records are removed by their localId. The goods card always uses the
		        			// id goodsCenter.
		        			SdkManager.getInstance(context).clearDialogRecord(CommonUtil.toSafeString(record.get("localId")));
		        		}
		        	}
				}
			});
	}
	/**-------------------------------------------------------------------------------------------------------------
     * 电商打开对话窗口:
     * @param listener
     */
	public void openChatWindow(final cn.jalsavel.listener.ActionListener listener){
		// Fetches the chat session. On success it stores the session's result, config, visitor,
		// customers and client info, then calls onSuccess.
		String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/app/gotoDialog.do";
        Map<String, Object> data = sessionStore.getCompanyInfo();
		// Without company info the listener gets onFailure synchronously, before any network call.
		if (data == null){
			listener.onFailure();
			return;
		}
		// Besides the credentials, it sends the visitor id and app and device details. appDevice
		// joins brand and model with one space, e.g. brand "Acme" and model "X1" give "Acme X1".
		OkHttpUtils//
        .post()//
		.url(url)//
		.addParams("compId", CommonUtil.toSafeString(data.get("compId")))// 
		.addParams("appId", CommonUtil.toSafeString(data.get("appId")))// 
		.addParams("appKey", CommonUtil.toSafeString(data.get("appKey")))// 
		.addParams("appSecret", CommonUtil.toSafeString(data.get("appSecret")))//
		.addParams("visitorId", sessionStore.getVisitorId(context)) //
		.addParams("appEdition", "1.5.01") //
	    .addParams("appName", AppUtil.getAppName(context)) //
	    .addParams("appVersion", AppUtil.getAppVersion(context)) //
	    .addParams("appSys", AppUtil.getSystemVersion()) //
	    .addParams("appDevice", AppUtil.getDeviceBrand() + " " + AppUtil.getDeviceModel()) //
		.build()//
		.execute(new ResultCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onError(Call call, Exception e, int i){
				AppUtil.log("sdk打开聊天窗口失败 i:"+i+" e:"+e.getMessage());
				listener.onFailure();
			}
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ApiResult apiResult, int i) {
				AppUtil.log("sdk打开聊天窗口结果 i:"+i+"  model:"+apiResult);
				// On success the five data entries go into the store. vcaInfo becomes client info,
				// whose solve_status sendMessage and answerFeedback send later.
				if(apiResult.isSuccess()){
					Map data = apiResult.getData();
					String result = (String)data.get("result");
					Map<String, Object> config = (Map<String, Object>)data.get("config");
					Map<String, Object> visitor = (Map<String, Object>)data.get("visitor");
					List<Map> custs = (List<Map>)data.get("custs");
					Map<String, Object> vcaInfo = (Map<String, Object>)data.get("vcaInfo");
                    sessionStore.setConversationResult(result);
	        		sessionStore.addKsConfig(config);
	        		sessionStore.setVisitorInfo(visitor);
	        		sessionStore.setCustomers(custs);
	        		sessionStore.setClientInfo(vcaInfo);
				}else{
					// A non-success result shows a toast with the server code and calls onFailure.
					// The return skips onSuccess, so the listener gets one of the two calls.
					Toast.makeText(context, "sdk窗口打开失败【"+apiResult.getCode()+"】", Toast.LENGTH_LONG).show();
					listener.onFailure();
					return;
				}	
				listener.onSuccess();
			}
		});
	}
	/**-------------------------------------------------------------------------------------------------------------
     * 移动APP客户端发送消息
     * @param content
     * @param listener
     */
	public void sendMessage(String content, final MapListener listener) {
		// Sends chat text for the current recId together with a solve status taken from the stored
		// client info.
		String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/app/sendMessage.do";
        Map<String, Object> data = sessionStore.getCompanyInfo();
		Map<String, Object> vcaInfo = sessionStore.getClientInfo();
		String recId = CommonUtil.toSafeString(sessionStore.getRecId());
		// Returns without calling the listener when company info or recId is missing.
		if (data == null || CommonUtil.isEmpty(recId))return;
		// solveStatus is "0" when no client info is stored. Otherwise it is the stored
		// solve_status passed through toSafeString.
		String solveStatus = "0";
		if(vcaInfo!=null){
			solveStatus = CommonUtil.toSafeString(vcaInfo.get("solve_status"));
		}
		OkHttpUtils.post()//
        .url(url)//
        .addParams("recId", recId) //
        .addParams("compId", CommonUtil.toSafeString(data.get("compId"))) //
        .addParams("appId", CommonUtil.toSafeString(data.get("appId"))) // 
        .addParams("appKey", CommonUtil.toSafeString(data.get("appKey"))) //
        .addParams("appSecret", CommonUtil.toSafeString(data.get("appSecret"))) //
        .addParams("content", CommonUtil.toSafeString(content)) //
        .addParams("solveStatus", solveStatus) //
        .build()//
        .execute(new ResultCallback() {
        	@SuppressWarnings("unchecked")
			@Override
        	public void onError(Call call, Exception e, int i) {
        		AppUtil.log("sdk发送消息失败 i:"+i+" e:"+e.getMessage());
        		listener.onResult("发送消息失败");
        	}
			@SuppressWarnings("unchecked")
            @Override
        	public void onResponse(ApiResult apiResult, int i) {
        		AppUtil.log("sdk发送消息结果 i:"+i+"  model:"+apiResult);
	        	// Success forwards the response data map to onMap. A transport error and a
	        	// non-success result both send the same fixed text to onResult.
	        	if(apiResult.isSuccess()){
	                Map<String, Object> resultMap = apiResult.getData();
	                listener.onMap(resultMap);
	        	}else{
	        		listener.onResult("发送消息失败");
	        	}
        	}
        });
	}
	/**-------------------------------------------------------------------------------------------------------------
     * 发送预测
     * @param content
     */
	public void sendPredicate(String content){
		// Posts the content with the credentials and the current recId. No callback is given, so
		// no outcome reaches the caller.
		String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/app/sendPredicte.do";
        Map<String, Object> data = sessionStore.getCompanyInfo();
		String recId = CommonUtil.toSafeString(sessionStore.getRecId());
		if (data == null || CommonUtil.isEmpty(recId))return;
		OkHttpUtils.post()//
        .url(url)//
        .addParams("recId", recId) //
        .addParams("compId", CommonUtil.toSafeString(data.get("compId"))) //
        .addParams("appId", CommonUtil.toSafeString(data.get("appId"))) // 
        .addParams("appKey", CommonUtil.toSafeString(data.get("appKey"))) //
        .addParams("appSecret", CommonUtil.toSafeString(data.get("appSecret"))) //
        .addParams("content", CommonUtil.toSafeString(content)) //
        .build()//
        .execute(null);
	}
	/**-------------------------------------------------------------------------------------------------------------
     * 发送服务评价
     * @param serviceEvaluate
     * @param serviceEvaluateDesc
     * @param listener
     */
	public void sendServiceEvaluate(final String serviceEvaluate,String serviceEvaluateDesc, final DialogRecordListener listener){
		// Sends a service rating for the current recId. On success it builds a local dialog record
		// describing the rating and passes it to the listener.
		String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/app/sendServiceEvaluate.do";
        Map<String, Object> data = sessionStore.getCompanyInfo();
		String recId = CommonUtil.toSafeString(sessionStore.getRecId());
		if (data == null || CommonUtil.isEmpty(recId))return;
		OkHttpUtils.post()//
	    .url(url)//
	    .addParams("recId", recId) //
	    .addParams("compId", CommonUtil.toSafeString(data.get("compId"))) //
	    .addParams("appId", CommonUtil.toSafeString(data.get("appId"))) // 
	    .addParams("appKey", CommonUtil.toSafeString(data.get("appKey"))) //
	    .addParams("appSecret", CommonUtil.toSafeString(data.get("appSecret"))) //
	    .addParams("serviceEvaluate", serviceEvaluate) //
	    .addParams("serviceEvaluateDesc", serviceEvaluateDesc) //
	    .build()//
	    .execute(new ResultCallback() {
	    	@SuppressWarnings("unchecked")
			@Override
	    	public void onError(Call call, Exception e, int i) {
	    		AppUtil.log("sdk发送服务评价 i:"+i+" e:"+e.getMessage());
				Toast.makeText(context, "sdk发送服务评价失败", Toast.LENGTH_LONG).show();
	    		// A transport error shows a toast and then gives the listener a null record. A
	    		// non-success result, further down, only shows a toast and never calls the
	    		// listener.
	    		listener.onResult(null); 
	    	}
	    	@SuppressWarnings("unchecked")
	        @Override
	    	public void onResponse(ApiResult apiResult, int i) {
	    		AppUtil.log("sdk发送服务评价 i:"+i+"  model:"+apiResult);
	        	if(apiResult.isSuccess()){
	        		Map<String, Object> resultMap = apiResult.getData();
	        		// The record has type 3, the current recId, the visitor id and the server's
	        		// addTime. Its content wraps the rating in marker text; a rating of "5" gives
	        		// "┣sdk_content_valuate_success§5┫".
	        		ModelDialogRecord dialogRecord = new ModelDialogRecord();
                	dialogRecord.setRecId(sessionStore.getRecId());
                	dialogRecord.setVisitorId(sessionStore.getVisitorId(context));
                	dialogRecord.setAddTime(CommonUtil.toSafeString(resultMap.get("addTime")));
                	dialogRecord.setRecType(3);
                	dialogRecord.setRecContent("┣sdk_content_valuate_success§"+serviceEvaluate+"┫");
	            	listener.onDialogRecord(dialogRecord);
	        	}else{
	        		Toast.makeText(context, "sdk发送服务评价失败【"+apiResult.getCode()+"】", Toast.LENGTH_LONG).show();
	        	}
	    	}
	    });
	}
	/**-------------------------------------------------------------------------------------------------------------
     * 发送客户资料
     * @param event
     * @param notiflistener
     */
	public void bindVip(SessionEventList event, final NotifyListener notiflistener){
		// Sends member details as a JSON string in the vipInfo form field, along with the company
		// credentials and app and device details.
		String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/app/ecBindVip.do";
		// Eight member fields are copied from the event. The catch discards any fastjson
		// JSONException and keeps whatever fields were put before it.
		JSONObject eventJson = new JSONObject();
        try {
    		eventJson.put("vipNo", event.getVipNo()); 
    		eventJson.put("vipName", event.getVipName());
    		eventJson.put("address", event.getAddress()); 
    		eventJson.put("birthday", event.getBirthday()); 
    		eventJson.put("gender", event.getGender());  
    		eventJson.put("lastLoginTime", event.getLastLoginTime()); 
    		eventJson.put("phone", event.getPhone()); 
    		eventJson.put("regTime", event.getRegTime()); 
		} catch (JSONException e) {
		}
		// The JSON text is logged and then sent as the vipInfo field.
		String eventInfoStr = eventJson.toString();
		Log.i("KSHttp", eventInfoStr);
		Map<String, Object> data = sessionStore.getCompanyInfo();
		// The company check comes after the JSON is built. event must therefore be non-null even
		// when init has failed, because its getters run first.
		if (data == null){
			notiflistener.onNotify("SDK初始化失败");
			return;
		}
		OkHttpUtils.post()//
	    .addHeader("Content-Type", "application/json")
	    .url(url)//
	    .addParams("compId", CommonUtil.toSafeString(data.get("compId"))) //
	    .addParams("appId", CommonUtil.toSafeString(data.get("appId"))) // 
	    .addParams("vipInfo", CommonUtil.toSafeString(eventInfoStr)) //
	    .addParams("appSecret", CommonUtil.toSafeString(data.get("appSecret"))) //
	    .addParams("visitorId", sessionStore.getVisitorId(context)) //
	    .addParams("appEdition", "1.5.01") //
	    .addParams("appName", AppUtil.getAppName(context)) //
	    .addParams("appVersion", AppUtil.getAppVersion(context)) //
	    .addParams("appSys", AppUtil.getSystemVersion()) //
	    .addParams("appDevice", AppUtil.getDeviceBrand() + " " + AppUtil.getDeviceModel()) //
	    .build()//
	    .execute(new ResultCallback() {
	    	@SuppressWarnings("unchecked")
			@Override
	    	public void onError(Call call, Exception e, int i) {
	    		AppUtil.log("sdk绑定会员结果失败 i:"+i+" e:"+e.getMessage());
	    		notiflistener.onNotify("sdk绑定会员结果失败 i:"+i+" e:"+e.getMessage());
	    	}
	    	@SuppressWarnings("unchecked")
	        @Override
	    	public void onResponse(ApiResult apiResult, int i) {
	    		AppUtil.log("sdk绑定会员结果 i:"+i+"  model:"+apiResult);
                // desc is "success" on success. Otherwise it is the server message, or "fail" when
                // that message is null. The result text reaches the listener through onFail in
                // both cases.
                String desc = "";
	        	if(apiResult.isSuccess()){
	        		Map<String, Object> visitorInfo = apiResult.getData();
	        		// Replaces the stored visitor info with the returned data map.
	        		sessionStore.setVisitorInfo(visitorInfo) ;
                    desc = "success";
	        	}else{
                    desc = apiResult.getMessage();
                    if(desc==null){
                        desc = "fail";
                    }
	        	}
	        	notiflistener.onFail(desc);
	    	}
	    });
	}
	/**-------------------------------------------------------------------------------------------------------------
     * 发送商品足迹
     * @param event
     * @param goods
     * @param notiflistener
     */
	public void sendGoodsTrack(SessionEventList event,GoodsInfo goods,final NotifyListener notiflistener){
		// Reports a viewed product: posts the goods JSON and the member JSON with the credentials,
		// visitor id and app and device details.
		String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/app/ecGoodsTrack.do";
		// Six product fields are copied from goods, so goods must be non-null before any other
		// check runs.
		JSONObject goodsStatus = new JSONObject();
        try {
    		goodsStatus.put("goodsNo", goods.getGoodsNo()); 
    		goodsStatus.put("goodsName", goods.getGoodsName());
    		goodsStatus.put("goodsPrice", goods.getGoodsPrice()); 
    		goodsStatus.put("goodsPhoto", goods.getGoodsPhoto()); 
    		goodsStatus.put("goodsLinks", goods.getGoodsLinks());  
    		goodsStatus.put("attribute", goods.getAttribute()); 
		} catch (JSONException e) {
		}
		String goodsInfoStr = goodsStatus.toString();
		Log.i("KSHttp", goodsInfoStr);
		// The company check sits between the two JSON builds. When it returns early, only goods
		// has been read.
		Map<String, Object> data = sessionStore.getCompanyInfo();
		if (data == null){
			notiflistener.onNotify("SDK初始化失败");
			return;
		}
		JSONObject eventJson = new JSONObject();
        try {
    		eventJson.put("vipNo", event.getVipNo()); 
    		eventJson.put("vipName", event.getVipName());
    		eventJson.put("address", event.getAddress()); 
    		eventJson.put("birthday", event.getBirthday()); 
    		eventJson.put("gender", event.getGender());  
    		eventJson.put("lastLoginTime", event.getLastLoginTime()); 
    		eventJson.put("phone", event.getPhone()); 
    		eventJson.put("regTime", event.getRegTime()); 
		} catch (JSONException e) {
		}
		String eventInfoStr = eventJson.toString();
		OkHttpUtils.post()//
	    .addHeader("Content-Type", "application/json")
	    .url(url)//
	    .addParams("compId", CommonUtil.toSafeString(data.get("compId"))) //
	    .addParams("appId", CommonUtil.toSafeString(data.get("appId"))) // 
	    .addParams("goodsInfo", CommonUtil.toSafeString(goodsInfoStr)) //
	    .addParams("appSecret", CommonUtil.toSafeString(data.get("appSecret"))) //
	    .addParams("visitorId", sessionStore.getVisitorId(context)) //
	    .addParams("vipInfo", eventInfoStr) //
	    .addParams("appEdition", "1.5.01") //
	    .addParams("appName", AppUtil.getAppName(context)) //
	    .addParams("appVersion", AppUtil.getAppVersion(context)) //
	    .addParams("appSys", AppUtil.getSystemVersion()) //
	    .addParams("appDevice", AppUtil.getDeviceBrand() + " " + AppUtil.getDeviceModel()) //
	    .build()//
	    .execute(new ResultCallback() {
	    	@SuppressWarnings("unchecked")
			@Override
	    	public void onError(Call call, Exception e, int i) {
	    		String msg = "sdk发送商品足迹结果失败 i:"+i+" e:"+e.getMessage();
	        	notiflistener.onNotify(msg);
	    	}
	    	@SuppressWarnings("unchecked")
	        @Override
	    	public void onResponse(ApiResult apiResult, int i) {
	    		AppUtil.log("sdk发送商品足迹结果 i:"+i+"  model:"+apiResult);
                // Same desc rule as bindVip: "success", the server message, or "fail" when that
                // message is null.
                String desc = "";
	        	if(apiResult.isSuccess()){
	                Map<String, Object> visitorInfo = apiResult.getData();
	            	// On success the returned data replaces the stored visitor info.
	            	sessionStore.setVisitorInfo(visitorInfo) ;
	            	desc = "success";
	        	}else{
                    desc = apiResult.getMessage();
                    if(desc==null){
                        desc = "fail";
                    }
	        	}
	        	notiflistener.onFail(desc);
	    	}
	    });
	}
	/**-------------------------------------------------------------------------------------------------------------
     * 发送商品咨询
     * @param event
     * @param goods
     * @param notiflistener
     */
	public void sendGoodsConsult(SessionEventList event,GoodsInfo goods,final NotifyListener notiflistener) {
		// Same request shape as sendGoodsTrack but sent to the goods-consult endpoint.
		String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/app/ecGoodsConsult.do";
		JSONObject goodsStatus = new JSONObject();
        try {
    		goodsStatus.put("goodsNo", goods.getGoodsNo()); 
    		goodsStatus.put("goodsName", goods.getGoodsName());
    		goodsStatus.put("goodsPrice", goods.getGoodsPrice()); 
    		goodsStatus.put("goodsPhoto", goods.getGoodsPhoto()); 
    		goodsStatus.put("goodsLinks", goods.getGoodsLinks());  
    		goodsStatus.put("attribute", goods.getAttribute()); 
		} catch (JSONException e) {
		}
		String goodsInfoStr = goodsStatus.toString();
		Log.i("KSHttp", goodsInfoStr);
		Map<String, Object> data = sessionStore.getCompanyInfo();
		if (data == null){
			notiflistener.onNotify("SDK初始化失败");
			return;
		}
		JSONObject eventJson = new JSONObject();
        try {
    		eventJson.put("vipNo", event.getVipNo()); 
    		eventJson.put("vipName", event.getVipName());
    		eventJson.put("address", event.getAddress()); 
    		eventJson.put("birthday", event.getBirthday()); 
    		eventJson.put("gender", event.getGender());  
    		eventJson.put("lastLoginTime", event.getLastLoginTime()); 
    		eventJson.put("phone", event.getPhone()); 
    		eventJson.put("regTime", event.getRegTime()); 
		} catch (JSONException e) {
		}
		String eventInfoStr = eventJson.toString();
		OkHttpUtils.post()//
	    .addHeader("Content-Type", "application/json")
	    .url(url)//
	    .addParams("compId", CommonUtil.toSafeString(data.get("compId"))) //
	    .addParams("appId", CommonUtil.toSafeString(data.get("appId"))) // 
	    .addParams("goodsInfo", CommonUtil.toSafeString(goodsInfoStr)) //
	    .addParams("appSecret", CommonUtil.toSafeString(data.get("appSecret"))) //
	    .addParams("visitorId", sessionStore.getVisitorId(context)) //
	    .addParams("vipInfo", eventInfoStr) //
	    .addParams("appEdition", "1.5.01") //
	    .addParams("appName", AppUtil.getAppName(context)) //
	    .addParams("appVersion", AppUtil.getAppVersion(context)) //
	    .addParams("appSys", AppUtil.getSystemVersion())  //
	    .addParams("appDevice", AppUtil.getDeviceBrand() + " " + AppUtil.getDeviceModel()) //
	    .build()//
	    .execute(new ResultCallback() {
	    	@SuppressWarnings("unchecked")
			@Override
	    	public void onError(Call call, Exception e, int i) {
	    		String msg = "sdk发送商品咨询结果失败 i:"+i+" e:"+e.getMessage();
	        	notiflistener.onNotify(msg);
	    	}
	    	@SuppressWarnings("unchecked")
	        @Override
	    	public void onResponse(ApiResult apiResult, int i) {
	    		AppUtil.log("sdk发送商品咨询结果 i:"+i+"  model:"+apiResult);
                String desc = "";
	        	if(apiResult.isSuccess()){
	                Map<String, Object> visitorInfo = apiResult.getData();
	            	sessionStore.setVisitorInfo(visitorInfo) ;
                    desc = "success";
	        	}else{
                    // Here a non-success desc is the server message as returned, with no "fail"
                    // fallback, so onFail can receive null.
                    desc = apiResult.getMessage();
	        	}
	        	notiflistener.onFail(desc);
	    	}
	    });
	}
	/**-------------------------------------------------------------------------------------------------------------
     * 发送订单
     * @param event
     * @param order
     * @param notiflistener
     */
	public void saveOrderInfo(SessionEventList event,OrderInfo order,final NotifyListener notiflistener) {
		// Sends one order, as JSON, with the member JSON, the credentials and app and device
		// details.
		String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/app/saveOrderInfo.do";
		JSONObject orderJson = new JSONObject();
		JSONObject eventJson = new JSONObject();
		Map<String, Object> data = sessionStore.getCompanyInfo();
		// In this method the company check runs before any JSON is built. order and event are read
		// only once init has stored company info.
		if (data == null){
			notiflistener.onNotify("SDK初始化失败");
			return;
		}
        try {
        	// Thirteen order fields are copied, including the goods value returned by getGoods.
        	orderJson.put("orderNo", order.getOrderNo()); 
    		orderJson.put("addTime", order.getAddTime());
    		orderJson.put("recName", order.getRecName()); 
    		orderJson.put("recAddress", order.getRecAddress()); 
    		orderJson.put("recPhone", order.getRecPhone());  
    		orderJson.put("payWay", order.getPayWay()); 
    		orderJson.put("payTime", order.getPayTime()); 
    		orderJson.put("distributeWay", order.getDistributeWay()); 
    		orderJson.put("status", order.getStatus());  
    		orderJson.put("remark", order.getRemark()); 
    		orderJson.put("goods", order.getGoods()); 
    		orderJson.put("terminalType", order.getTerminalType());  
    		orderJson.put("totalPrice", order.getTotalPrice());  
    		
    		eventJson.put("vipNo", event.getVipNo()); 
    		eventJson.put("vipName", event.getVipName());
    		eventJson.put("address", event.getAddress()); 
    		eventJson.put("birthday", event.getBirthday()); 
    		eventJson.put("gender", event.getGender());  
    		eventJson.put("lastLoginTime", event.getLastLoginTime()); 
    		eventJson.put("phone", event.getPhone()); 
    		// Order and member fields share one try block, so a JSONException stops both and keeps
    		// only the fields put before it.
    		eventJson.put("regTime", event.getRegTime()); 
		} catch (JSONException e) {
		}
		String orderInfoStr = orderJson.toString();
		String eventInfoStr = eventJson.toString();
		// Both JSON texts are logged on one entry, separated by a newline.
		Log.i("KSHttp",orderInfoStr+"\n"+eventInfoStr);
		OkHttpUtils.post()//
	    .addHeader("Content-Type", "application/json")
	    .url(url)//
	    .addParams("compId", CommonUtil.toSafeString(data.get("compId"))) //
	    .addParams("appId", CommonUtil.toSafeString(data.get("appId"))) // 
	    .addParams("orderInfo", CommonUtil.toSafeString(orderInfoStr)) //
	    .addParams("appSecret", CommonUtil.toSafeString(data.get("appSecret"))) //
	    .addParams("visitorId", sessionStore.getVisitorId(context)) //
	    .addParams("vipInfo", eventInfoStr) //
	    .addParams("appEdition", "1.5.01") //
	    .addParams("appName", AppUtil.getAppName(context)) //
	    .addParams("appVersion", AppUtil.getAppVersion(context)) //
	    .addParams("appSys", AppUtil.getSystemVersion()) //
	    .addParams("appDevice", AppUtil.getDeviceBrand() + " " + AppUtil.getDeviceModel()) //
	    .build()//
	    .execute(new ResultCallback() {
	    	@SuppressWarnings("unchecked")
			@Override
	    	public void onError(Call call, Exception e, int i) {
	    		String msg = "sdk发送订单结果失败 i:"+i+" e:"+e.getMessage();
	        	notiflistener.onNotify(msg);
	    	}
	    	@SuppressWarnings("unchecked")
	        @Override
	    	public void onResponse(ApiResult apiResult, int i) {
	    		AppUtil.log("sdk发送订单结果 i:"+i+"  model:"+apiResult);
                String desc = "";
	        	if(apiResult.isSuccess()){
	        		apiResult.getData();
                    // Same desc rule as sendGoodsConsult: "success", or the server message as
                    // returned.
                    desc = "success";
	        	}else{
                    desc = apiResult.getMessage();
	        	}
	        	notiflistener.onFail(desc);
	    	}
	    });
	}
	/**-------------------------------------------------------------------------------------------------------------
     * 同步会员及其订单
     * @param event
     * @param orders
     * @param notiflistener
     */
	public void syncVipList(SessionEventList event,List<OrderInfo> orders,final NotifyListener notiflistener){
		// Starts bindVip and then one saveOrderInfo per order without waiting, so the requests may
		// complete in any order. The listener gets one call per request, 1 + orders.size() in all.
		// A null orders list throws in the loop after bindVip has been sent.
		bindVip(event, notiflistener);
		for (OrderInfo order : orders) {
			saveOrderInfo(event, order, notiflistener);
		}
	}
	/**-------------------------------------------------------------------------------------------------------------
     * 修改订单状态
     * @param event
     * @param order
     * @param notiflistener
     */
	public void updateOrderStatus(SessionEventList event,OrderInfo order,final NotifyListener notiflistener) {
		// Posts to the same saveOrderInfo.do endpoint with the same fields as saveOrderInfo. Only
		// the log and error texts differ.
		String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/app/saveOrderInfo.do";
		JSONObject orderJson = new JSONObject();
		JSONObject eventJson = new JSONObject();
		Map<String, Object> data = sessionStore.getCompanyInfo();
		if (data == null){
			notiflistener.onNotify("SDK初始化失败");
			return;
		}
        try {
        	orderJson.put("orderNo", order.getOrderNo()); 
    		orderJson.put("addTime", order.getAddTime());
    		orderJson.put("recName", order.getRecName()); 
    		orderJson.put("recAddress", order.getRecAddress()); 
    		orderJson.put("recPhone", order.getRecPhone());  
    		orderJson.put("payWay", order.getPayWay()); 
    		orderJson.put("payTime", order.getPayTime()); 
    		orderJson.put("distributeWay", order.getDistributeWay()); 
    		orderJson.put("status", order.getStatus());  
    		orderJson.put("remark", order.getRemark()); 
    		orderJson.put("goods", order.getGoods()); 
    		orderJson.put("terminalType", order.getTerminalType());  
    		orderJson.put("totalPrice", order.getTotalPrice());  
    		
    		eventJson.put("vipNo", event.getVipNo()); 
    		eventJson.put("vipName", event.getVipName());
    		eventJson.put("address", event.getAddress()); 
    		eventJson.put("birthday", event.getBirthday()); 
    		eventJson.put("gender", event.getGender());  
    		eventJson.put("lastLoginTime", event.getLastLoginTime()); 
    		eventJson.put("phone", event.getPhone()); 
    		eventJson.put("regTime", event.getRegTime()); 
		} catch (JSONException e) {
		}
		String orderInfoStr = orderJson.toString();
		String eventInfoStr = eventJson.toString();
		Log.i("KSHttp",orderInfoStr+"\n"+eventInfoStr);
		OkHttpUtils.post()//
	    .addHeader("Content-Type", "application/json")
	    .url(url)//
	    .addParams("compId", CommonUtil.toSafeString(data.get("compId"))) //
	    .addParams("appId", CommonUtil.toSafeString(data.get("appId"))) // 
	    .addParams("orderInfo", CommonUtil.toSafeString(orderInfoStr)) //
	    .addParams("appSecret", CommonUtil.toSafeString(data.get("appSecret"))) //
	    .addParams("visitorId", sessionStore.getVisitorId(context)) //
	    .addParams("vipInfo", eventInfoStr) //
	    .addParams("appEdition", "1.5.01") //
	    .addParams("appName", AppUtil.getAppName(context)) //
	    .addParams("appVersion", AppUtil.getAppVersion(context)) //
	    .addParams("appSys", AppUtil.getSystemVersion()) //
	    .addParams("appDevice", AppUtil.getDeviceBrand() + " " + AppUtil.getDeviceModel()) //
	    .build()//
	    .execute(new ResultCallback() {
	    	@SuppressWarnings("unchecked")
			@Override
	    	public void onError(Call call, Exception e, int i) {
	    		String msg = "sdk修改订单状态结果失败 i:"+i+" e:"+e.getMessage();
	        	notiflistener.onNotify(msg);
	    	}
	    	@SuppressWarnings("unchecked")
	        @Override
	    	public void onResponse(ApiResult apiResult, int i) {
	    		AppUtil.log("sdk修改订单状态结果 i:"+i+"  model:"+apiResult);
                String desc = "";
	        	if(apiResult.isSuccess()){
	        		apiResult.getData();
                    desc = "success";
	        	}else{
                    desc = apiResult.getMessage();
	        	}
	        	notiflistener.onFail(desc);
	    	}
	    });
	}
	/**-------------------------------------------------------------------------------------------------------------
     * 获取当前浏览商品信息
     */
    public void fetchCurrentGoodsInfo(String recId, final NotifyListener notiflistener) {
    	// Uses the recId passed in rather than the stored one, and sends only compId and recId.
    	String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/sdk/app/getCurrentViewGoodsInfo";
        Map<String, Object> data = sessionStore.getCompanyInfo();
        if (data == null){
            notiflistener.onNotify("SDK初始化失败");
            return;
        }
        // Logs the recId passed in before sending.
        Log.i("KSHttp", recId);
        OkHttpUtils.post()//
        .addHeader("Content-Type", "application/json")
        .url(url)//
        .addParams("compId", CommonUtil.toSafeString(data.get("compId"))) //
        .addParams("recId", recId) //
        .build()//
        .execute(new ResultCallback() {
        	@SuppressWarnings("unchecked")
			@Override
        	public void onError(Call call, Exception e, int i) {
        		String msg = "sdk获取当前浏览商品html结果失败 i:"+i+" e:"+e.getMessage();
        		notiflistener.onNotify(msg);
        	}
        	@SuppressWarnings("unchecked")
            @Override
        	public void onResponse(ApiResult apiResult, int i) {
        		AppUtil.log("sdk获取当前浏览商品html i:"+i+"  model:"+apiResult);
        		String desc = "";
	        	// On success the "json" entry of the data is converted to text and delivered as
	        	// desc. Otherwise desc is the server message.
	        	if(apiResult.isSuccess()){
	        		Map<String,Object> resultMap = apiResult.getData();
                    Object jsonO = resultMap.get("json");
                    desc = jsonO.toString();
	        	}else{
                    desc = apiResult.getMessage();
	        	}
	        	notiflistener.onFail(desc);
        	}
        });
    }

	/**-------------------------------------------------------------------------------------------------------------
     * 获取当前浏览商品信息并保存为商品对话记录
     * @param params
     */
    public void saveCurrentGoodsRecord(final Map<String, Object> params) {
    	// Fetches the product currently being viewed and stores it as a local goods card. The
    	// recId comes from the params map.
    	String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/sdk/app/getCurrentViewGoodsInfo";
        Map<String, Object> data = sessionStore.getCompanyInfo();
        Object recIdValue = params.get("recId");
        String recId = recIdValue == null ? null : recIdValue.toString();
        // Returns silently when company info is missing or recId is null or empty; no callback
        // exists to notify.
        if (data == null || recId == null || "".equals(recId))return;
        Log.i("KSHttp", recId);
        OkHttpUtils.post()//
        .addHeader("Content-Type", "application/json")
        .url(url)//
        .addParams("compId", CommonUtil.toSafeString(data.get("compId"))) //
        .addParams("recId", recId) //
        .build()//
        .execute(new ResultCallback() {
			@Override
        	public void onError(Call call, Exception e, int i) {
        		e.getMessage();
        	}
        	@SuppressWarnings("unchecked")
            @Override
        	public void onResponse(ApiResult apiResult, int i) {
        		AppUtil.log("sdk获取当前浏览商品html i:"+i+"  model:"+apiResult);
	        	if(apiResult.isSuccess()){
	        		Map<String,Object> resultMap = apiResult.getData();
	        		resultMap.get("json").toString();
	        		try {
	        			// Parses the returned json text and wraps it as
	        			// {"type":"goods","content":{...}}. It then saves a type 5 record with
	        			// localId goodsCenter, the visitor name from params and the current
	        			// timestamp.
	        			JSONObject goodsJson = JSONObject.parseObject(resultMap.get("json").toString());
	        			JSONObject contentJson = new JSONObject();
	        			contentJson.put("type", "goods");
	        			contentJson.put("content", goodsJson);
	        			Map<String,Object> record = new HashMap<String,Object>();
	        			record.put("senderName", CommonUtil.toSafeString(params.get("visitorName")));
	        			record.put("recType", 5);
	        			record.put("addTime", CommonUtil.nowTimestamp());
	        			record.put("localId", CommonUtil.toSafeString("goodsCenter"));
	        			record.put("recContent", contentJson.toJSONString());
	        			//替换之前的商品记录
	        			SdkManager.getInstance(context).clearDialogRecord("goodsCenter");
	        			SdkManager.getInstance(context).saveDialogRecord(record);
	        		} catch (JSONException e) {
	        		}
	        	}else{
                    apiResult.getMessage();
	        	}
        	}
        });
    }
    
    /*发送商品消息给客服*/
    public void sendGoodsInfoToCustomer(String goodsId, final MapListener listener){
    	// Asks the server to send a product to the agent for the stored recId. The result goes to
    	// onMap on success, or to onResult as "fail" or an error message.
    	String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/sdk/app/sendGoodsInfoToCustomer";
        Map<String, Object> data = sessionStore.getCompanyInfo();
        if (data == null){
            listener.onResult("SDK初始化失败");
            return;
        }
		// Unlike the session calls above, recId is not checked here, so it is sent even when
		// empty.
		String recId = CommonUtil.toSafeString(sessionStore.getRecId());
        OkHttpUtils.post()//
        .addHeader("Content-Type", "application/json")
        .url(url)//
        .addParams("compId", CommonUtil.toSafeString(data.get("compId"))) //
        .addParams("recId", recId) //
        .addParams("goodsId",goodsId)
        .build()//
        .execute(new ResultCallback() {
        	@SuppressWarnings("unchecked")
			@Override
        	public void onError(Call call, Exception e, int i) {
        		String msg = "sdk发送商品信息给客服结果失败 i:"+i+" e:"+e.getMessage();
                listener.onResult(msg);
        	}
        	@SuppressWarnings("unchecked")
            @Override
        	public void onResponse(ApiResult apiResult, int i) {
        		AppUtil.log("sdk发送商品信息给客服结果成功 i:"+i+"  model:"+apiResult);
	        	if(apiResult.isSuccess()){
                    Map<String, Object> resultMap = apiResult.getData();
                    listener.onMap(resultMap);
	        	}else{
                    listener.onResult("fail");
	        	}
        	}
        });
    }
    
	/**-------------------------------------------------------------------------------------------------------------
     * 获取AppKeys
     * @param shopId
     * @param listener
     */
	public void fetchAppKeys(String shopId, final DataListener listener){
		// GET to the current configs URL with the shop id appended; shop "42" gives
		// ".../app/configs/42". No init or stored config is needed.
		String url = currentConfigsUrl + shopId;
        OkHttpUtils.get().url(url).build().execute(new ResultCallback() {
        	@SuppressWarnings("unchecked")
			@Override
        	public void onError(Call call, Exception e, int i){
        		AppUtil.log("sdk获取AppKeys失败结果 i:"+i+"  model:"+e.getMessage());
				listener.onText("sdk获取AppKeys失败结果 i:"+i+"  model:"+e.getMessage());
        	}
        	@SuppressWarnings("unchecked")
            @Override
			public void onResponse(ApiResult apiResult, int i){
        		AppUtil.log("sdk获取AppKeys成功结果 i:"+i+"  model:"+apiResult);  
	        	// On success the result list goes to onList. Otherwise onText gets the server
	        	// message, or "fail" when that message is null.
	        	if(apiResult.isSuccess()){        		
	        		List<HashMap<String, String>> list = apiResult.getList();
	        		listener.onList(list);
	        	}else{
	        		if(apiResult.getMessage()==null){
                        listener.onText("fail");
	        		}else{
                        listener.onText(apiResult.getMessage());
	        		}
	        	}
			}
		});
	} 
	/**-------------------------------------------------------------------------------------------------------------
     * 客户端接收消息
     * @param listener
     */
	public void receiveMessages(final KSService.TickListener listener) {
		// Fetches new messages for the stored recId, hands a non-empty batch to MessageProcessor,
		// and then signals onTick.
		String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/app/requestMessage.do";
        Map<String, Object> data = sessionStore.getCompanyInfo();
		String recId = CommonUtil.toSafeString(sessionStore.getRecId());
		// Without a session, a new thread waits 3000 ms and then calls onTick in finally, so the
		// tick still arrives without any network call. The missing-session path, the error path
		// and the response path each end in one onTick call.
		if (data == null || CommonUtil.isEmpty(recId)){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (Exception e) {
					}finally {
						listener.onTick();
					}
				}
			}).start();
			return;
		}
        OkHttpUtils.post()//
        .url(url)//
        .addParams("recId", recId) //
        .addParams("compId", CommonUtil.toSafeString(data.get("compId"))) //
        .addParams("appId", CommonUtil.toSafeString(data.get("appId"))) // 
        .addParams("appKey", CommonUtil.toSafeString(data.get("appKey"))) //
        .addParams("appSecret", CommonUtil.toSafeString(data.get("appSecret"))) //
        .build()//
        .execute(new ResultCallback() {
        	@SuppressWarnings("unchecked")
			@Override
        	public void onError(Call call, Exception e, int i) {
        		AppUtil.log("sdk接收消息失败 i:"+i+" e:"+e.getMessage());
        		listener.onTick();
        	}
			@SuppressWarnings("unchecked")
            @Override
        	public void onResponse(ApiResult apiResult, int i) {
        		AppUtil.log("sdk接收消息结果 i:"+i+"  model:"+apiResult);
	        	if(apiResult.isSuccess()){
	        		List<Map> messages = apiResult.getList();
	        		// A null or empty list skips processing. run is called directly, so processing
	        		// finishes before onTick is called below.
	        		if(messages!=null && messages.size()>0){
	        			MessageProcessor msgProcessor = new MessageProcessor(context,sessionStore, messages);
	        			msgProcessor.run();
	        		}
	        	}else{
	        		// A non-success result shows a toast, but onTick still follows.
	        		Toast.makeText(context, "sdk消息接收失败【"+apiResult.getCode()+"】", Toast.LENGTH_LONG).show();
	        	}
        		listener.onTick();
        	}
        });
	}
	/**-------------------------------------------------------------------------------------------------------------
     * 查询访客状态和对话记录
     * @param addTime
     * @param listener
     */
	public void queryVisitorStatus(String addTime, final StatusListener listener) {
		// Sends the stored recId and the given addTime. On success it updates visitor info from
		// "viInfo" and saves the "viRecords" entries as local dialog records.
		String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/app/queryInfoAndRecord.do";
        Map<String, Object> data = sessionStore.getCompanyInfo();
		String recId = CommonUtil.toSafeString(sessionStore.getRecId());
		if (data == null || CommonUtil.isEmpty(recId))return;
        OkHttpUtils.post()//
        .url(url)//
        .addParams("recId", recId) //
        .addParams("compId", CommonUtil.toSafeString(data.get("compId"))) //
        .addParams("appId", CommonUtil.toSafeString(data.get("appId"))) // 
        .addParams("appKey", CommonUtil.toSafeString(data.get("appKey"))) //
        .addParams("appSecret", CommonUtil.toSafeString(data.get("appSecret"))) //
        .addParams("addTime", addTime) //
        .build()//
        .execute(new ResultCallback() {
        	@SuppressWarnings("unchecked")
			@Override
        	public void onError(Call call, Exception e, int i) {
        		AppUtil.log("sdk查询访客状态和对话记录 i:"+i+" e:"+e.getMessage());
        		// A transport error reports false. A non-success result only shows a toast and
        		// never calls the listener.
        		listener.onStatus(false);
        	}
			@SuppressWarnings("unchecked")
            @Override
        	public void onResponse(ApiResult apiResult, int i) {
        		AppUtil.log("sdk查询访客状态和对话记录 i:"+i+"  model:"+apiResult);
	        	if(apiResult.isSuccess()){
	        		Map<String,Object> resultMap = apiResult.getData();
	        		final Map<String,Object> viInfo = (Map<String, Object>) resultMap.get("viInfo");
	        		final List<Map<String, Object>> viRecords = (List<Map<String, Object>>) resultMap.get("viRecords");
	        		// The store writes run on a new thread, and onStatus is then called from that
	        		// thread.
	        		new Thread(new Runnable() {
						@Override
						public void run() {
							//先更新访客信息
			        		sessionStore.updateVisitorInfo(viInfo);
			        		//然后再保存数据库
			        		boolean isSuccess = false;
			                List<ModelDialogRecord> dialogRecords = new ArrayList<ModelDialogRecord>();
			                for (Map<String, Object> dr : viRecords) {
	                    		ModelDialogRecord rec = new ModelDialogRecord();
	                    		// Each server entry becomes a ModelDialogRecord with its fields
	                    		// converted through CommonUtil. The visitor id comes from the
	                    		// local store, not from the entry.
	                    		Long recId = CommonUtil.toLong(dr.get("recId"));
	                    		String addTime = CommonUtil.toSafeString(dr.get("addTime"));
	                    		String senderName = CommonUtil.toSafeString(dr.get("senderName"));
	                    		String recContent = CommonUtil.toSafeString(dr.get("recContent"));
	                    		Integer recType = CommonUtil.toInteger(dr.get("recType"));
	                    		rec.setCompId(CommonUtil.toInteger(dr.get("compId")));
	                    		rec.setSenderId(CommonUtil.toInteger(dr.get("senderId")));
	                    		rec.setRecId(recId);
	                    		rec.setVisitorId(sessionStore.getVisitorId(context));
	                    		rec.setRecType(recType);
	                    		rec.setRecContent(recContent);
	                    		rec.setSenderName(senderName);
	                    		rec.setAddTime(addTime);
	                    		rec.setLocalId(CommonUtil.toSafeString(dr.get("localId")));
	                    		dialogRecords.add(rec);
	                		}
	                		// The listener receives the result of saveDialogRecords, after visitor
	                		// info has already been updated.
	                		isSuccess = SdkManager.getInstance(context).saveDialogRecords(dialogRecords);
					    	listener.onStatus(isSuccess);
			            }
			        }).start();
	        	}else{
	        		Toast.makeText(context, "sdk查询访客状态和对话记录失败【"+apiResult.getCode()+"】", Toast.LENGTH_LONG).show();
	           	}
        	}
        });
	}
	/**-------------------------------------------------------------------------------------------------------------
     * 上传文件
     * @param type
     * @param path
     * @param listener
     */
	public void uploadFile(String type, String path, final MapListener listener) {
		// Uploads the file at path for the current recId; type is sent as a separate form field.
		String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/app/uploadFile.do";
        Map<String, Object> data = sessionStore.getCompanyInfo();
		String recId = CommonUtil.toSafeString(sessionStore.getRecId());
		if (data == null || CommonUtil.isEmpty(recId))return;
		OkHttpUtils.post()//
        .url(url)//
        .addParams("type", type) //
        .addParams("recId", recId) //
        .addParams("compId", CommonUtil.toSafeString(data.get("compId"))) //
        .addParams("appId", CommonUtil.toSafeString(data.get("appId"))) // 
        .addParams("appKey", CommonUtil.toSafeString(data.get("appKey"))) //
        .addParams("appSecret", CommonUtil.toSafeString(data.get("appSecret"))) //
        .addFile("file", "file.amr", new File(path))//
        .build()//
        .execute(new ResultCallback() {
        	@SuppressWarnings("unchecked")
			@Override
        	public void onError(Call call, Exception e, int i) {
        		AppUtil.log("sdk发送文件失败 i:"+i+" e:"+e.getMessage());
        		listener.onResult("发送文件失败");
        	}
			@SuppressWarnings("unchecked")
            @Override
        	public void onResponse(ApiResult apiResult, int i) {
        		AppUtil.log("sdk发送文件结果 i:"+i+"  model:"+apiResult);
	        	if(apiResult.isSuccess()){
	                Map<String, Object> resultMap = apiResult.getData();
	                listener.onMap(resultMap);
	        	}else{
	        		// A non-success result shows a toast and then sends the same fixed text to
	        		// onResult that a transport error sends.
	        		Toast.makeText(context, "sdk文件上传失败【"+apiResult.getCode()+"】", Toast.LENGTH_LONG).show();
	        		listener.onResult("发送文件失败");
	        	}
        	}
        });
	}
	/**-------------------------------------------------------------------------------------------------------------
     * 机器人表单类型的反馈
     * @param faqId
     * @param type
     * @param localId
     * @param listener
     */
    public void answerFeedback(String faqId, String type, String localId, final MessageListener listener){
    	// Sends feedback on a bot answer: faqId, type and localId, with the credentials, visitor
    	// id and recId.
    	String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/app/answerFeedback";
	    Map<String, Object> data = sessionStore.getCompanyInfo();
	    String recId = CommonUtil.toSafeString(sessionStore.getRecId());
	    if (data == null || CommonUtil.isEmpty(recId))return;
	    Map<String,Object> vcaInfo = sessionStore.getClientInfo();
	    // solveStatus follows the same rule as in sendMessage: "0" without client info, otherwise
	    // the stored solve_status.
	    String solveStatus = "0";
	    if (vcaInfo != null){
            solveStatus = CommonUtil.toSafeString(vcaInfo.get("solve_status"));
        }
	    OkHttpUtils.post()//
        .url(url)//
        .addParams("compId", CommonUtil.toSafeString(data.get("compId"))) //
        .addParams("appId", CommonUtil.toSafeString(data.get("appId"))) // 
        .addParams("appKey", CommonUtil.toSafeString(data.get("appKey"))) //
        .addParams("appSecret", CommonUtil.toSafeString(data.get("appSecret"))) //
        .addParams("visitorId", sessionStore.getVisitorId(context)) //
        .addParams("recId", recId) //
        .addParams("faqId", faqId) //
        .addParams("type", type) //
        .addParams("solveStatus", solveStatus) //
        .addParams("localId", localId) //
        .build()//
        .execute(new ResultCallback() {
        	@SuppressWarnings("unchecked")
			@Override
        	public void onError(Call call, Exception e, int i) {
        		AppUtil.log("sdk机器人表单反馈 i:"+i+" e:"+e.getMessage());
        		listener.onError(e.getMessage());
        	}
			@SuppressWarnings("unchecked")
            @Override
        	public void onResponse(ApiResult apiResult, int i) {
        		AppUtil.log("sdk机器人表单反馈 i:"+i+"  model:"+apiResult);
        		// Success sends "success" to onMessage. Failure sends the exception message or the
        		// server message to onError.
        		if(apiResult.isSuccess()){
        			listener.onMessage("success");
        		}else{
        			listener.onError(apiResult.getMessage());
        		}
        	}
        });
    }
	/**-------------------------------------------------------------------------------------------------------------
     * 机器人转人工
     */
    public void robotToManualService(){
    	// Asks the server to move the current session from the bot to a human agent. Both outcomes
    	// are only logged, and no caller is notified.
    	String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/app/robotToManualService";
	    Map<String, Object> data = sessionStore.getCompanyInfo();
	    String recId = CommonUtil.toSafeString(sessionStore.getRecId());
	    if (data == null || CommonUtil.isEmpty(recId))return;
	    OkHttpUtils.post()//
        .url(url)//
        .addParams("compId", CommonUtil.toSafeString(data.get("compId"))) //
        .addParams("appId", CommonUtil.toSafeString(data.get("appId"))) // 
        .addParams("appKey", CommonUtil.toSafeString(data.get("appKey"))) //
        .addParams("appSecret", CommonUtil.toSafeString(data.get("appSecret"))) //
        .addParams("visitorId", sessionStore.getVisitorId(context)) //
        .addParams("recId", recId) //
        .build()//
        .execute(new ResultCallback() {
        	@SuppressWarnings("unchecked")
			@Override
        	public void onError(Call call, Exception e, int i) {
        		AppUtil.log("sdk机器人表单转人工 i:"+i+" e:"+e.getMessage());
        	}
			@SuppressWarnings("unchecked")
            @Override
        	public void onResponse(ApiResult apiResult, int i) {
        		AppUtil.log("sdk机器人表单转人工 i:"+i+"  model:"+apiResult);
        		
        	}
        });
    }
	/**-------------------------------------------------------------------------------------------------------------
     * 对话提交表单
     * @param params
     */
	public void sendLeaveWord(Map<String, Object> params) {
		// Requires company info but no recId. linkman and content come from params through
		// toSafeString, and every outcome is shown only as a toast.
		String bsPath = sessionStore.getKsConfigValue("bsPath");
		String url = bsPath + "/app/sendLeaveWord.do";
        Map<String, Object> data = sessionStore.getCompanyInfo();
        if (data == null) {
            Toast.makeText(context, "sdk用户反馈失败", Toast.LENGTH_LONG).show();
            return;
        }
        OkHttpUtils.post()//
        .url(url)//
        .addParams("compId", CommonUtil.toSafeString(data.get("compId"))) //
        .addParams("appId", CommonUtil.toSafeString(data.get("appId"))) // 
        .addParams("appKey", CommonUtil.toSafeString(data.get("appKey"))) //
        .addParams("appSecret", CommonUtil.toSafeString(data.get("appSecret"))) //
        .addParams("visitorId", sessionStore.getVisitorId(context)) //
        .addParams("linkman", CommonUtil.toSafeString(params.get("linkman"))) //
        .addParams("content", CommonUtil.toSafeString(params.get("content"))) //
        .build()//
        .execute(new ResultCallback() {
	    	@SuppressWarnings("unchecked")
			@Override
	    	public void onError(Call call, Exception e, int i) {
				AppUtil.log("sdk用户反馈 i:"+i+" e:"+e.getMessage());
				Toast.makeText(context, "sdk用户反馈失败", Toast.LENGTH_LONG).show();
	    	}
			@SuppressWarnings("unchecked")
	        @Override
	    	public void onResponse(ApiResult apiResult, int i) {
				AppUtil.log("sdk用户反馈 i:"+i+"  model:"+apiResult);
				if(apiResult.isSuccess()){
					Toast.makeText(context, "提交成功，感谢您的反馈！", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(context, "sdk用户反馈失败【"+apiResult.getCode()+"】", Toast.LENGTH_LONG).show();
				}
	    	}
	    });
	}
	/**-------------------------------------------------------------------------------------------------------------
     * 下载文件
     * @param url
     * @param dir
     * @param filename
     */
    public void downloadFile(String url, String dir, String filename){
	    // FileCallBack writes the response body to filename inside dir. Both handlers are empty,
	    // so the caller gets no completion or error signal.
	    OkHttpUtils//
        .get() //
        .url(url) //
        .build() //
        .execute(new FileCallBack(dir,filename) {
		    @Override
		    public void onResponse(File file, int i) {
			
		    }
		    @Override
            public void onError(Call call, Exception e, int i) {
		    	
		    }
	    });
    }
    /**-------------------------------------------------------------------------------------------------------------
     * 是否有有效的会话
     * @return true：有、false：没有
     */
	public boolean hasValidSession(){
		// Delegates to the session store's hasNoLogo check; no network call is made.
		return sessionStore.hasNoLogo();
	}
}

/*
 * Acts as the single entry point of the SDK, joining the session state, the network client and the
 * local SQLite store, which the private constructor builds together. Most public methods pass
 * straight through to the client or the database. The rest read values from the session or convert
 * between ModelDialogRecord and plain maps. The polling service started by startService calls
 * setTickListener each round, which hands the listener on to the client's receiveMessages. All
 * callers share one instance, obtained through getInstance.
 */
package cn.jalsavel.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.jalsavel.KsData;
import cn.jalsavel.KsSdkClient;
import cn.jalsavel.callback.SessionCallback;
import cn.jalsavel.listener.ActionListener;
import cn.jalsavel.listener.DataListener;
import cn.jalsavel.listener.DialogRecordListener;
import cn.jalsavel.listener.MapListener;
import cn.jalsavel.listener.MessageListener;
import cn.jalsavel.listener.NotifyListener;
import cn.jalsavel.listener.StatusListener;
import cn.jalsavel.model.GoodsInfo;
import cn.jalsavel.model.ModelDialogRecord;
import cn.jalsavel.model.OrderInfo;
import cn.jalsavel.model.SessionEventList;
import cn.jalsavel.storage.SdkDatabase;
import cn.jalsavel.util.AppUtil;
import cn.jalsavel.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK核心
 */
public class SdkManager {
    private static SdkManager instance;
    private Context context;
    private KsData session;
    private KsSdkClient connection;
    private SdkDatabase database;
    private Handler handler;

    /**
     * Double-checked lazy creation under the class lock. Only the first caller's context is used,
     * and only its application context is kept, so an Activity or Service passed in is not held by
     * the singleton.
     */
    public static SdkManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private SdkManager(Context appContext) {
        this.context = appContext;
        // Bound to the main looper, so runnables posted here, as in sendPredicate, run on the UI
        // thread whichever thread posts them.
        this.handler = new Handler(Looper.getMainLooper());
        this.session = new KsData();
        // The client is given this same session object, so the client and the getters below share
        // one session.
        this.connection = new KsSdkClient(appContext, this.session);
        this.database = new SdkDatabase(appContext);
    }

    /**
     * 启动轮询服务
     */
    public void startService() {
        // Starting a service that is already running only delivers onStartCommand again. KSService
        // sets up its polling in onCreate, so repeated calls do not start a second loop.
        Intent intent = new Intent(this.context, KSService.class);
        context.startService(intent);
    }

    /**
     * 获取唯一Id
     */
    public String getUserId(){
        return this.session.getConversationResult();
    }

    /**
     * 获取配置的值
     */
    public Object getSessionValue(String key){
        return this.session.getKsConfigValue(key);
    }

    public String getFilePath(){
        return CommonUtil.toSafeString(this.getSessionValue("filePath"));
    }

    public Boolean isWeb(){
        return CommonUtil.toBoolean(this.getSessionValue("isWeb"));
    }

    public String getCompLogo(){
        return CommonUtil.toSafeString(this.getSessionValue("compLogo"));
    }

    /**
     * 是否初始化完成
     */
    public boolean isReady() {
        return this.session.isShielded();
    }

    /**
     * 根据客服Id获取头像
     */
    public String getPortrait(Integer csId){
        // Gives an empty string for a null id, for a customer the session does not find, or for
        // any exception thrown by the lookup.
        if(csId == null) return "";
        Map cs = null;
        try {
            cs = this.session.findCustomer(csId);
            if(cs==null) return "";
            else return CommonUtil.toSafeString(cs.get("portrait"));
        }catch(Exception ex){
            return "";
        }
    }

    /**
     * 获取客服名称
     */
    public String getCompanyName() {
        return this.session.getCurrentCustomerName();
    }

    /**
     * 获取访客ID
     */
    public Integer getVisitorId(){
        return this.session.getCurStatus();
    }

    /**
     * 获取公司Id
     */
    public Integer getCompId(){
        return this.session.getCompId();
    }

    /**
     * 查询本地sqlite聊天记录
     */
    public List queryDialogRecords(String lastTime) {
        // Turns each stored record into a map with seven keys; visitorId and compId are left out.
        // Records come from SdkDatabase.queryDialogRecords for the current visitor: at most 20,
        // oldest first, and only those before lastTime when it is given. Any exception is
        // swallowed and the maps built so far are returned, usually an empty list.
        List maps = new ArrayList();
        try
        {
            List<ModelDialogRecord> dialogRecords = this.database.queryDialogRecords(this.session.getVisitorId(this.context), lastTime);
            for(ModelDialogRecord dialogRecord:dialogRecords) {
                  HashMap map = new HashMap();
                  map.put("recId", dialogRecord.getRecId());
                  map.put("customerId", dialogRecord.getCustomerId());
                  map.put("senderName", dialogRecord.getSenderName());
                  map.put("recType", dialogRecord.getRecType());
                  map.put("recContent", dialogRecord.getRecContent());
                  map.put("addTime", dialogRecord.getAddTime() );
                  map.put("localId", dialogRecord.getLocalId());
                  maps.add(map);
              }
        }
        catch (Exception localException)
        {
        }
        return maps;
    }

    /**
     * 删除本地sqlite聊天记录
     */
    public void clearDialogRecord(String localId) {
        this.database.deleteDialogRecord(localId);
    }

    /**
     * 根据本地ID获取聊天实体
     */
    public ModelDialogRecord findDialogRecord(String localId) {
        return this.database.findDialogRecordByLocalId(localId);
    }

    /**
     * 更新sqlite聊天记录
     */
    public boolean updateDialogRecord(ModelDialogRecord record, String localId) {
        return this.database.updateDialogRecord(record, localId);
    }


    public boolean saveDialogRecords(List<ModelDialogRecord> dialogRecords) {
        // An empty list returns false without opening the database. Otherwise the result is true
        // only when at least one record was new.
        if (dialogRecords.size() == 0) return false;
        return this.database.saveDialogRecords(dialogRecords);
    }

    public boolean saveDialogRecord(Map record) {
        try
        {
            // recId, visitorId, compId and customerId come from the current session; the map
            // supplies only sender, type, content, time and localId. Any exception is printed and
            // gives false, and so does a duplicate rejected by the database.
            ModelDialogRecord dialogRecordModel = new ModelDialogRecord();
            dialogRecordModel.setRecId(this.session.getRecId());
            dialogRecordModel.setVisitorId(this.session.getVisitorId(this.context));
            dialogRecordModel.setCompId(this.session.getCompId());
            dialogRecordModel.setCustomerId(this.session.getCurCsId());
            dialogRecordModel.setSenderName(CommonUtil.toSafeString(record.get("senderName")));
            dialogRecordModel.setRecType(CommonUtil.toInteger(record.get("recType")));
            dialogRecordModel.setRecContent(CommonUtil.toSafeString(record.get("recContent")));
            dialogRecordModel.setAddTime(CommonUtil.toSafeString(record.get("addTime")));
            dialogRecordModel.setLocalId(CommonUtil.toSafeString(record.get("localId")));
            return this.database.saveDialogRecord(dialogRecordModel);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public void useTestServer() {
        connection.useTestServer();
    }

    public void useProductionServer() {
        connection.useProductionServer();

    }

    public void startSession(String sign, String channelInfo, final SessionCallback sessionCallback) {
        connection.initSdk(sign, channelInfo, sessionCallback);
    }

    public void bindVip(SessionEventList vip, NotifyListener listener) {
        connection.bindVip(vip, listener);
    }

    public void sendGoodsTrack(SessionEventList vip, GoodsInfo track, NotifyListener listener) {
        connection.sendGoodsTrack(vip, track, listener);
    }

    public void sendGoodsConsult(SessionEventList vip, GoodsInfo goodsInfo, NotifyListener listener) {
        connection.sendGoodsConsult(vip, goodsInfo, listener);
    }

    public void saveOrderInfo(SessionEventList vip, OrderInfo orderInfo, NotifyListener listener) {
        connection.saveOrderInfo(vip, orderInfo, listener);
    }

    public void updateOrderStatus(SessionEventList vip, OrderInfo orderInfo, NotifyListener listener) {
        connection.updateOrderStatus(vip, orderInfo, listener);
    }

    public void syncVipList(SessionEventList vip, List<OrderInfo> orderInfoList, NotifyListener notifyListener) {
        connection.syncVipList(vip, orderInfoList, notifyListener);
    }

    public void fetchAppKeys(String appId, DataListener listener) {
        connection.fetchAppKeys(appId, listener);
    }

    public void endDialog() {
        connection.endDialog();
    }

    public void openChatWindow(ActionListener actionListener) {
        connection.openChatWindow(actionListener);
    }

    public void sendMessage(String message, MapListener mapListener) {
        connection.sendMessage(message, mapListener);
    }

    public void sendImage(String imagePath, MapListener mapListener) {
        // Images and voice clips share one upload call, told apart only by the type string passed
        // first.
        connection.uploadFile("image", imagePath, mapListener);

    }

    public void sendVoice(String voicePath, MapListener mapListener) {
        connection.uploadFile("voice", voicePath, mapListener);

    }

    public void sendGoodsInfoToCustomer(String agentId, MapListener dataListener) {
        connection.sendGoodsInfoToCustomer(agentId, dataListener);
    }

    public boolean isConnected() {
        return connection.hasValidSession();
    }

    public void fetchCurrentGoodsInfo(NotifyListener notifyListener) {
        // The session's current recId is sent in its decimal string form.
        connection.fetchCurrentGoodsInfo(String.valueOf(this.session.getRecId()), notifyListener);
    }

    public KsData getSessionStore() {
        return session;
    }

    public void answerFeedback(String csId, String score, String flag, final MessageListener messageListener) {
        connection.answerFeedback(csId, score, flag, messageListener);
    }

    public void reconnect() {
        connection.robotToManualService();
    }

    public void downloadFile(String sessionId, String fileId, String localPath) {
        connection.downloadFile(sessionId, fileId, localPath);
    }

    /**
     * 获取当前浏览商品并保存为商品对话记录
     */
    public void saveCurrentGoodsRecord(Map params) {
        connection.saveCurrentGoodsRecord(params);
    }

    public void sendLeaveWord(Map content) {
        connection.sendLeaveWord(content);
    }

    public void sendServiceEvaluate(String score, String reason) {
        connection.sendServiceEvaluate(score, reason, new DialogRecordListener() {

            @Override
            public void onDialogRecord(final ModelDialogRecord dialogRecord) {
                database.saveDialogRecord(dialogRecord);
                List dialogRecords = new ArrayList();
                dialogRecords.add(dialogRecord);
                AppUtil.sendAction(context, "ksaction.receiveMessages", dialogRecords);
            }

            @Override
            public void onResult(String recId2Deletes) {
            }
        });
    }

    public void sendPredicate(final String question){
        // Delays the question by 500 ms on the main looper, so the send happens later and on the
        // UI thread, not on the caller's thread.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connection.sendPredicate(question);
            }
        }, 500);
    }

    public void queryVisitorStatus(StatusListener statusListener) {
        // Nothing is queried and the listener is never called when isEmpty judges the last add
        // time empty, as it does for an empty dialog table, where getLastAddTime gives an empty
        // string.
        String lastAddTime = this.database.getLastAddTime();
        if (CommonUtil.isEmpty(lastAddTime)) return;
        connection.queryVisitorStatus(lastAddTime, statusListener);
    }

    public void setTickListener(KSService.TickListener tickListener) {
        // KSService depends on this: the listener's onTick is what schedules its next round, so
        // polling continues only while the client calls it.
        this.connection.receiveMessages(tickListener);
    }
}

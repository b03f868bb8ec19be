/*
 * Mutable message bean that fastjson can turn into a string and back. toJsonString writes every
 * getter-exposed property. The String constructor parses that text into a temporary instance, then
 * copies every instance field from it into this one. MessageDao stores that string per row and
 * rebuilds messages from it, setting _id from the row afterwards. getSimpleContent maps voice,
 * video, payment and shake types to localized labels and falls back to the raw content for
 * everything else.
 */
package com.sk.weichat.bean.message;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.sk.weichat.R;

import java.io.Serializable;

/**
 * 聊天消息。type：1文字，3语音，6视频，11抖一抖，28红包，29转账，44震动提醒，94回复，95带波形的语音，
 * 104/114通话结束，123通话邀请/接听，125切换为语音通话
 */
public class ChatMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_VIDEO = 6;
    public static final int TYPE_SHAKE = 11;
    public static final int TYPE_RED = 28;
    public static final int TYPE_TRANSFER = 29;
    public static final int TYPE_SHOCK_TEXT = 44;
    public static final int TYPE_REPLY = 94;
    public static final int TYPE_AUDIO = 95;
    /**
     * Row id from MessageDao: set after a successful insert and after loading. It stays 0 on a
     * fresh message.
     */
    private int _id;
    /**
     * MessageDao keeps this unique per owner, so saving a message with an existing packetId again
     * stores nothing.
     */
    private String packetId;
    private int type;
    private String fromUserId;
    private String fromUserName;
    private String toUserId;
    private String toUserName;
    private String toId;
    private String content;
    private String objectId;
    private String filePath;
    private int fileSize;
    private int timeLen;
    /**
     * Primary sort key when MessageDao lists a conversation; rows with equal values fall back to
     * _id order.
     */
    private long timeSend;
    private int isEncrypt;
    private boolean group;
    private boolean sendRead;
    private boolean upload;
    private int uploadSchedule;
    private int messageState;
    private boolean download;
    private boolean decrypted;
    private boolean delayMsg;
    private int isExpired;
    private long deleteTime;
    private boolean loadRemark;
    private boolean moreSelected;
    private boolean verifySignatureFailed;
    private int reSendCount;
    private int readPersons;
    private long readTime;
    private boolean showMucRead;

    /** 阅后即焚：1是 */
    private int isReadDel;

    public ChatMessage() {
    }

    /** 由 toJsonString 的结果还原 */
    public ChatMessage(String json) {
        // fastjson builds a separate instance because a constructor cannot assign to this. Its
        // fields are then copied one by one into the object being constructed.
        ChatMessage message = JSON.parseObject(json, ChatMessage.class);
        // Static fields such as serialVersionUID and the type constants are skipped. Only
        // per-instance state is copied.
        for (java.lang.reflect.Field field : ChatMessage.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                try {
                    // Reflection inside the declaring class may touch its own private fields, so
                    // no setAccessible call is needed here.
                    field.set(this, field.get(message));
                } catch (IllegalAccessException e) {
                    // Turns the checked exception into an unchecked one, so the constructor never
                    // returns a partly filled message silently.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Serializes through the getters, so flags like moreSelected and upload are written too. This
     * string is what MessageDao puts in its json column and later passes back to the String
     * constructor.
     */
    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    /** 会话列表、回复引用里显示的摘要 */
    public String getSimpleContent(Context context) {
        // Voice and waveform voice share one label. Video, red packet, transfer and shake each get
        // their own label.
        switch (type) {
            case TYPE_VOICE:
            case TYPE_AUDIO:
                return context.getString(R.string.msg_voice);
            case TYPE_VIDEO:
                return context.getString(R.string.msg_video);
            case TYPE_RED:
                return context.getString(R.string.msg_red_packet);
            case TYPE_TRANSFER:
                return context.getString(R.string.msg_transfer);
            case TYPE_SHAKE:
                return context.getString(R.string.msg_shake);
            default:
                // Text, reply, shock text and every unlisted type show the raw content, which may
                // be null if none was set.
                return content;
        }
    }

    /**
     * Excluded from JSON so the boolean view never appears in the output. Only the int under the
     * same name is written.
     */
    @JSONField(serialize = false)
    public boolean getIsReadDel() {
        return isReadDel == 1;
    }

    public void setIsReadDel(int isReadDel) {
        this.isReadDel = isReadDel;
    }

    /**
     * Writes the raw int under the name isReadDel, which fastjson feeds back to setIsReadDel(int)
     * on parse. For example, stored 1 becomes "isReadDel":1, is restored as 1, and getIsReadDel
     * then returns true. Any other value, such as 0 or 2, reads as false.
     */
    @JSONField(name = "isReadDel")
    public int getReadDel() {
        return isReadDel;
    }

    public int get_id() {
        return _id;
    }

    /**
     * MessageDao calls this after parsing, because the stored JSON was written before the row id
     * existed.
     */
    public void set_id(int _id) {
        this._id = _id;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getTimeLen() {
        return timeLen;
    }

    public void setTimeLen(int timeLen) {
        this.timeLen = timeLen;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(int isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isSendRead() {
        return sendRead;
    }

    public void setSendRead(boolean sendRead) {
        this.sendRead = sendRead;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public int getUploadSchedule() {
        return uploadSchedule;
    }

    public void setUploadSchedule(int uploadSchedule) {
        this.uploadSchedule = uploadSchedule;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public boolean isDecrypted() {
        return decrypted;
    }

    public void setDecrypted(boolean decrypted) {
        this.decrypted = decrypted;
    }

    public boolean isDelayMsg() {
        return delayMsg;
    }

    public void setDelayMsg(boolean delayMsg) {
        this.delayMsg = delayMsg;
    }

    public int getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(int isExpired) {
        this.isExpired = isExpired;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public boolean isLoadRemark() {
        return loadRemark;
    }

    public void setLoadRemark(boolean loadRemark) {
        this.loadRemark = loadRemark;
    }

    public boolean isMoreSelected() {
        return moreSelected;
    }

    public void setMoreSelected(boolean moreSelected) {
        this.moreSelected = moreSelected;
    }

    public boolean isVerifySignatureFailed() {
        return verifySignatureFailed;
    }

    public void setVerifySignatureFailed(boolean verifySignatureFailed) {
        this.verifySignatureFailed = verifySignatureFailed;
    }

    public int getReSendCount() {
        return reSendCount;
    }

    public void setReSendCount(int reSendCount) {
        this.reSendCount = reSendCount;
    }

    public int getReadPersons() {
        return readPersons;
    }

    public void setReadPersons(int readPersons) {
        this.readPersons = readPersons;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public boolean isShowMucRead() {
        return showMucRead;
    }

    public void setShowMucRead(boolean showMucRead) {
        this.showMucRead = showMucRead;
    }
}

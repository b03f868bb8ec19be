/*
 * Holds the state of one chat session in memory: client and company info, a merged config map,
 * visitor info, the agents who can receive the visitor and the agent currently assigned. Both
 * updateVisitorInfo and setCustomers resolve currentCustomer by matching the visitor's curCsId
 * against each agent's custId. findCustomer walks custs, so setCustomers must run before
 * updateVisitorInfo, and getVisitorId reads companyInfo, so setCompanyInfo must come first.
 * Visitor getters return null or an empty string while visitor info is absent, except
 * getVisitorId, which falls back to a hash.
 */
package cn.jalsavel;

import android.content.Context;

import cn.jalsavel.util.AppUtil;
import cn.jalsavel.util.CommonUtil;
import cn.jalsavel.util.DigestUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据类
 */
public class KsData {

    private Map clientInfo;
    /**
     * 配置信息
     */
    private Map ksConfig = new HashMap();
    /**
     * 访客信息
     */
    private Map visitorInfo;
    /**
     * 公司信息
     */
    private Map companyInfo;
    /**
     * 接待客服完整信息
     */
    private Map currentCustomer;
    /**
     * 所有可接待的员工集合
     */
    private List<Map> custs;
    /**
     * 本次会话编号
     */
    private String conversationId;
    /**
     * 屏蔽状态
     */
    private boolean isShielded;
    /**
     * 结束状态说明
     */
    private String conversationResult;

    /**
     * 获取clientInfo
     */
    public Map getClientInfo() {
        return clientInfo;
    }

    /**
     * 设置clientInfo
     */
    public void setClientInfo(Map clientInfo) {
        // A null argument is ignored, so the previous client info stays in place.
        if (clientInfo == null) {
            return;
        }
        this.clientInfo = clientInfo;
    }

    /**
     * 结束状态说明
     */
    public void setConversationResult(String conversationResult) {
        this.conversationResult = conversationResult;
        // Only the exact string isShiled marks the session as shielded; any other value, including
        // null, clears the flag and overrides an earlier setShielded(true).
        if ("isShiled".equals(this.conversationResult)) {
            isShielded = true;
        } else {
            isShielded = false;
        }
        AppUtil.log("KSData conversationResult:" + conversationResult);
    }

    /**
     * 获取结束状态说明
     */
    public String getConversationResult() {
        return conversationResult;
    }

    /**
     * 添加配置
     */
    public void addKsConfig(Map ksConfig) {
        if (ksConfig == null) {
            return;
        }
        // Merges into the held map: existing keys are overwritten and others kept, so repeated
        // calls accumulate configuration.
        this.ksConfig.putAll(ksConfig);
        AppUtil.log("KSData ksConfig:" + this.ksConfig);
    }

    /**
     * 设置配置
     */
    public void setKsConfig(Map ksConfig) {
        if (ksConfig == null) {
            return;
        }
        // Replaces the held map with the caller's instance and drops earlier merges; later
        // addKsConfig calls write into that same instance.
        this.ksConfig = ksConfig;
    }

    /**
     * 获取配置项
     */
    public <T> T getKsConfigValue(String key) {
        // The cast is unchecked, so a value of the wrong type fails with ClassCastException only
        // where the caller assigns it; a missing key gives null.
        return (T) ksConfig.get(key);
    }

    /**
     * 设置公司信息
     */
    public void setCompanyInfo(Map companyInfo) {
        this.companyInfo = companyInfo;
    }

    /**
     * 获取公司信息
     */
    public Map getCompanyInfo() {
        return companyInfo;
    }

    /**
     * 获取公司信息项
     */
    public Object getCompanyInfoValue(String key) {
        return companyInfo.get(key);
    }

    /**
     * 设置访客信息
     */
    public void setVisitorInfo(Map visitorInfo) {
        this.visitorInfo = visitorInfo;
    }

    /**
     * 设置会话编号
     */
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * 获取会话编号
     */
    public String getConversationId() {
        return conversationId;
    }

    /**
     * 更新访客信息
     */
    public void updateVisitorInfo(Map visitorInfo) {
        if (visitorInfo == null) {
            return;
        }
        if (this.visitorInfo == null) {
            this.visitorInfo = new HashMap();
        }
        this.visitorInfo.putAll(visitorInfo);

        // Read from the merged map, so an update without curCsId keeps the stored agent; when
        // conversion yields null, 0 is stored.
        Integer curCsId = CommonUtil.toInteger(this.visitorInfo.get("curCsId"));
        if (curCsId == null) {
            curCsId = 0;
        }
        this.visitorInfo.put("curCsId", curCsId);

        if (curCsId != null) {
            // Becomes null when no agent has an equal custId; Integer.equals matches only Integer
            // values, so a custId held as a Long never matches.
            this.currentCustomer = findCustomer(curCsId);
        }


        // Status is read from the incoming update, not the merged map: an update with curStatus 6
        // discards all visitor info, after which getRecId returns null and getVisitorName returns
        // an empty string, while currentCustomer keeps the agent just resolved.
        Integer curStatus = CommonUtil.toInteger(visitorInfo.get("curStatus"));
        if (curStatus != null && curStatus.intValue() == 6) {
            this.visitorInfo = null;
        }
    }

    /**
     * 获取访客信息
     */
    public Map getVisitorInfo() {
        return visitorInfo;
    }

    /**
     * 获取屏蔽状态
     */
    public boolean isShielded() {
        return this.isShielded;
    }

    /**
     * 设置屏蔽状态
     */
    public void setShielded(boolean isShielded) {
        this.isShielded = isShielded;
    }

    /**
     * 设置所有可接待员工集合
     */
    public void setCustomers(List<Map> getCustomersList) {
        if (getCustomersList == null) {
            return;
        }
        this.custs = getCustomersList;
        if (visitorInfo != null) {
            // Stops at the first agent whose custId equals the stored curCsId; if none matches,
            // the earlier currentCustomer is kept, unlike updateVisitorInfo, which clears it.
            for (Map cust : custs) {
                Object recCustId = visitorInfo.get("curCsId");
                if (recCustId != null && recCustId.equals(cust.get("custId"))) {
                    this.currentCustomer = cust;
                    break;
                }
            }
        }
        AppUtil.log("KSData custs:" + this.custs);
    }

    /**
     * 获取当前客服名称
     */
    public String getCurrentCustomerName(){
        if (currentCustomer == null){
            // Empty string when no agent is assigned, but null when the agent map has no nickName.
            return "";
        }
        return (String) currentCustomer.get("nickName");
    }

    /**
     * 根据员工ID查询员工信息
     */
    public Map findCustomer(Integer custId) {
        for (Map cust : custs) {
            if (custId.equals(cust.get("custId"))) {
                return cust;
            }
        }
        return null;
    }

    /**
     * 获取会话ID
     */
    public Long getRecId() {
        return visitorInfo != null ? CommonUtil.toLong(visitorInfo.get("recId")) : null;
    }

    /**
     * 获取访客唯一标识
     */
    public String getVisitorId(Context context) {
        if (visitorInfo != null) {
            if (visitorInfo.get("visitorId") == null) {
                // Without a visitorId, the identifier is the MD5 of appKey followed by the device
                // id, e.g. appKey k and device d hash the string kd, so it is the same on every
                // call for one app on one device.
                return DigestUtil.md5(companyInfo.get("appKey") + AppUtil.getDeviceId(context));
            }
            return (String) visitorInfo.get("visitorId");
        }
        return DigestUtil.md5(companyInfo.get("appKey") + AppUtil.getDeviceId(context));
    }

    /**
     * 获取访客名称
     */
    public String getVisitorName() {
        return visitorInfo != null ? (String) visitorInfo.get("visitorName") : "";
    }

    /**
     * 获取状态
     */
    public Integer getCurStatus() {
        return visitorInfo != null ? CommonUtil.toInteger(visitorInfo.get("curStatus")) : null;
    }

    /**
     * 获取接待客服ID
     */
    public Integer getCurCsId() {
        return visitorInfo != null ? CommonUtil.toInteger(visitorInfo.get("curCsId")) : null;
    }

    /**
     * 获取公司ID
     */
    public Integer getCompId() {
        return companyInfo != null ? CommonUtil.toInteger(companyInfo.get("compId")) : null;
    }

    /**
     * 是否不显示Logo
     */
    public boolean hasNoLogo() {
        // A missing or null noLogo gives false; otherwise CommonUtil.toBoolean decides.
        if (ksConfig == null || ksConfig.get("noLogo") == null) {
            return false;
        }
        return CommonUtil.toBoolean(ksConfig.get("noLogo"));
    }

}

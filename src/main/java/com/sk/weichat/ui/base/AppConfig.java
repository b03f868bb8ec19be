/*
 * Holds the app-wide session and server settings: the logged-in User, its access token, and a
 * Config of endpoint URLs built from one base address. The lazily created singleton restores the
 * session from preferences on first use, and login replaces it both in memory and in preferences.
 * loadConfig, updateBalance and the two sendMessage methods make HTTP calls to the Config URLs.
 * Their results update shared fields and persist the user, and other screens are told through
 * broadcasts limited to this package.
 */
package com.sk.weichat.ui.base;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.MessageDao;
import com.sk.weichat.socket.msg.MessageHead;
import com.sk.weichat.util.PrefUtil;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtils;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 核心管理：登录用户、登录状态(accessToken)、服务器配置(地址、钱包开关、红包上限)、发消息
 */
public class AppConfig {

    /** 聊天记录有变化(如发出了红包消息)的广播 */
    public static final String ACTION_MESSAGE_CHANGED = "com.sk.weichat.message_changed";

    /** 登录用户资料变化的广播 */
    public static final String ACTION_SELF_DATA_NOTIFY = "androidx.multidexsync_self_data_notify";

    /**
     * Created on the first getInstance call from the application object, so it is available before
     * any activity exists. The synchronized getter stops two threads from building separate
     * instances.
     */
    private static AppConfig instance;

    /**
     * A final reference: loadConfig overwrites fields of this same object, so anyone holding the
     * Config sees the new switches and limits.
     */
    private final Config config;
    private User self;
    /**
     * Also final and changed in place, so a SelfStatus obtained from getSelfStatus reflects later
     * logins.
     */
    private final SelfStatus status = new SelfStatus();

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig(MyApplication.getInstance());
        }
        return instance;
    }

    private AppConfig(Context context) {
        config = getUrlConfig(context);
        // The user JSON and the token are stored under separate preference keys and restored
        // independently; isLogin needs both.
        String user = PrefUtil.getString(context, "login_user", null);
        self = user == null ? null : JSON.parseObject(user, User.class);
        // Reads the saved token through getLoginUser; a null token means no saved login.
        status.accessToken = getLoginUser(context).accessToken;
    }

    public User getSelf() {
        return self;
    }

    public SelfStatus getSelfStatus() {
        return status;
    }

    public Config getConfig() {
        return config;
    }

    public boolean isLogin() {
        // Example: a stored user with no saved token gives false, so LoginActivity shows the login
        // form.
        return self != null && status.accessToken != null;
    }

    /** 保存登录用户和token */
    public void login(Context context, User user, String accessToken) {
        self = user;
        status.accessToken = accessToken;
        // Saving under the keys the constructor reads lets the next process start already logged
        // in.
        PrefUtil.putString(context, "login_user", JSON.toJSONString(user));
        PrefUtil.putString(context, "access_token", accessToken);
    }

    /** 保存的登录状态(accessToken) */
    public static SelfStatus getLoginUser(Context context) {
        // Returns a new object, unlike getSelfStatus, so changing it does not affect the live
        // session.
        SelfStatus saved = new SelfStatus();
        saved.accessToken = PrefUtil.getString(context, "access_token", null);
        return saved;
    }

    /** 发给好友(toUserId)或群(群jid)，对方轮询时收到 */
    public void sendMessage(String toUserId, ChatMessage message) {
        Map<String, String> params = new HashMap<>();
        params.put("toUserId", toUserId);
        // The message is sent as its own JSON string in a parameter, next to the recipient id.
        params.put("message", message.toJsonString());
        HttpUtils.post().url(config.messageSendUrl).params(params).build().execute(new BaseCallback<Void>(Void.class) {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                // The boolean from checkSuccess is not used; nothing is retried and no status
                // changes after a failed send.
                Result.checkSuccess(MyApplication.getInstance(), result);
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showNetworkError(MyApplication.getInstance());
            }
        });
    }

    /** 服务器地址来自设置：系统属性im.server，否则字符串资源im_server */
    public static Config getUrlConfig(Context context) {
        // Example: when the im.server system property is set, its value is the base; otherwise the
        // im_server string resource is. Each URL is the base plus a fixed path such as
        // /user/login.
        return new Config(System.getProperty("im.server", context.getString(R.string.im_server)));
    }

    /** 取服务器配置(钱包开关等) */
    public void loadConfig(final Runnable done) {
        // The response is parsed into a separate Config, and only the wallet switch and the two
        // red-packet limits are copied from it; any URLs it holds are ignored.
        HttpUtils.get().url(config.configUrl).build().execute(new BaseCallback<Config>(Config.class) {
            @Override
            public void onResponse(ObjectResult<Config> result) {
                // On a non-success code the defaults, or the values from an earlier load, stay in
                // place.
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    config.walletEnabled = result.getData().walletEnabled;
                    config.maxRedPacketAmount = result.getData().maxRedPacketAmount;
                    config.maxRedPacketCount = result.getData().maxRedPacketCount;
                }
                // done runs in both callbacks, so a caller waiting on it continues even when the
                // request fails.
                done.run();
            }

            @Override
            public void onError(Call call, Exception e) {
                done.run();
            }
        });
    }

    /** 按消息头发出一条红包消息(群聊或单聊)，message带红包id和类型，存入本地记录 */
    public void sendMessage(MessageHead head, ChatMessage message) {
        // Uses the application context, so this works without an activity.
        Context context = MyApplication.getInstance();
        // Type, text and packet id are always set here, replacing anything the caller set for
        // them. Routing and sender fields come from head and self.
        message.setType(ChatMessage.TYPE_RED);
        message.setContent(context.getString(R.string.msg_red_packet));
        message.setPacketId(head.getMessageId());
        // from has the form userId/device; for example, "42/android" gives "42", and a string with
        // no slash is used whole.
        message.setFromUserId(head.getFrom().split("/")[0]);
        // Reads the logged-in user, so this must run after login, since self is null before it.
        message.setFromUserName(self.getNickName());
        message.setToUserId(head.getTo());
        // chatType 2 means a group chat; any other value is treated as one-to-one.
        message.setGroup(head.getChatType() == 2);
        message.setTimeSend(TimeUtils.now());
        // Saved locally under the recipient or group id before the network send, so the record
        // exists even if the send fails.
        MessageDao.getInstance().saveMessage(self.getUserId(), head.getTo(), message);
        // Hands off to the overload that posts the message to messageSendUrl for the same
        // recipient.
        sendMessage(head.getTo(), message);
    }

    /** 通知聊天界面重新读取记录 */
    public static void notifyChanged() {
        Context context = MyApplication.getInstance();
        // setPackage limits delivery to this app's own receivers.
        context.sendBroadcast(new Intent(ACTION_MESSAGE_CHANGED).setPackage(context.getPackageName()));
    }

    /** 取余额，更新登录用户并发出资料变化广播 */
    public static void updateBalance() {
        final AppConfig appConfig = getInstance();
        Map<String, String> params = new HashMap<>();
        // Uses the singleton's current token at the time of the call.
        params.put("access_token", appConfig.status.accessToken);
        HttpUtils.get().url(appConfig.config.balanceUrl).params(params).build().execute(new BaseCallback<Double>(Double.class) {
            @Override
            public void onResponse(ObjectResult<Double> result) {
                // Nothing is updated when no user is loaded by the time the response arrives.
                if (result.getResultCode() == Result.CODE_SUCCESS && appConfig.self != null) {
                    appConfig.self.setBalance(result.getData());
                    Context context = MyApplication.getInstance();
                    // Saves the whole user so the new balance survives a restart, then tells other
                    // screens to reload.
                    PrefUtil.putString(context, "login_user", JSON.toJSONString(appConfig.self));
                    context.sendBroadcast(new Intent(ACTION_SELF_DATA_NOTIFY).setPackage(context.getPackageName()));
                }
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }

    /**
     * A mutable holder shared by reference; accessToken is null when no login is saved.
     */
    public static class SelfStatus {
        public String accessToken;
    }

    /** 接口地址和开关 */
    public static class Config {
        public String apiUrl;
        public String loginUrl;
        public String configUrl;
        public String friendsUrl;
        public String balanceUrl;
        public String avatarUrl;
        public String addMoneyUrl;
        public String scanRechargeUrl;
        public String withdrawAccountListUrl;
        public String withdrawAccountDeleteUrl;
        public String withdrawUrl;
        public String bankRechargeUrl;
        public String rechargeConfirmUrl;
        public String rechargeQueryUrl;
        public String consumeRecordUrl;
        public String messageSendUrl;
        public String messagePollUrl;
        public String transferDetailUrl;
        public String redPacketSendUrl;
        public String sendMucRedPacketUrl;
        public String roomGetUrl;
        public String roomMemberListUrl;
        public String redPacketBlackListAddUrl;
        /**
         * Defaults that apply until loadConfig succeeds and remain if it fails: wallet on, and red
         * packets limited to an amount of 200 and a count of 100.
         */
        public boolean walletEnabled = true;
        public double maxRedPacketAmount = 200;
        public int maxRedPacketCount = 100;

        /**
         * Leaves every URL null, so on such an instance only the switches and limits carry values.
         */
        public Config() {
        }

        /**
         * Package-private. Each URL is the base plus a fixed path, computed once here, so changing
         * apiUrl afterwards does not update the URLs; a new Config must be built instead.
         */
        Config(String apiUrl) {
            this.apiUrl = apiUrl;
            loginUrl = apiUrl + "/user/login";
            configUrl = apiUrl + "/config";
            friendsUrl = apiUrl + "/friends/list";
            balanceUrl = apiUrl + "/user/balance";
            avatarUrl = apiUrl + "/avatar/get";
            addMoneyUrl = apiUrl + "/pay/addMoney";
            scanRechargeUrl = apiUrl + "/pay/scanRecharge";
            withdrawAccountListUrl = apiUrl + "/withdraw/account/list";
            withdrawAccountDeleteUrl = apiUrl + "/withdraw/account/delete";
            withdrawUrl = apiUrl + "/withdraw";
            bankRechargeUrl = apiUrl + "/recharge/bank";
            rechargeConfirmUrl = apiUrl + "/recharge/confirm";
            rechargeQueryUrl = apiUrl + "/recharge/query";
            consumeRecordUrl = apiUrl + "/bill/records";
            messageSendUrl = apiUrl + "/message/send";
            messagePollUrl = apiUrl + "/message/poll";
            transferDetailUrl = apiUrl + "/transfer/detail";
            redPacketSendUrl = apiUrl + "/redPacket/send";
            sendMucRedPacketUrl = apiUrl + "/redPacket/sendMuc";
            roomGetUrl = apiUrl + "/room/get";
            roomMemberListUrl = apiUrl + "/room/member/list";
            redPacketBlackListAddUrl = apiUrl + "/room/redPacketBlackList/add";
        }
    }
}

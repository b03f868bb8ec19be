/*
 * Collects an amount and either a greeting or a key phrase, pays for a red packet addressed to one
 * user, and announces it as a chat message. Two tabs share the dialog: packetMode 0 uses the
 * amount and greeting fields, and packetMode 1 uses the second amount field and the key phrase.
 * Both send buttons go through onClick, which validates the amount and asks PayTypeHelper for a
 * payment route. The default route collects a pay password, builds signed parameters through
 * PayHelper.securePay and calls the send URL, while the Yeepay route finishes through EventBus
 * events. Every route ends in postRedPacketMessage, which posts the message and closes the dialog.
 */
package com.sk.weichat.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.event.EventTransfer;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.redpacket.RedPacket;
import com.sk.weichat.helper.PayHelper;
import com.sk.weichat.helper.PayTypeHelper;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.helper.YeepayHelper;
import com.sk.weichat.ui.base.AppConfig;
import com.sk.weichat.ui.yeepay.PayConfirmEvent;
import com.sk.weichat.ui.yeepay.PayResultEvent;
import com.sk.weichat.util.AmountTextWatcher;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.util.money.MoneyFormatter;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

public class SendRedDialog extends Dialog implements View.OnClickListener {
    LayoutInflater inflater;
    // 拼手气按钮
    private TextView ptButton;
    // 口令按钮
    private TextView klButton;
    // 拼手气布局
    private RelativeLayout ptLayout;
    // 口令布局
    private RelativeLayout klLayout;
    // 红包总金额
    private EditText moneyEdit;
    // 口令红包总金额输入
    private EditText moneyKlEdit;
    // 口令
    private EditText passwordEdit;
    // 祝福
    private EditText blessingEdit;

    // 控制背景图片
    private RelativeLayout mainBackground;
    private int count;
    private List<View> viewList;
    private List<String> itemList;
    // 普通红包 拼手气红包
    private String packetType;
    /**
     * This is set on the first postRedPacketMessage call and not cleared again. One dialog
     * instance therefore posts at most one message, even if several success paths fire.
     */
    private boolean sending =false;
    // 当前页
    private int packetMode = 0;

    private String toUserName;
    private String toUserId;

    private Activity activity;
    /**
     * 红包信息
     */
    private String content;

    /**
     * Supplies the login state, the current user, the maximum amount and the send URL used below.
     */
    private AppConfig coreManager;

    public SendRedDialog(String toUserName, String toUserId, Activity activity, AppConfig coreManager) {
        super(activity, R.style.BottomDialog);
        this.toUserName = toUserName;
        this.toUserId = toUserId;
        this.activity = activity;
        this.coreManager = coreManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket);
        // Registered here and unregistered in onStop. The Yeepay event handlers below are only
        // called while this registration is active.
        EventBus.getDefault().register(this);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);
        Display d =getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Sets the window to the display's full width, and the bottom gravity above anchors it to
        // the lower edge.
        p.width = d.getWidth();
        getWindow().setAttributes(p);

        initView();


    }

    private void initView() {
        ptLayout = findViewById(R.id.pt_ln);
        mainBackground = findViewById(R.id.main_bg);
        klLayout = findViewById(R.id.kl_ln);
        ptButton = findViewById(R.id.pt_btn);
        klButton = findViewById(R.id.kl_btn);
        moneyEdit = findViewById(R.id.edit_money);
        blessingEdit = findViewById(R.id.edit_blessing);
        moneyKlEdit = findViewById(R.id.edit_money_kl);
        passwordEdit = findViewById(R.id.edit_password);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strips leading and trailing whitespace as the user types. Replacing the text
                // fires afterTextChanged again, but by then the lengths match and the replace is
                // skipped, which ends the recursion. For example, " ab" becomes "ab" and the
                // second pass leaves it alone.
                String content = s.toString().trim();
                if (s.length() != content.length()) {
                    s.replace(0, s.length(), content);
                }
            }
        });
        TextView tvAmountOfMoney = findViewById(R.id.tv_amount_of_money);
        TextView tvAmountOfMoneyKl = findViewById(R.id.tv_amount_of_money_kl);
        TextView JinETv = findViewById(R.id.JinETv);
        TextView JinETv_kl = findViewById(R.id.JinETv_kl);
        TextView textviewtishi = findViewById(R.id.textviewtishi);
        TextView yuanTv = findViewById(R.id.yuanTv);
        TextView yuanTv_kl = findViewById(R.id.yuanTv_kl);
        JinETv.setText(activity.getString(R.string.hint_money));
        textviewtishi.setText(activity.getString(R.string.hint_red_packet_key));

        JinETv_kl.setText(activity.getString(R.string.total_money));

        yuanTv.setText(activity.getString(R.string.yuan));
        yuanTv_kl.setText(activity.getString(R.string.yuan));

        moneyEdit.setHint(R.string.input_gift_count);
        blessingEdit.setHint(activity.getString(R.string.auspicious));

        moneyKlEdit.setHint(R.string.input_gift_count);
        passwordEdit.setHint(activity.getString(R.string.want_open_gift));

        TextView setKouLinTv = findViewById(R.id.setKouLinTv);
        setKouLinTv.setText(activity.getString(R.string.message_red_new));
        Button send = findViewById(R.id.btn_sendRed);
        send.setOnClickListener(this);
        Button send_kl = findViewById(R.id.btn_sendRed_kl);
        send_kl.setOnClickListener(this);
        send.requestFocus();
        send.setClickable(true);
        send_kl.requestFocus();
        send_kl.setClickable(true);
        // 监听金额的变化
        AmountTextWatcher watcher = new AmountTextWatcher(moneyEdit, tvAmountOfMoney, send, activity);
        // Each amount field gets its own watcher, bound to its own display label and send button,
        // so the two tabs track their totals separately.
        AmountTextWatcher watcherKl = new AmountTextWatcher(moneyKlEdit, tvAmountOfMoneyKl, send_kl, activity);
        moneyEdit.addTextChangedListener(watcher);
        moneyKlEdit.addTextChangedListener(watcherKl);
        // Opens a numeric keyboard that allows a decimal point. The text is still parsed with
        // Double.parseDouble when sending.
        moneyEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        moneyKlEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inflater = LayoutInflater.from(activity);
        ptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Switching to mode 0 clears the fields of the key-phrase tab, so going back to
                // that tab starts empty.
                packetMode = 0;
                ptLayout.setVisibility(View.VISIBLE);
                klLayout.setVisibility(View.GONE);
                mainBackground.setBackgroundResource(R.mipmap.red_bg1);
                ptButton.setBackgroundResource(R.drawable.red_selector_bg);
                klButton.setBackgroundResource(R.drawable.red_unselector);
                ptButton.setTextColor(activity.getResources().getColor(R.color.white));
                klButton.setTextColor(activity.getResources().getColor(R.color.red_unselector));

                moneyKlEdit.setText("");
                passwordEdit.setText("");

            }
        });
        klButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Switching to mode 1 clears the amount and greeting of the normal tab in the same
                // way.
                packetMode = 1;
                ptLayout.setVisibility(View.GONE);
                klLayout.setVisibility(View.VISIBLE);
                mainBackground.setBackgroundResource(R.mipmap.red_bg2);
                klButton.setBackgroundResource(R.drawable.red_selector_bg);
                ptButton.setBackgroundResource(R.drawable.red_unselector);
                klButton.setTextColor(activity.getResources().getColor(R.color.white));
                ptButton.setTextColor(activity.getResources().getColor(R.color.red_unselector));

                moneyEdit.setText("");
                blessingEdit.setText("");
            }
        });

    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and the activity's focused view
        // has a window token. Otherwise there is nothing to hide it from.
        if (imm != null && imm.isActive() && activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String moneyStr = null;
        String messageStr = null;
        // Both send buttons share this case. packetMode decides which fields are read, not which
        // button was pressed.
        switch (v.getId()) {
            //发送红包
            case R.id.btn_sendRed:
            case R.id.btn_sendRed_kl: {
                // 产生红包
                if (packetMode == 0) {
                    moneyStr = moneyEdit.getText().toString();// 总金额
                    messageStr = blessingEdit.getText().toString();// 红包祝福语
                    if (TextUtils.isEmpty(messageStr)) {
                        // An empty greeting falls back to the field's hint text, so this mode
                        // never sends an empty message.
                        messageStr = blessingEdit.getHint().toString();
                    }
                } else if (packetMode == 1) {
                    moneyStr = moneyKlEdit.getText().toString();// 总金额
                    messageStr = passwordEdit.getText().toString();// 口令
                    if (TextUtils.isEmpty(messageStr)) {
                        messageStr = passwordEdit.getHint().toString();
                        // An empty key phrase falls back to the hint with its first character
                        // removed. For a hint of length n, this keeps characters 1 to n-1.
                        messageStr = messageStr.substring(1, messageStr.length());
                    }

                }
                // An empty amount stops here with a prompt, and no payment is started.
                if (TextUtils.isEmpty(moneyStr)) {
                    ToastUtils.showToast(activity, activity.getString(R.string.input_gift_count));
                    return;
                }
                // The accepted range is greater than 0 and at most maxRedPacketAmount. With a
                // maximum of 500, "500" passes, while "0" and "500.01" are rejected with a toast.
                if (Double.parseDouble(moneyStr) > coreManager.getConfig().maxRedPacketAmount || Double.parseDouble(moneyStr) <= 0) {
                    ToastUtils.showToast(activity, activity.getString(R.string.red_packet_range, coreManager.getConfig().maxRedPacketAmount));
                    return;
                }

                // Formatted here and passed on. createRedPacket formats the value again before
                // building its parameters.
                final String amount = MoneyFormatter.format(moneyStr);

                // Mode 0 maps to type "1" and mode 1 to type "3". packetType and content are kept
                // in fields because postRedPacketMessage reads them later, after the asynchronous
                // payment returns.
                packetType = (packetMode == 0 ? "1" : "3");
                content = messageStr;
                final String message = messageStr;
                // The chosen pay type arrives later through this callback, and nothing more
                // happens until then.
                PayTypeHelper.selectPayType(activity, payType -> sendByPayType(amount, message, payType));
            }
            break;
        }
    }

    private void sendByPayType(String moneyStr, String messageStr, PayTypeHelper.PayType payType) {
        switch (payType) {
            case DEFAULT:
                // Default route: once the pay password has been entered, the request is built and
                // sent with a count of "1".
                PayHelper.inputPayPassword(activity, activity.getString(R.string.chat_redpacket), moneyStr, newPayPassword -> {
                    sendRedPacket(moneyStr, messageStr, newPayPassword);
                });
                break;
            case YEEPAY:
                // Yeepay route: the helper drives the payment, and completion comes back as a
                // PayConfirmEvent or PayResultEvent, handled below. The count is fixed at "1" here
                // as well.
                YeepayHelper.sendRedPacket(activity, coreManager, toUserId, packetType, moneyStr, String.valueOf(1), messageStr);
                break;
        }
    }

    private void sendRedPacket(String moneyStr, String messageStr, String newPayPassword) {
        createRedPacket(packetType, moneyStr, String.valueOf(1), messageStr, newPayPassword);
    }

    /**
     * The shared end point for every payment route. packetId becomes the chat message's packet id
     * and objectId the packet record id. content and packetType come from the fields set in
     * onClick, and the packet type travels in the message's file path with the count of 1 in its
     * file size.
     */
    private void postRedPacketMessage(String packetId, String objectId) {
        // A second call from any route returns at once.
        if (sending) {
            return;
        }
        sending = true;

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(ChatMessage.TYPE_RED);
        chatMessage.setFromUserId(coreManager.getSelf().getUserId());
        chatMessage.setFromUserName(coreManager.getSelf().getNickName());
        chatMessage.setToUserId(toUserId);
        chatMessage.setToUserName(toUserName);
        chatMessage.setToId(toUserId);
        chatMessage.setContent(content);
        chatMessage.setFilePath(packetType);
        chatMessage.setFileSize(1);
        chatMessage.setObjectId(objectId);
        chatMessage.setPacketId(packetId);
        chatMessage.setMessageState(1);
        chatMessage.setDecrypted(false);
        chatMessage.setDelayMsg(false);
        chatMessage.setDownload(false);
        chatMessage.setIsEncrypt(0);
        chatMessage.setIsExpired(0);
        chatMessage.setDeleteTime(-1);
        chatMessage.setGroup(false);
        chatMessage.setLoadRemark(false);
        chatMessage.setMoreSelected(false);
        chatMessage.setIsReadDel(0);
        chatMessage.setUpload(false);
        chatMessage.setVerifySignatureFailed(false);
        chatMessage.setReSendCount(0);
        chatMessage.setReadPersons(0);
        chatMessage.setReadTime(0);
        chatMessage.setSendRead(false);
        chatMessage.setShowMucRead(false);
        chatMessage.setTimeLen(0);
        chatMessage.setTimeSend(TimeUtils.now());

        // Hands the message to EventBus as an EventTransfer for a subscriber to deliver, then
        // closes the dialog.
        EventBus.getDefault().post(new EventTransfer(chatMessage));

        dismiss();
    }

    /**
     * Returns without doing anything when the user is not logged in, and in that case no progress
     * dialog is shown. Otherwise it shows progress, which showPayError or the HTTP callbacks later
     * dismiss. It then passes the plain parameters and a key string to PayHelper.securePay.
     */
    public void createRedPacket(final String type, String moneyStr, String count, String greetings, final String password) {
        if (!coreManager.isLogin()) {
            return;
        }
        DialogHelper.showDefaultProgress(activity);
        final String amount = MoneyFormatter.format(moneyStr);

        final Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("moneyStr", amount);
        params.put("count", count);
        params.put("greetings", greetings);
        params.put("toUserId", this.toUserId);

        // The key string joins type, formatted amount, count, greetings and receiver id in that
        // order, with no separators. For example, type "1", count "1", greeting "hi" and receiver
        // "42" give "1" + amount + "1hi42".
        final String b3DesKey = type + amount + count + greetings + this.toUserId;
        PayHelper.securePay(activity,
                password,
                params,
                b3DesKey,
                e -> showPayError(e),
                (requestParams, requestEncrypt) -> submitRedPacket(requestParams, requestEncrypt));
    }

    /**
     * Called when securePay fails. It closes the progress dialog and shows the failure message
     * inside a formatted toast.
     */
    private void showPayError(Throwable e) {
        DialogHelper.dismissProgressDialog();
        ToastUtils.showToast(activity, activity.getString(R.string.tip_pay_secure_place_holder, e.getMessage()));
    }

    /**
     * Sends the parameters produced by securePay as a GET to redPacketSendUrl. Progress is
     * dismissed on both error and response. Only a response that passes Result.checkSuccess leads
     * to a chat message.
     */
    private void submitRedPacket(final Map<String, String> params, byte[] requestEncrypt) {
        HttpUtils.get()
                .url(coreManager.getConfig().redPacketSendUrl)
                .params(params)
                .build()
                .execute(new ObjectCallback<ObjectResult<RedPacket>>(RedPacket.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtils.showNetworkError(activity);
                    }

                    @Override
                    public void onResponse(ObjectResult<RedPacket> result) {
                        DialogHelper.dismissProgressDialog();
                        if (Result.checkSuccess(activity, result)) {
                            RedPacket data = result.getData();
                            // The server's record id becomes the objectId, and its message id
                            // becomes the packetId, of the chat message.
                            String objectId = data.getId();
                            String packetId = data.getMessageId();
                            postRedPacketMessage(packetId, objectId);
                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register call in onCreate. Once the dialog has stopped, Yeepay events no
        // longer reach it.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onYeepayResult(PayResultEvent event) {
        // Yeepay results carry no message id, so a random UUID with its dashes removed (32 hex
        // characters) serves as the packetId.
        String packetId = UUID.randomUUID().toString().replaceAll("-", "");
        postRedPacketMessage(packetId, event.id);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onYeepayPay(PayConfirmEvent event) {
        // A confirm event is first passed to YeepayHelper.confirmPay, and only its success
        // callback posts the message.
        YeepayHelper.confirmPay(activity, coreManager, event.id, () -> sendAfterYeepayPay(event));
    }

    private void sendAfterYeepayPay(PayConfirmEvent event) {
        // Clears any progress dialog before the message is posted and the dialog closes.
        DialogHelper.dismissProgressDialog();
        String packetId = UUID.randomUUID().toString().replaceAll("-", "");
        postRedPacketMessage(packetId, event.id);
    }
}

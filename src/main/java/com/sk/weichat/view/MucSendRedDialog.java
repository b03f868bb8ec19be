/*
 * Lets a user fill in and pay for a group red packet, then posts the resulting red-packet chat
 * message through EventBus. onCreate sizes the window, starts a member-count request, registers
 * for events and builds three tab panels. onClick then checks the open tab's count, amount and
 * greeting and hands off to a pay-type chooser. The password path runs sendRedPacket,
 * PayHelper.securePay and createRedPacket, while the Yeepay path finishes through the
 * PayConfirmEvent and PayResultEvent handlers; both end in sendRedPacketMessage, which closes the
 * dialog. currentTab, toUserId, memberCount, redPacketType and redPacketGreeting are shared by
 * these steps, so values set during input or checking are what the later asynchronous callbacks
 * read.
 */
package com.sk.weichat.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SizeUtils;
import com.sk.weichat.R;
import com.sk.weichat.bean.ZhuanShuRed;
import com.sk.weichat.bean.event.EventTransfer;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.MucRoom;
import com.sk.weichat.bean.redpacket.RedPacket;
import com.sk.weichat.helper.PayHelper;
import com.sk.weichat.helper.PayTypeHelper;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.helper.YeepayHelper;
import com.sk.weichat.ui.base.AppConfig;
import com.sk.weichat.ui.me.redpacket.OrientRedPacketActivity;
import com.sk.weichat.ui.yeepay.PayConfirmEvent;
import com.sk.weichat.ui.yeepay.PayResultEvent;
import com.sk.weichat.util.AmountTextWatcher;
import com.sk.weichat.util.Constants;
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
import java.util.Map;

import okhttp3.Call;

/**
 * 发红包主界面
 */
public class MucSendRedDialog extends Dialog implements View.OnClickListener {
    /**
     * Fields ending in Sq, Pt and Kl belong to the tabs selected by currentTab = 0, 1 and 2.
     */
    private TextView sqTabBtn, ptTabBtn, klTabBtn;
    private TextView envelopeCountTextSq, individualTextSq, yuanTextSq, totalAmountTextSq, tipTextSq, totalAmountTextPt,
            individualTextPt, yuanTextPt, envelopeCountTextPt, individualTextKl, yuanTextKl, totalAmountTextKl, envelopeCountTextKl;
    private EditText redCountSq, moneySq, blessingSq, redCountPt, moneyPt, blessingPt, redCountKl, moneyKl, blessingKl;
    private Button sendBtnSq, sendBtnPt, sendBtnKl;
    /**
     * Host activity, used for strings, toasts, the keyboard service and the recipient picker; the
     * pay and HTTP helpers are given it too.
     */
    private Activity activity;
    /**
     * Source of the login state, access token, current user and server config (URLs,
     * maxRedPacketCount, maxRedPacketAmount).
     */
    private AppConfig baseUi;

    private String spareText, spareTextY;
    private RelativeLayout sqLayout, ptLayout, klLayout, mainBgLayout;
    /**
     * The main background's params object, kept so tab switches can change its height in place:
     * WRAP_CONTENT for tabs 0 and 1, 520dp for tab 2.
     */
    private ViewGroup.LayoutParams layoutParams;

    private String roomJid;
    /**
     * Type and greeting stored by onClick and read back by sendRedPacketMessage, which may run
     * from an event handler after onClick has returned; sendRedPacket overwrites the type with 4
     * when a recipient is set.
     */
    private String redPacketType;
    private String redPacketGreeting;
    /**
     * Set once the message is posted; any later call of sendRedPacketMessage then returns early.
     */
    private boolean isSending = false;

    /**
     * Recipient of a targeted packet, with empty meaning none. Set by the constructor and
     * onTransferUserEvent, cleared by each tab click.
     */
    private String toUserId = "";
    /**
     * Set only by onTransferUserEvent and copied into the chat message's recipient name.
     */
    private String toUserName;
    //当前选中的View
    private int currentTab = 0;
    private TextView tipTextPt;

    private Handler handler = new Handler();

    private TextView toUserView;
    private String initialToUserName;
    private String roomId;
    /**
     * Upper bound for the count fields, checked by RedCountWatcher and onClick. Starts at the
     * caller's value, is replaced by the size of the fetched member list on success, and is set to
     * 1 in initViews when the dialog opens with a recipient.
     */
    private int memberCount;
    private TextView roomMemberNumView;
    private RelativeLayout roomMemberLayout;
    private int spareCount;

    /**
     * A non-empty toUserId opens the dialog on tab 2, aimed at that user. initialToUserName is the
     * text shown in the recipient view.
     */
    public MucSendRedDialog(String roomJid, int memberCount, String roomId, String initialToUserName, String toUserId, Activity activity, AppConfig baseUi) {
        super(activity, R.style.BottomDialog);
        this.roomJid = roomJid;
        this.memberCount = memberCount;
        this.activity = activity;
        this.baseUi = baseUi;

        this.roomId = roomId;
        this.initialToUserName = initialToUserName;
        this.toUserId = toUserId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muc_redpacket);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Full-width window: lp.width takes the display width and is applied by setAttributes
        // below.
        lp.width = d.getWidth();

        // Asynchronous; the count arrives later in the callback and replaces memberCount and the
        // member-count label.
        loadRoomMemberCount();

        getWindow().setAttributes(lp);

        // Registration is what lets the @Subscribe handlers below receive pay results, pay
        // confirmations and recipient choices, until onStop.
        EventBus.getDefault().register(this);

        initViews();
    }

    /**
     * Fetches the room with the access token and roomId and counts its members. On failure only a
     * toast is shown, so memberCount keeps its current value.
     */
    private void loadRoomMemberCount() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", baseUi.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        // The count below is the size of the members list returned for this request, which sends
        // MUC_MEMBER_PAGE_SIZE as pageSize.
        params.put("pageSize", Constants.MUC_MEMBER_PAGE_SIZE);

        HttpUtils.get().url(baseUi.getConfig().roomGetUrl)
                .params(params)
                .build()
                .execute(new ObjectCallback(MucRoom.class) {
                    @Override
                    public void onResponse(Object o) {
                        onResult((ObjectResult) o);
                    }

                    public void onResult(ObjectResult<MucRoom> result) {
                        // Needs both a success code and non-null data; any other reply is reported
                        // as a data error.
                        if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {

                            MucRoom mucRoom = result.getData();

                            memberCount = mucRoom.getMembers().size();
                            roomMemberNumView.setText("(本群共" + memberCount +"人)");

                        } else {
                            ToastUtils.showDataError(activity);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetworkError(activity);
                    }
                });
    }

    /**
     * Binds the three panels the same way: a count field with RedCountWatcher, an amount field
     * with AmountTextWatcher tied to that tab's amount label and send button, a greeting field
     * whose hint is the default greeting, and a send button routed to onClick.
     */
    private void initViews() {
        sqTabBtn = findViewById(R.id.sq_btn);
        ptTabBtn = findViewById(R.id.pt_btn);
        klTabBtn = findViewById(R.id.kl_btn);
        sqLayout = findViewById(R.id.sq_ln);
        ptLayout = findViewById(R.id.pt_ln);
        klLayout = findViewById(R.id.kl_ln);
        mainBgLayout = findViewById(R.id.main_bg);
        layoutParams = mainBgLayout.getLayoutParams();

        redCountSq = findViewById(R.id.edit_redcount_sq);
        // Each watcher holds its own field, since it writes corrected values back into that field.
        redCountSq.addTextChangedListener(new RedCountWatcher(redCountSq));

        moneySq = findViewById(R.id.edit_money_sq);
        blessingSq = findViewById(R.id.edit_blessing_sq);
        TextView amountViewSq = findViewById(R.id.tv_amount_of_money_sq);
        envelopeCountTextSq = findViewById(R.id.hbgs_sq);// 红包个数
        individualTextSq = findViewById(R.id.ge_sq);// 个
        totalAmountTextSq = findViewById(R.id.zje_sq);// 总金额
        yuanTextSq = findViewById(R.id.yuan_sq);// 元
        tipTextSq = findViewById(R.id.textviewtishi_sq);
        sendBtnSq = findViewById(R.id.btn_sendRed_sq);
        envelopeCountTextSq.setText(activity.getString(R.string.number_of_envelopes));
        individualTextSq.setText(activity.getString(R.string.individual));
        totalAmountTextSq.setText(activity.getString(R.string.total_amount));
        moneySq.setHint(activity.getString(R.string.input_amount));
        yuanTextSq.setText(activity.getString(R.string.yuan));
        tipTextSq.setText(activity.getString(R.string.rondom_amount));
        blessingSq.setHint(activity.getString(R.string.auspicious));
        sendBtnSq.setOnClickListener(this);

        // 普通
        redCountPt = findViewById(R.id.edit_redcount_pt);
        TextView amountViewPt = findViewById(R.id.tv_amount_of_money_pt);
        redCountPt.addTextChangedListener(new RedCountWatcher(redCountPt));

        moneyPt = findViewById(R.id.edit_money_pt);
        blessingPt = findViewById(R.id.edit_blessing_pt);
        envelopeCountTextPt = findViewById(R.id.hbgs_pt);
        individualTextPt = findViewById(R.id.ge_pt);
        totalAmountTextPt = findViewById(R.id.zje_pt);
        yuanTextPt = findViewById(R.id.yuan_pt);
        tipTextPt = findViewById(R.id.textviewtishi_pt);
        sendBtnPt = findViewById(R.id.btn_sendRed_pt);
        envelopeCountTextPt.setText(activity.getString(R.string.number_of_envelopes));
        individualTextPt.setText(activity.getString(R.string.individual));
        totalAmountTextPt.setText(activity.getString(R.string.total_amount));
        moneyPt.setHint(activity.getString(R.string.input_amount));
        yuanTextPt.setText(activity.getString(R.string.yuan));
        tipTextPt.setText(activity.getString(R.string.same_amount));
        blessingPt.setHint(activity.getString(R.string.auspicious));
        sendBtnPt.setOnClickListener(this);

        roomMemberLayout = findViewById(R.id.room_member);
        roomMemberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is started from the host activity, so request code 1001 comes back to
                // the activity's result handling, not to this dialog.
                Intent intent = new Intent(activity, OrientRedPacketActivity.class);
                intent.putExtra("roomId", roomId);
                activity.startActivityForResult(intent, 1001);
            }
        });

        roomMemberNumView = findViewById(R.id.room_member_num);
        // Shows the caller's memberCount until loadRoomMemberCount's callback overwrites it.
        roomMemberNumView.setText("(本群共" + memberCount +"人)");
        // 口令
        redCountKl = findViewById(R.id.edit_redcount_kl);
        TextView amountViewKl = findViewById(R.id.tv_amount_of_money_kl);

        redCountKl.addTextChangedListener(new RedCountWatcher(redCountKl));

        moneyKl = findViewById(R.id.edit_money_kl);
        blessingKl = findViewById(R.id.edit_blessing_kl);
        envelopeCountTextKl = findViewById(R.id.hbgs_kl);
        individualTextKl = findViewById(R.id.ge_kl);
        totalAmountTextKl = findViewById(R.id.zje_kl);
        yuanTextKl = findViewById(R.id.yuan_kl);
        sendBtnKl = findViewById(R.id.btn_sendRed_kl);
        envelopeCountTextKl.setText(activity.getString(R.string.number_of_envelopes));
        individualTextKl.setText(activity.getString(R.string.individual));
        totalAmountTextKl.setText(activity.getString(R.string.total_amount));
        moneyKl.setHint(R.string.need_input_money);
        yuanTextKl.setText(activity.getString(R.string.yuan));
        blessingKl.setHint(activity.getString(R.string.auspicious));
        // Shows the recipient name; sendRedPacketMessage reads its text back for the transfer
        // event.
        toUserView = findViewById(R.id.toUser);
        sendBtnKl.setOnClickListener(this);

        AmountTextWatcher amountTextWatcherSq = new AmountTextWatcher(moneySq, amountViewSq, sendBtnSq, activity);
        AmountTextWatcher amountTextWatcherPt = new AmountTextWatcher(moneyPt, amountViewPt, sendBtnPt, activity);
        AmountTextWatcher amountTextWatcherKl = new AmountTextWatcher(moneyKl, amountViewKl, sendBtnKl, activity);
        moneySq.addTextChangedListener(amountTextWatcherSq);
        moneyPt.addTextChangedListener(amountTextWatcherPt);
        moneyKl.addTextChangedListener(amountTextWatcherKl);
        // Allows a decimal point, since amounts are later parsed with Double.parseDouble.
        moneySq.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        moneyPt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        moneyKl.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);



        // Opening with a recipient selects tab 2 just as its tab click does, but keeps toUserId
        // and fills toUserView from initialToUserName.
        if (!TextUtils.isEmpty(toUserId)) {
            hideKeyboard();
            currentTab = 2;
            sqLayout.setVisibility(View.GONE);
            ptLayout.setVisibility(View.GONE);
            klLayout.setVisibility(View.VISIBLE);
            layoutParams.height = SizeUtils.dp2px(520);//520
            mainBgLayout.setLayoutParams(layoutParams);
            klTabBtn.setBackgroundResource(R.drawable.red_selector_bg);
            ptTabBtn.setBackgroundResource(R.drawable.red_unselector);
            sqTabBtn.setBackgroundResource(R.drawable.red_unselector);

            klTabBtn.setTextColor(activity.getResources().getColor(R.color.white));
            sqTabBtn.setTextColor(activity.getResources().getColor(R.color.red_unselector));
            ptTabBtn.setTextColor(activity.getResources().getColor(R.color.red_unselector));

            redCountSq.setText("");
            moneySq.setText("");
            blessingSq.setText("");
            redCountPt.setText("");
            moneyPt.setText("");
            blessingPt.setText("");
            toUserView.setText(initialToUserName);

            // One recipient means one packet: memberCount 1 caps RedCountWatcher and onClick at 1,
            // and the disabled field holds 1.
            memberCount = 1;
            redCountKl.setText(String.valueOf(1));
            redCountKl.setEnabled(false);

        }


        // Switching tab clears the other tabs' inputs, because onClick reads only the tab picked
        // by currentTab. It also drops any chosen recipient, so sendRedPacket keeps this tab's type.
        sqTabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideKeyboard();
                currentTab = 0;
                sqLayout.setVisibility(View.VISIBLE);
                ptLayout.setVisibility(View.GONE);
                klLayout.setVisibility(View.GONE);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mainBgLayout.setLayoutParams(layoutParams);
                sqTabBtn.setBackgroundResource(R.drawable.red_selector_bg);
                ptTabBtn.setBackgroundResource(R.drawable.red_unselector);
                klTabBtn.setBackgroundResource(R.drawable.red_unselector);
                sqTabBtn.setTextColor(activity.getResources().getColor(R.color.white));
                ptTabBtn.setTextColor(activity.getResources().getColor(R.color.red_unselector));
                klTabBtn.setTextColor(activity.getResources().getColor(R.color.red_unselector));
                moneyPt.setText("");
                blessingPt.setText("");
                redCountPt.setText("");
                redCountKl.setText("");
                moneyKl.setText("");
                blessingKl.setText("");

                toUserId = "";
                toUserView.setText("");
            }
        });

        ptTabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideKeyboard();
                currentTab = 1;
                sqLayout.setVisibility(View.GONE);
                ptLayout.setVisibility(View.VISIBLE);
                klLayout.setVisibility(View.GONE);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mainBgLayout.setLayoutParams(layoutParams);
                ptTabBtn.setBackgroundResource(R.drawable.red_selector_bg);
                sqTabBtn.setBackgroundResource(R.drawable.red_unselector);
                klTabBtn.setBackgroundResource(R.drawable.red_unselector);
                ptTabBtn.setTextColor(activity.getResources().getColor(R.color.white));
                sqTabBtn.setTextColor(activity.getResources().getColor(R.color.red_unselector));
                klTabBtn.setTextColor(activity.getResources().getColor(R.color.red_unselector));
                redCountSq.setText("");
                moneySq.setText("");
                blessingSq.setText("");
                redCountKl.setText("");
                moneyKl.setText("");
                blessingKl.setText("");

                toUserId = "";
                toUserView.setText("");

            }
        });

        klTabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideKeyboard();
                currentTab = 2;
                sqLayout.setVisibility(View.GONE);
                ptLayout.setVisibility(View.GONE);
                klLayout.setVisibility(View.VISIBLE);
                layoutParams.height = SizeUtils.dp2px(520);//520
                mainBgLayout.setLayoutParams(layoutParams);
                klTabBtn.setBackgroundResource(R.drawable.red_selector_bg);
                ptTabBtn.setBackgroundResource(R.drawable.red_unselector);
                sqTabBtn.setBackgroundResource(R.drawable.red_unselector);

                klTabBtn.setTextColor(activity.getResources().getColor(R.color.white));
                sqTabBtn.setTextColor(activity.getResources().getColor(R.color.red_unselector));
                ptTabBtn.setTextColor(activity.getResources().getColor(R.color.red_unselector));

                redCountSq.setText("");
                moneySq.setText("");
                blessingSq.setText("");
                redCountPt.setText("");
                moneyPt.setText("");
                blessingPt.setText("");

                toUserId = "";
                toUserView.setText("");
                // Unlocks the count, which a preset or picked recipient fixed at 1; the recipient
                // has just been cleared, so any count may be typed again.
                redCountKl.setEnabled(true);
            }
        });
    }

    /**
     * Corrects a count field after each edit: strips leading zeros, clears a value of 0 and lowers
     * a value above memberCount to memberCount. With memberCount 5, '007' loses two zeros to give
     * '7', which exceeds 5, so the field becomes '5'; '000' is stripped to empty and stays empty.
     * The delete and setText calls fire this watcher again, and that second pass finds nothing to
     * change.
     */
    private class RedCountWatcher implements TextWatcher {
        private EditText editText;

        RedCountWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Counts leading '0' characters only, stopping at the first other character.
            int index = 0;
            for (int i = 0; i < editable.length(); i++) {
                if (editable.charAt(i) == '0') {
                    index++;
                } else {
                    break;
                }
            }
            if (index > 0) {
                editable.delete(0, index);
            }
            if (!TextUtils.isEmpty(editable.toString()) && Integer.parseInt(editable.toString()) == 0) {
                ToastUtils.showToast(activity, "红包个数不能为0");
                editText.setText("");
            } else if (!TextUtils.isEmpty(editable.toString()) && Integer.parseInt(editable.toString()) > memberCount) {
                ToastUtils.showToast(activity, "红包个数不能为超过群人数限制");
                editText.setText(memberCount + "");
            }
        }
    }

    /**
     * Hides the soft keyboard for the view focused in the host activity; does nothing when there
     * is no input service, no focused view or no window token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive() && activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One handler for all three send buttons; which fields are read depends on currentTab, not
        // on the button pressed.
        if (v.getId() == R.id.btn_sendRed_sq || v.getId() == R.id.btn_sendRed_pt || v.getId() == R.id.btn_sendRed_kl) {
            String money = null;
            String content = null;
            String number = null;
            // Only the selected tab's fields are read. A value of currentTab outside 0..2 leaves all
            // three null; checkInputs then reports the missing money.
            switch (currentTab) {
                case 0:
                    money = moneySq.getText().toString();
                    content = TextUtils.isEmpty(blessingSq.getText().toString()) ? blessingSq.getHint().toString() : blessingSq.getText().toString();
                    number = redCountSq.getText().toString();
                    break;

                case 1:
                    money = moneyPt.getText().toString();
                    content = TextUtils.isEmpty(blessingPt.getText().toString()) ? blessingPt.getHint().toString()
                            : blessingPt.getText().toString();
                    number = redCountPt.getText().toString();
                    break;
                case 2:
                    money = moneyKl.getText().toString();
                    content = TextUtils.isEmpty(blessingKl.getText().toString()) ? blessingKl.getHint().toString() : blessingKl.getText().toString();
                    number = redCountKl.getText().toString();
                    break;
            }
            // The checks run in order and stop at the first failure: zero count, count above
            // memberCount, count above the server's maxRedPacketCount, then amount per packet.
            if (!TextUtils.isEmpty(number) && Integer.parseInt(number) == 0) {
                Toast.makeText(activity, R.string.tip_red_packet_too_slow, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TextUtils.isEmpty(number) && Integer.parseInt(number) > memberCount) {
                Toast.makeText(activity, R.string.tip_red_packet_than_member, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!TextUtils.isEmpty(number) && Integer.parseInt(number) > baseUi.getConfig().maxRedPacketCount) {
                Toast.makeText(activity, R.string.tip_red_packet_than_account, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TextUtils.isEmpty(money) && !TextUtils.isEmpty(number)) {
                // Each packet must get at least one cent: 0.05 across 10 packets is 0.005 each and
                // is refused, while 0.10 across 10 gives 0.01 and passes.
                if (Double.parseDouble(money) / Integer.parseInt(number) < 0.01) {
                    Toast.makeText(activity, R.string.tip_money_too_less, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // 普通红包的金额需能按分平均分配
            if (!TextUtils.isEmpty(money) && !TextUtils.isEmpty(number) && currentTab == 1) {
                // The amount is turned into cents with rounding, as a double product can fall just
                // short of a whole number. 1.00 across 3 is 100 cents, 100 % 3 = 1, refused; 0.99
                // across 3 is 99 cents, 99 % 3 = 0, accepted.
                if (Math.round(Double.parseDouble(money) * 100) % Integer.parseInt(number) != 0) {
                    Toast.makeText(activity, R.string.normal_red_money_need_peace, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The checks above skip themselves when money or number is empty, so an empty field is
            // first reported here.
            if (!checkInputs(money, number, content)) {
                return;
            }

            // The formatted amount is what both pay paths receive.
            String finalMoney = MoneyFormatter.format(money);
            String finalContent = content;
            String finalNumber = number;
            String redType;
            // Maps the tab to the request type: tab 0 gives 2, tab 1 gives 1, and tab 2 gives 4.
            if (currentTab == 0) {
                redType = String.valueOf(2);
            } else if (currentTab == 1) {
                redType = String.valueOf(1);
            } else {
                redType = String.valueOf(4);
            }
            // Kept in fields because sendRedPacketMessage may run from an event handler after this
            // method has returned.
            redPacketType = redType;
            redPacketGreeting = content;
            // 支付、转账
            PayTypeHelper.selectPayType(activity, payType -> {
                switch (payType) {
                    case DEFAULT:// 易收付 等
                        // The password path calls sendRedPacket with the callback's result as
                        // payTradeNo.
                        PayHelper.inputPayPassword(activity, activity.getString(R.string.chat_redpacket),
                                finalMoney,
                                result -> {
                                    // 发包
                                    sendRedPacket(redType, finalMoney, finalNumber, finalContent, result);
                                });
                        break;
                    case YEEPAY:// 易宝
                        // The Yeepay path does not go through sendRedPacket; its outcome comes
                        // back as a PayConfirmEvent or PayResultEvent.
                        YeepayHelper.sendRedPacket(activity, baseUi, roomJid, redType, finalMoney, finalNumber, finalContent);
                        break;
                    default:
                        break;
                }
            });
        }
    }

    /**
     * 检查输入信息，防止为空或其它不合法的参数
     */
    private boolean checkInputs(String money, String count, String content) {
        if (TextUtils.isEmpty(money)) {
            ToastUtils.showToast(activity, activity.getString(R.string.need_input_money));
            return false;
        }
        if (TextUtils.isEmpty(count)) {
            ToastUtils.showToast(activity, activity.getString(R.string.need_red_packet_count));
            return false;
        }
        if (Double.parseDouble(money) > baseUi.getConfig().maxRedPacketAmount * Integer.valueOf(count)
                || Double.parseDouble(money) <= 0) {
            ToastUtils.showToast(activity, activity.getString(R.string.red_packet_range, baseUi.getConfig().maxRedPacketAmount * Integer.valueOf(count)));
            return false;
        }
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        return true;
    }


    /**
     * Builds the request params and passes them to PayHelper.securePay with payTradeNo, along with
     * showPayError and createRedPacket as its two callbacks. Returns with no progress dialog when
     * not logged in.
     */
    public void sendRedPacket(String type, String money, String number, String content, String payTradeNo) {
        if (!baseUi.isLogin()) {
            return;
        }
        DialogHelper.showDefaultProgress(activity);
        String finalMoney = MoneyFormatter.format(money);
        Map params = new HashMap<>();


        // A recipient overrides any tab's type with 4 and limits claimers to toUserId;
        // redPacketType is updated so the chat message carries the same type.
        if (!TextUtils.isEmpty(toUserId)) {
            type = String.valueOf(4);
            redPacketType = type;
            params.put("allowUserIds", new String[]{toUserId});
        }
        params.put("type", type);
        params.put("moneyStr", finalMoney);
        params.put("count", number);
        params.put("greetings", content);
        params.put("roomJid", roomJid);

        // The third argument joins type, amount, count, greeting and roomJid in that order, the
        // same values as in params.
        PayHelper.securePay(activity, payTradeNo,
                params,
                type + finalMoney + number + content + roomJid,
                this::showPayError,
                this::createRedPacket);
    }

    /**
     * Closes the progress dialog opened in sendRedPacket and shows the error's message in the
     * pay-secure template.
     */
    private void showPayError(Throwable e) {
        DialogHelper.dismissProgressDialog();
        ToastUtils.showToast(activity, activity.getString(R.string.tip_pay_secure_place_holder, e.getMessage()));
    }

    /**
     * Sends the params handed back by securePay to the group red-packet URL. On a successful
     * reply, the returned RedPacket id becomes the chat message's object id.
     */
    private void createRedPacket(Map params, byte[] payKey) {
        HttpUtils.get().url(baseUi.getConfig().sendMucRedPacketUrl)
                .params(params)
                .build()
                .execute(new ObjectCallback(RedPacket.class) {
                    @Override
                    public void onResponse(Object o) {
                        onResult((ObjectResult) o);
                    }

                    public void onResult(ObjectResult<RedPacket> result) {
                        DialogHelper.dismissProgressDialog();
                        // Only a successful result posts the chat message and closes the dialog.
                        // Otherwise isSending stays false and the dialog stays open.
                        if (Result.checkSuccess(activity, result)) {
                            String redPayId = result.getData().getId();
                            sendRedPacketMessage(redPayId);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Network failure closes the progress dialog but leaves this dialog open,
                        // so the user can try again.
                        DialogHelper.dismissProgressDialog();
                        ToastUtils.showNetworkError(activity);
                    }
                });
    }

    /**
     * Builds the group red-packet chat message from the stored greeting, type and recipient name
     * with id as its object id, posts it as an EventTransfer and closes the dialog. Reached from
     * createRedPacket and from both Yeepay event handlers.
     */
    private void sendRedPacketMessage(String id) {
        if (isSending) {
            return;
        }
        isSending = true;
        final ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(ChatMessage.TYPE_RED);

        chatMessage.setFromUserId(baseUi.getSelf().getUserId());
        chatMessage.setFromUserName(baseUi.getSelf().getNickName());
        chatMessage.setTimeSend(TimeUtils.now());
        chatMessage.setContent(redPacketGreeting);
        // filePath carries the red-packet type string, and fileSize is fixed at 1.
        chatMessage.setFilePath(redPacketType);
        chatMessage.setToUserName(toUserName);
        chatMessage.setGroup(true);
        chatMessage.setFileSize(1);
        chatMessage.setObjectId(id);

        // A targeted packet posts the shown recipient name and toUserId with the message;
        // otherwise the name is empty.
        if (!TextUtils.isEmpty(toUserId)) {
            EventBus.getDefault().post(new EventTransfer(chatMessage, toUserView.getText().toString(), toUserId));
        } else {
            EventBus.getDefault().post(new EventTransfer(chatMessage, ""));
        }

        // Dismissing leads to onStop, which unregisters from EventBus.
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register call in onCreate; after this no pay or recipient events reach
        // the dialog.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPayEvent(PayResultEvent event) {
        sendRedPacketMessage(event.id);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onTransferUserEvent(ZhuanShuRed event) {
        toUserId = event.getToUserId();
        toUserName = event.getNickName();
        switch (currentTab) {
            case 0:
                if (!TextUtils.isEmpty(toUserId)) {
                    redCountKl.setText(String.valueOf(1));
                    redCountKl.setEnabled(false);
                } else {
                    redCountKl.setText("");
                    redCountKl.setEnabled(true);
                }
                toUserView.setText(toUserName);
                break;
            case 1:
                if (!TextUtils.isEmpty(toUserId)) {
                    redCountKl.setText(String.valueOf(1));
                    redCountKl.setEnabled(false);
                } else {
                    redCountKl.setText("");
                    redCountKl.setEnabled(true);
                }
                toUserView.setText(toUserName);
                break;
            case 2:
                if (!TextUtils.isEmpty(toUserId)) {
                    redCountKl.setText(String.valueOf(1));
                    redCountKl.setEnabled(false);
                } else {
                    redCountKl.setText("");
                    redCountKl.setEnabled(true);
                }
                toUserView.setText(toUserName);
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPayConfirmEvent(PayConfirmEvent event) {
        // Confirms with Yeepay first; only its success callback goes on to post the message.
        YeepayHelper.confirmPay(activity, baseUi, event.id, () -> onPayConfirmed(event));
    }

    /**
     * Closes the progress dialog and posts the message with event.id as its object id.
     */
    private void onPayConfirmed(PayConfirmEvent event) {
        DialogHelper.dismissProgressDialog();
        sendRedPacketMessage(event.id);
    }
}

/*
 * Collects the amount, count and greeting for a group red packet in one of three tabs, checks
 * them, charges the sender and posts the resulting packet message into the room. A send click in
 * onClick validates the visible tab, then PayTypeHelper picks a payment route. The password route
 * runs sendRedPacket, PayHelper.securePay and postRedPacket, and the server's packet id ends in
 * sendRedPacketMessage. The Yeepay route hands off to YeepayHelper, and this screen hears back
 * only through the two event subscribers, which end in the same message method. The currentTab,
 * toUserId and sendType fields tie these steps together and must stay in step with the tab shown.
 */
package com.sk.weichat.ui.me.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SizeUtils;
import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.redpacket.RedPacket;
import com.sk.weichat.helper.PayTypeHelper;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.helper.PayHelper;
import com.sk.weichat.helper.YeepayHelper;
import com.sk.weichat.socket.EMConnectionManager;
import com.sk.weichat.socket.msg.MessageHead;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.AppConfig;
import com.sk.weichat.ui.message.MucChatActivity;
import com.sk.weichat.ui.yeepay.PayConfirmEvent;
import com.sk.weichat.ui.yeepay.PayResultEvent;
import com.sk.weichat.util.EventBusHelper;
import com.sk.weichat.util.AmountTextWatcher;
import com.sk.weichat.util.PrefUtil;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.util.money.MoneyFormatter;
import com.sk.weichat.view.SoftKeyboardListener;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

/**
 * 群发红包
 */
public class MucSendRedPacketActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout roomMemberLayout;
    private TextView roomMemberNumText;
    /**
     * Room identifier passed to the member picker, which needs it to list who can receive a
     * targeted packet.
     */
    private String roomId;
    /**
     * Address the final chat message is sent to; it is not part of the payment request itself.
     */
    private String roomJid;
    /**
     * Read from the "MemberNum" extra with a default of 0. If the extra is missing, any positive
     * count exceeds it and every send is refused by the member-count check in onClick.
     */
    private int memberNum;
    private String toUserName, toNickName;
    /**
     * When non-empty, the packet is restricted to one member: sendRedPacket forces type 4 and adds
     * allowUserIds. Each tab switch clears it, and the picker result sets it again.
     */
    private String toUserId;
    private TextView toUserText;
    /**
     * Taken from the "userId" extra. It is sent as the "roomJid" request field, passed to Yeepay
     * and built into the payment key.
     */
    private String userId;
    private RelativeLayout mainBgLayout;
    /**
     * Shared LayoutParams of the main card; tab switches change its height and the keyboard
     * listener changes its bottom margin.
     */
    private ViewGroup.LayoutParams mainLayoutParams;
    private TextView normalTypeBtn, equalTypeBtn, passwordTypeBtn;
    private RelativeLayout randomLayout, equalLayout, passwordLayout;//拼手气、普通和口令红包

    private EditText randomMoneyEdit, equalMoneyEdit, passwordMoneyEdit;
    private EditText randomBlessingEdit, equalBlessingEdit, passwordBlessingEdit;
    private EditText randomCountEdit, equalCountEdit, passwordCountEdit;
    private TextView randomYuanLabel, equalYuanLabel, passwordYuanLabel;
    private TextView randomUnitLabel, equalUnitLabel, passwordUnitLabel;
    private TextView randomTotalLabel, equalTotalLabel, passwordTotalLabel;
    private TextView randomCountLabel, equalCountLabel, passwordCountLabel;
    private TextView randomTipText, equalTipText;
    private Button randomSendBtn, equalSendBtn, passwordSendBtn;
    LayoutInflater inflater;

    /**
     * Type string that ends up in the chat message's file-path slot. onClick sets it from the tab,
     * and sendRedPacket overwrites it with "4" when a single recipient is chosen.
     */
    private String sendType;
    private String toUserIdentity;
    /**
     * Set once the room message is sent and never reset, so a second trigger, for example a late
     * Yeepay event, is ignored; the activity finishes right after anyway.
     */
    private boolean isSending = false; // 防止反复发送
    private int packetType;

    /**
     * 0 is the random-amount tab, 1 the equal-amount tab and 2 the password tab. onClick and
     * onActivityResult branch on this value.
     */
    private int currentTab = 0; // 默认为拼手气红包

    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muc_redpacket);
        // All of these come from the launching intent; a missing string extra leaves the field
        // null, and TextUtils.isEmpty treats a null toUserId as "no fixed recipient".
        userId = getIntent().getStringExtra("userId");
        roomJid = getIntent().getStringExtra("roomJid");
        memberNum = getIntent().getIntExtra("MemberNum", 0);
        roomId = getIntent().getStringExtra("roomId");
        toUserName = getIntent().getStringExtra("toUserName");
        toNickName = toUserName;//发红包时，指定好友用户名称
        toUserId = getIntent().getStringExtra("toUserId");//发红包时，指定好友用户id
        inflater = LayoutInflater.from(this);
        hideActionBar();
        initViews();
        // Runs after the views exist. If the preference says no payment password has been set, the
        // user is sent to set one and this screen closes before anything can be sent.
        checkNoPayPwd();
        // The screen is registered so the Yeepay result events above can reach it while it is
        // open; onDestroy unregisters it.
        EventBusHelper.register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 判断是否设置过支付密码
    private void checkNoPayPwd() {
        // The preference key is per user, and the default of true means a missing entry is treated
        // as "password already set", so the redirect happens only when the flag was stored as
        // false.
        boolean isPayPasswordSetted = PrefUtil.getBoolean(this, "isPayPasswordSet" + coreManager.getSelf().getUserId(), true);
        if (!isPayPasswordSetted) {
            ToastUtils.showToast(this, R.string.tip_no_pay_password);
            Intent intent = new Intent(this, ChangePayPasswordActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void hideActionBar() {
        getSupportActionBar().hide();
    }

    // 初始化视图
    private void initViews() {
        normalTypeBtn = findViewById(R.id.sq_btn);
        equalTypeBtn = findViewById(R.id.pt_btn);
        passwordTypeBtn = findViewById(R.id.kl_btn);
        randomLayout = findViewById(R.id.sq_ln);
        equalLayout = findViewById(R.id.pt_ln);
        passwordLayout = findViewById(R.id.kl_ln);
        mainBgLayout = findViewById(R.id.main_bg);
        // Kept so every height change below reuses the same params object instead of creating a
        // new one.
        mainLayoutParams = mainBgLayout.getLayoutParams();
        randomCountEdit = findViewById(R.id.edit_redcount_sq);
        // Each count field gets its own watcher instance because the watcher holds the EditText it
        // rewrites.
        randomCountEdit.addTextChangedListener(new LeadingZeroWatcher(randomCountEdit));
        randomMoneyEdit = findViewById(R.id.edit_money_sq);
        randomBlessingEdit = findViewById(R.id.edit_blessing_sq);
        TextView randomMoneyText = findViewById(R.id.tv_amount_of_money_sq);
        randomCountLabel = findViewById(R.id.hbgs_sq);
        randomUnitLabel = findViewById(R.id.ge_sq);
        randomTotalLabel = findViewById(R.id.zje_sq);
        randomYuanLabel = findViewById(R.id.yuan_sq);
        randomTipText = findViewById(R.id.textviewtishi_sq);
        randomSendBtn = findViewById(R.id.btn_sendRed_sq);
        randomCountLabel.setText(getString(R.string.number_of_envelopes));
        randomUnitLabel.setText(getString(R.string.individual));
        randomTotalLabel.setText(getString(R.string.total_amount));
        randomMoneyEdit.setHint(getString(R.string.input_amount));
        randomYuanLabel.setText(getString(R.string.yuan));
        randomTipText.setText(getString(R.string.rondom_amount));
        randomBlessingEdit.setHint(getString(R.string.auspicious));
        randomSendBtn.setOnClickListener(this);
        equalCountEdit = findViewById(R.id.edit_redcount_pt);
        TextView equalMoneyText = findViewById(R.id.tv_amount_of_money_pt);
        equalCountEdit.addTextChangedListener(new LeadingZeroWatcher(equalCountEdit));
        equalMoneyEdit = findViewById(R.id.edit_money_pt);
        equalBlessingEdit = findViewById(R.id.edit_blessing_pt);
        equalCountLabel = findViewById(R.id.hbgs_pt);
        equalUnitLabel = findViewById(R.id.ge_pt);
        equalTotalLabel = findViewById(R.id.zje_pt);
        equalYuanLabel = findViewById(R.id.yuan_pt);
        equalTipText = findViewById(R.id.textviewtishi_pt);
        equalSendBtn = findViewById(R.id.btn_sendRed_pt);
        equalCountLabel.setText(getString(R.string.number_of_envelopes));
        equalUnitLabel.setText(getString(R.string.individual));
        equalTotalLabel.setText(getString(R.string.total_amount));
        equalMoneyEdit.setHint(getString(R.string.input_amount));
        equalYuanLabel.setText(getString(R.string.yuan));
        equalTipText.setText(getString(R.string.same_amount));
        equalBlessingEdit.setHint(getString(R.string.auspicious));
        equalSendBtn.setOnClickListener(this);
        roomMemberLayout = findViewById(R.id.room_member);
        roomMemberLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker is expected to answer with result code 1000 carrying toUserId and
                // nickName; onActivityResult checks for request code 1001 to match this launch.
                Intent intent = new Intent(mContext, OrientRedPacketActivity.class);
                intent.putExtra("roomId", roomId);
                startActivityForResult(intent, 1001);
            }
        });
        roomMemberNumText = findViewById(R.id.room_member_num);
        // Shows the room size that the count check in onClick compares against.
        roomMemberNumText.setText("(本群共" + memberNum + "人)");
        passwordCountEdit = findViewById(R.id.edit_redcount_kl);
        TextView passwordMoneyText = findViewById(R.id.tv_amount_of_money_kl);
        passwordCountEdit.addTextChangedListener(new LeadingZeroWatcher(passwordCountEdit));
        passwordMoneyEdit = findViewById(R.id.edit_money_kl);
        passwordBlessingEdit = findViewById(R.id.edit_blessing_kl);
        passwordCountLabel = findViewById(R.id.hbgs_kl);
        passwordUnitLabel = findViewById(R.id.ge_kl);
        passwordTotalLabel = findViewById(R.id.zje_kl);
        passwordYuanLabel = findViewById(R.id.yuan_kl);
        passwordSendBtn = findViewById(R.id.btn_sendRed_kl);
        passwordCountLabel.setText(getString(R.string.number_of_envelopes));
        passwordUnitLabel.setText(getString(R.string.individual));
        passwordTotalLabel.setText(getString(R.string.total_amount));
        passwordMoneyEdit.setHint(R.string.need_input_money);
        passwordYuanLabel.setText(getString(R.string.yuan));
        passwordBlessingEdit.setHint(getString(R.string.auspicious));
        toUserText = findViewById(R.id.toUser);
        passwordSendBtn.setOnClickListener(this);
        //for handle show amount of money
        AmountTextWatcher sqAmountTextWatcher = new AmountTextWatcher(randomMoneyEdit, randomMoneyText, this.randomSendBtn, this);
        AmountTextWatcher ptAmountTextWatcher = new AmountTextWatcher(equalMoneyEdit, equalMoneyText, this.equalSendBtn, this);
        AmountTextWatcher klAmountTextWatcher = new AmountTextWatcher(passwordMoneyEdit, passwordMoneyText, this.passwordSendBtn, this);
        randomMoneyEdit.addTextChangedListener(sqAmountTextWatcher);
        equalMoneyEdit.addTextChangedListener(ptAmountTextWatcher);
        passwordMoneyEdit.addTextChangedListener(klAmountTextWatcher);
        // Restricts the amount keyboard to digits with a decimal point, which keeps
        // Double.parseDouble in onClick from seeing letters.
        randomMoneyEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        equalMoneyEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        passwordMoneyEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        //从单聊窗口，点击定向红包进入的处理
        if (!TextUtils.isEmpty(toUserId)) {        //toUserId不是空的话，是单人红包
            // 隐藏键盘
            hideKeyboard();
            currentTab = 2;
            randomLayout.setVisibility(View.GONE);
            equalLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.VISIBLE);
            // The password tab uses a fixed 520dp card height, while the other two tabs go back to
            // WRAP_CONTENT.
            mainLayoutParams.height = SizeUtils.dp2px(520.0F);
            mainBgLayout.setLayoutParams(mainLayoutParams);
            passwordTypeBtn.setBackgroundResource(R.drawable.red_selector_bg);
            equalTypeBtn.setBackgroundResource(R.drawable.red_unselector);
            normalTypeBtn.setBackgroundResource(R.drawable.red_unselector);
            passwordTypeBtn.setTextColor(getResources().getColor(R.color.white));
            normalTypeBtn.setTextColor(getResources().getColor(R.color.red_unselector));
            equalTypeBtn.setTextColor(getResources().getColor(R.color.red_unselector));
            randomCountEdit.setText("");
            randomMoneyEdit.setText("");
            randomBlessingEdit.setText("");
            equalCountEdit.setText("");
            equalMoneyEdit.setText("");
            equalBlessingEdit.setText("");
            toUserText.setText(toUserName);
            // The count is set before the field is disabled so the value 1 is in place while the
            // user cannot edit it.
            passwordCountEdit.setText(String.valueOf(1));
            passwordCountEdit.setEnabled(false);
        }
        // The three tab handlers follow the same pattern: record the tab, show only its layout,
        // restyle the three buttons, clear the other tabs' inputs and drop any fixed recipient.
        // Clearing toUserId means a later send no longer forces type 4.
        normalTypeBtn.setOnClickListener(new View.OnClickListener() {      //拼手气红包

            @Override
            public void onClick(View arg0) {
                hideKeyboard();
                currentTab = 0;
                randomLayout.setVisibility(View.VISIBLE);
                equalLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
                mainLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mainBgLayout.setLayoutParams(mainLayoutParams);
                normalTypeBtn.setBackgroundResource(R.drawable.red_selector_bg);
                equalTypeBtn.setBackgroundResource(R.drawable.red_unselector);
                passwordTypeBtn.setBackgroundResource(R.drawable.red_unselector);
                normalTypeBtn.setTextColor(getResources().getColor(R.color.white));
                equalTypeBtn.setTextColor(getResources().getColor(R.color.red_unselector));
                passwordTypeBtn.setTextColor(getResources().getColor(R.color.red_unselector));
                equalCountEdit.setText("");
                equalMoneyEdit.setText("");
                equalBlessingEdit.setText("");
                passwordCountEdit.setText("");
                passwordMoneyEdit.setText("");
                passwordBlessingEdit.setText("");
                // Switching tabs discards any recipient picked earlier, so the user has to choose
                // again.
                toUserId = "";
                toUserText.setText("");
            }
        });
        equalTypeBtn.setOnClickListener(new View.OnClickListener() {    //普通红包

            @Override
            public void onClick(View arg0) {
                hideKeyboard();
                currentTab = 1;
                randomLayout.setVisibility(View.GONE);
                equalLayout.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.GONE);
                mainLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mainBgLayout.setLayoutParams(mainLayoutParams);
                equalTypeBtn.setBackgroundResource(R.drawable.red_selector_bg);
                normalTypeBtn.setBackgroundResource(R.drawable.red_unselector);
                passwordTypeBtn.setBackgroundResource(R.drawable.red_unselector);
                equalTypeBtn.setTextColor(getResources().getColor(R.color.white));
                normalTypeBtn.setTextColor(getResources().getColor(R.color.red_unselector));
                passwordTypeBtn.setTextColor(getResources().getColor(R.color.red_unselector));
                randomCountEdit.setText("");
                randomMoneyEdit.setText("");
                randomBlessingEdit.setText("");
                passwordCountEdit.setText("");
                passwordMoneyEdit.setText("");
                passwordBlessingEdit.setText("");
                // Same reset as the random tab: the chosen recipient and its label are cleared.
                toUserId = "";
                toUserText.setText("");
            }
        });
        passwordTypeBtn.setOnClickListener(new View.OnClickListener() {    //口令红包

            @Override
            public void onClick(View arg0) {
                hideKeyboard();
                currentTab = 2;
                randomLayout.setVisibility(View.GONE);
                equalLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.VISIBLE);
                mainLayoutParams.height = SizeUtils.dp2px(520.0F);
                mainBgLayout.setLayoutParams(mainLayoutParams);
                passwordTypeBtn.setBackgroundResource(R.drawable.red_selector_bg);
                equalTypeBtn.setBackgroundResource(R.drawable.red_unselector);
                normalTypeBtn.setBackgroundResource(R.drawable.red_unselector);
                passwordTypeBtn.setTextColor(getResources().getColor(R.color.white));
                normalTypeBtn.setTextColor(getResources().getColor(R.color.red_unselector));
                equalTypeBtn.setTextColor(getResources().getColor(R.color.red_unselector));
                randomCountEdit.setText("");
                randomMoneyEdit.setText("");
                randomBlessingEdit.setText("");
                equalCountEdit.setText("");
                equalMoneyEdit.setText("");
                equalBlessingEdit.setText("");
                // Leaving the tab from the one-to-one entry also clears toUserId, even though the
                // recipient was set by the launching screen.
                toUserId = "";
                toUserText.setText("");
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Lifts the card by two fifths of the screen height while the keyboard is up; on a
        // 2000-pixel-tall display the bottom margin becomes 800 pixels.
        final int keyboardMargin = (int) (dm.heightPixels / 2.5);
        new SoftKeyboardListener(this).setOnKeyboardChangeListener(new SoftKeyboardListener.OnKeyboardChangeListener() {
            @Override
            public void keyboardShow(int keybHeight) {
                // The cast assumes main_bg sits inside a RelativeLayout; otherwise getLayoutParams
                // would not return RelativeLayout.LayoutParams.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainBgLayout.getLayoutParams();
                params.bottomMargin = keyboardMargin;
                mainBgLayout.setLayoutParams(params);
            }

            @Override
            public void keyboardHide(final int hei) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainBgLayout.getLayoutParams();
                // Putting the margin back to 0 returns the card to its resting position once the
                // keyboard closes.
                params.bottomMargin = 0;
                mainBgLayout.setLayoutParams(params);
            }
        });
    }

    // 去掉红包个数开头的 0
    private static class LeadingZeroWatcher implements TextWatcher {

        /**
         * The field whose text is replaced once leading zeros are removed.
         */
        private EditText editText;

        LeadingZeroWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts the run of '0' characters at the start. For "007" the loop ends with
            // firstNonZero at 2, and for "000" at 3.
            int firstNonZero = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) != '0') {
                    break;
                }
                firstNonZero = i + 1;
            }
            // Removes only that leading run, so "007" becomes "7" and "000" becomes empty. The
            // setText call fires the watcher again, but the new text starts with no zero, so the
            // second pass changes nothing and the loop ends.
            if (firstNonZero > 0) {
                s.delete(0, firstNonZero);
                editText.setText(s);
            }
        }
    }

    /**
     * 点击红包按钮时触发
     */
    @Override
    public void onClick(View v) {
        // Only the three send buttons are handled here; the tab buttons and the member row have
        // their own listeners.
        if (v.getId() == R.id.btn_sendRed_sq || v.getId() == R.id.btn_sendRed_pt || v.getId() == R.id.btn_sendRed_kl) {
            Bundle bundle = new Bundle();

            Intent intent = new Intent(MucSendRedPacketActivity.this, MucChatActivity.class);

            String blessing_M = null;
            String money_M = null;
            String redCount_M = null;

            switch (currentTab) {
                case 0: // 拼手气
                    money_M = randomMoneyEdit.getText().toString();
                    String blessingSQ = randomBlessingEdit.getText().toString();
                    // An empty greeting falls back to the field's hint text, so a greeting is
                    // always present and the blessing check in validateRedPacketInput passes for
                    // it.
                    blessing_M = TextUtils.isEmpty(blessingSQ) ? randomBlessingEdit.getHint().toString() : blessingSQ;
                    redCount_M = randomCountEdit.getText().toString();
                    break;
                case 1: // 普通
                    money_M = equalMoneyEdit.getText().toString();
                    String blessingPT = equalBlessingEdit.getText().toString();
                    blessing_M = TextUtils.isEmpty(blessingPT) ? equalBlessingEdit.getHint().toString() : blessingPT;
                    redCount_M = equalCountEdit.getText().toString();
                    break;
                case 2:// 口令
                    money_M = passwordMoneyEdit.getText().toString();
                    String blessingKL = passwordBlessingEdit.getText().toString();
                    // Same fallback for the password tab: if the field is empty, its hint becomes
                    // the greeting.
                    blessing_M = TextUtils.isEmpty(blessingKL) ? passwordBlessingEdit.getHint().toString() : passwordBlessingEdit.getText().toString();
                    redCount_M = passwordCountEdit.getText().toString();
                    break;
            }
            // 当红包个数为0时，提示“红包数量太少”
            if (!TextUtils.isEmpty(redCount_M) && Integer.parseInt(redCount_M) == 0) {
                Toast.makeText(this, R.string.tip_red_packet_too_slow, Toast.LENGTH_SHORT).show();
                return;
            }
            // 当红包个数大于群人成员人数时，提示“红包数量太多”
            if (!TextUtils.isEmpty(redCount_M) && Integer.parseInt(redCount_M) > memberNum) {
                Toast.makeText(this, R.string.tip_red_packet_than_member, Toast.LENGTH_SHORT).show();
                return;
            }
            // 当红包个数大于配置允许的最大个数时提示
            if (!TextUtils.isEmpty(redCount_M) && Integer.parseInt(redCount_M) > coreManager.getConfig().maxRedPacketCount) {
                Toast.makeText(this, R.string.tip_red_packet_than_account, Toast.LENGTH_SHORT).show();
                return;
            }
            // 红包金额除以红包个数低于0.01
            if (!TextUtils.isEmpty(money_M) && !TextUtils.isEmpty(redCount_M) && Double.parseDouble(money_M) / Integer.parseInt(redCount_M) < 0.01) {
                Toast.makeText(this, R.string.tip_money_too_less, Toast.LENGTH_SHORT).show();
                return;
            }
            // 普通红包个数不能除尽红包金额
            if (!TextUtils.isEmpty(money_M) && !TextUtils.isEmpty(redCount_M) && currentTab == 1 && Math.round(Double.parseDouble(money_M) * 100) % Integer.parseInt(redCount_M) != 0) {
                Toast.makeText(this, R.string.normal_red_money_need_peace, Toast.LENGTH_SHORT).show();
                return;
            }

            if (validateRedPacketInput(money_M, redCount_M, blessing_M)) {
                final String leftMoneyString = MoneyFormatter.format(money_M);
                // Maps the tab to the server's packet type: random gives "2", equal gives "1" and
                // password gives "4".
                String redType = String.valueOf(currentTab == 0 ? 2 : (currentTab == 1 ? 1 : 4));
                // Set before payment because the Yeepay route never reaches sendRedPacket, so this
                // is the value its message will carry.
                sendType = redType;
                toUserIdentity = blessing_M;
                final String count = redCount_M;
                final String blessing = blessing_M;
                // The values are captured in finals so the pay-type callback, which runs after the
                // chooser closes, sends exactly what was validated.
                PayTypeHelper.selectPayType(mContext, type -> payByType(leftMoneyString, redType, count, blessing, type));

            }

        }
    }

    /**
     * Routes the validated packet to a payment flow. The password flow continues in this class
     * through onPayTypeSelected, while Yeepay continues elsewhere and returns only through the
     * event subscribers. Any other type does nothing.
     */
    private void payByType(String leftMoneyString, String redType, String redCount_M, String blessing_M, PayTypeHelper.PayType type) {
        switch (type) {
            case DEFAULT:
                PayHelper.inputPayPassword(this, getString(R.string.chat_redpacket), leftMoneyString,
                        payPassword -> onPayTypeSelected(redType, leftMoneyString, redCount_M, blessing_M, payPassword));
                break;
            case YEEPAY:
                YeepayHelper.sendRedPacket(mContext, coreManager, userId, redType, leftMoneyString, redCount_M, blessing_M);
                break;
            default:
                break;
        }
    }

    /**
     * Bridge that reorders the arguments into sendRedPacket's order, adding the password the user
     * just entered.
     */
    private void onPayTypeSelected(String redType, String leftMoneyString, String redCount_M, String blessing_M, String payPassword) {
        sendRedPacket(redType, leftMoneyString, redCount_M, blessing_M, payPassword);
    }

    private void hideKeyboard() {
        // Each null check matters: without a focused view or window token there is no keyboard to
        // hide, and hideSoftInputFromWindow needs that token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive() && getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    // 验证红包输入是否合理
    private boolean validateRedPacketInput(String moneyStr, String countStr, String blessing) {
        // Final checks once the numeric rules in onClick have passed. A toast tells the user what
        // is wrong, except when the greeting is empty.
        if (TextUtils.isEmpty(moneyStr)) {//金额是否为空
            ToastUtils.showToast(mContext, getString(R.string.need_input_money));
            return false;
        }
        if (TextUtils.isEmpty(countStr)) {//红包个数是否为空
            ToastUtils.showToast(mContext, getString(R.string.need_red_packet_count));
            return false;
        }


        // The upper bound grows with the count: if the configured per-packet maximum were 200 and
        // the count 3, amounts above 600 would be refused. The bound is also shown in the toast. A
        // zero or negative amount is refused as well.
        if (Double.parseDouble(moneyStr) > coreManager.getConfig().maxRedPacketAmount * Integer.valueOf(countStr) || Double.parseDouble(moneyStr) <= 0) {//金额数
            ToastUtils.showToast(mContext, getString(R.string.red_packet_range, coreManager.getConfig().maxRedPacketAmount * Integer.valueOf(countStr)));
            return false;
        }
        // Greetings taken from onClick fall back to the hint, so this only fails if the hint
        // itself is empty, and then it fails without a toast.
        if (TextUtils.isEmpty(blessing)) {
            return false;
        }
        return true;
    }

    public void sendRedPacket(String type, String moneyStr, String countStr, String blessing, String payPassword) {
        // Without a login no request can be signed, so the send stops quietly before the progress
        // dialog appears.
        if (!coreManager.isLogin()) {
            return;
        }
        DialogHelper.showDefaultProgress(mContext);
        // The amount is normalised again here so the value in the request and the value in the
        // signing key are the same string.
        final String clearMoneyString = MoneyFormatter.format(moneyStr);
        final Map params = new HashMap<>();
        // A recipient chosen through either path overrides the tab's type with "4" and limits the
        // packet to that one user id. sendType is updated too, so the chat message matches what
        // the server created.
        if (!TextUtils.isEmpty(toUserId)) {
            type = String.valueOf(4);
            sendType = type;
            params.put("allowUserIds", new String[]{toUserId});
        }
        params.put("type", type);                         //红包类型
        params.put("moneyStr", clearMoneyString);         //发红包金额
        params.put("count", countStr);                    //发红包个数
        params.put("greetings", blessing);                //红包祝福语
        // The request's "roomJid" field is filled from the userId extra, not from the roomJid
        // field used to address the chat message.
        params.put("roomJid", userId);

        // The key joins type, amount, count, greeting and user id in that order, for example "2" +
        // "10.00" + "5" + greeting + userId. PayHelper.securePay receives it with the params and
        // the password, then calls back with either an error or the params and signature bytes.
        String key = type + clearMoneyString + countStr + blessing + userId;
        PayHelper.securePay(this, payPassword, params, key, error -> showPayError(error), (p, v) -> postRedPacket(p, v));

    }

    private void showPayError(Throwable error) {
        // The progress dialog opened in sendRedPacket has to be closed on every exit path,
        // including this failure.
        DialogHelper.dismissProgressDialog();
        ToastUtils.showToast(MucSendRedPacketActivity.this, getString(R.string.tip_pay_secure_place_holder, error.getMessage()));
    }

    private void postRedPacket(Map params, byte[] signs) {
        // Posts the params passed back from securePay to the configured send URL. Only a
        // successful result carries the new packet id on to the chat message.
        HttpUtils.post().url(coreManager.getConfig().redPacketSendUrl).params(params).build().execute(new BaseCallback<RedPacket>(RedPacket.class) {
            @Override
            public void onResponse(ObjectResult<RedPacket> o) {
                ObjectResult<RedPacket> result = (ObjectResult<RedPacket>) o;
                DialogHelper.dismissProgressDialog();
                // On a failed result, checkSuccess deals with the user and the screen stays open
                // so they can try again.
                if (Result.checkSuccess(mContext, result)) {
                    String id = result.getData().getId();
                    sendRedPacketMessage(id);

                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // A network error only closes the dialog; isSending is still false, so a later
                // attempt can still send the message.
                DialogHelper.dismissProgressDialog();
            }
        });
    }

    private void sendRedPacketMessage(final String id) {
        // Guards against sending twice: each Yeepay event and the HTTP success all end up here.
        if (isSending) {
            return;
        }
        isSending = true;
        MessageHead head = new MessageHead();
        // Chat type 2 marks a group message; the sender is written as user id, a slash and the
        // current device, and it is addressed to the room.
        head.setChatType((byte) 2);
        head.setFrom(coreManager.getSelf().getUserId() + "/" + EMConnectionManager.CURRENT_DEVICE);
        head.setTo(roomJid);
        // A random UUID with its dashes removed gives a 32-character message id.
        head.setMessageId(UUID.randomUUID().toString().replaceAll("-", ""));
        // The body carries the server's packet id and the packet type, as the room dialog's does.
        ChatMessage message = new ChatMessage();
        message.setObjectId(id);
        message.setFilePath(sendType);
        coreManager.sendMessage(head, message);
        // After the message is queued the screen closes, so the user goes back to the chat where
        // the packet appears.
        AppConfig.notifyChanged();
        finish();
    }

    /**
     * Runs on the main thread because it ends in finish(). The event carries the id of the packet
     * that Yeepay created.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onYeepayPaid(PayResultEvent event) {
        sendRedPacketMessage(event.id);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onYeepayResult(PayConfirmEvent event) {
        // The confirmation runs first; the progress dialog is closed and the message sent only in
        // its callback.
        YeepayHelper.confirmPay(mContext, coreManager, event.id, () -> onYeepayConfirmed(event));
    }

    private void onYeepayConfirmed(PayConfirmEvent event) {
        DialogHelper.dismissProgressDialog();
        sendRedPacketMessage(event.id);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 matches the member-picker launch and 1000 is the picker's success code. The
        // "toUserId" extra must be present, because an empty value puts the count field back to
        // editable.
        if (requestCode == 1001 && resultCode == 1000) {
            toUserId = data.getStringExtra("toUserId");
            toNickName = data.getStringExtra("nickName");
            // All three tab branches update the password tab's count field and the recipient label
            // the same way: a picked user locks the count at 1, and no pick clears and unlocks it.
            if (currentTab == 0) {
                if (!TextUtils.isEmpty(toUserId)) {
                    passwordCountEdit.setText(String.valueOf(1));
                    passwordCountEdit.setEnabled(false);
                } else {
                    passwordCountEdit.setText("");
                    passwordCountEdit.setEnabled(true);
                }
                toUserText.setText(toNickName);
            } else if (currentTab == 1) {
                if (!TextUtils.isEmpty(toUserId)) {
                    passwordCountEdit.setText(String.valueOf(1));
                    passwordCountEdit.setEnabled(false);
                } else {
                    passwordCountEdit.setText("");
                    passwordCountEdit.setEnabled(true);
                }
                toUserText.setText(toNickName);
            } else if (currentTab == 2) {
                if (!TextUtils.isEmpty(toUserId)) {
                    passwordCountEdit.setText(String.valueOf(1));
                    passwordCountEdit.setEnabled(false);
                } else {
                    passwordCountEdit.setText("");
                    passwordCountEdit.setEnabled(true);
                }
                toUserText.setText(toNickName);
            }
        }
    }
}

/*
 * Shows the user's saved withdrawal accounts (Alipay or bank card) in a paged list whose first row
 * is always an "add" entry. Tapping an account opens its edit screen in edit mode; otherwise it
 * starts a withdrawal, a bank recharge, or both, depending on the intent flags read in initData. A
 * withdrawal goes showWithdrawDialog → validateAmount → pay password → submitWithdraw (signed via
 * PayHelper.securePay) → submitSecureWithdraw, ending with result 10086. A recharge goes
 * requestWithdraw → PayPasswordVerifyDialog → checkSmsCode → queryRechargeResult polling, ending
 * with result 1001. Deleting an account uses a bottom popup and unbindCard, then reloads page 0.
 */
package com.sk.weichat.ui.me.redpacket;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.R;
import com.sk.weichat.bean.redpacket.ScanRecharge;
import com.sk.weichat.bean.redpacket.ScanWithDrawSelectType;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.helper.PayHelper;
import com.sk.weichat.ui.base.AppConfig;
import com.sk.weichat.ui.base.BaseListActivity;
import com.sk.weichat.ui.me.redpacket.scan.ScanWithdrawAddActivity;
import com.sk.weichat.ui.me.redpacket.scan.ScanWithdrawUpdateActivity;
import com.sk.weichat.ui.message.PayPasswordVerifyDialog;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.util.money.MoneyUtil;
import com.sk.weichat.view.SkinImageView;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MyBankActivity extends BaseListActivity {
    /**
     * Index 0 always holds an empty placeholder for the "add" row, so real accounts start at index
     * 1; initData and loadPage(0) both re-add it so adapter positions line up with this list.
     */
    List<ScanWithDrawSelectType> types = new ArrayList<>();
    /**
     * Flipped by the title-bar right button; onItemClick reads it at tap time to choose between
     * editing and paying.
     */
    private boolean editMode;
    /**
     * Withdrawal amount from the "money" extra, checked by validateAmount before any password
     * prompt.
     */
    private String money;
    /**
     * Empty or null means the add row opens AttestationActivity instead of the add-account screen.
     */
    private String accountUserId;
    /**
     * The two flags come from separate extras and are checked independently, so if both are true
     * one tap runs both the withdrawal and the recharge flow.
     */
    private boolean withdrawMode;
    private boolean rechargeMode;
    /**
     * Recharge amount, sent unchanged as tranAmount in requestWithdraw.
     */
    private String payMoney;
    private SkinImageView titleLeftIcon;
    /**
     * Order id returned by the recharge request; checkSmsCode and queryRechargeResult both send it
     * as ncountOrderId.
     */
    private String orderId;
    private LocationManager locationManager;
    /**
     * Upper bound on recharge status queries. It is decremented in queryRechargeResult and reset
     * for each recharge in checkSmsCode.
     */
    private int queryRetryCount = 90;

    /**
     * Stays false until the first onPause, so the first onResume does not call loadPage; after any
     * pause, such as opening the add or update screen, returning reloads page 0.
     */
    private boolean needRefresh;

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            loadPage(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        needRefresh = true;
    }

    @Override
    public void initData() {
        accountUserId = coreManager.getSelf().getnCountUserId();
        // Placeholder for the add row, present before the first page arrives.
        types.add(new ScanWithDrawSelectType());
        Intent intent = getIntent();
        money = intent.getStringExtra("money");
        withdrawMode = intent.getBooleanExtra("tixian", false);
        rechargeMode = intent.getBooleanExtra("recharge", false);
        payMoney = intent.getStringExtra("payMoney");
        initTitleBar();
    }

    /**
     * Confirms a pending recharge by sending orderId and the code the user typed to
     * rechargeConfirmUrl. On result code 1 the progress dialog stays up and polling begins; on any
     * other code or a network error it is dismissed with a message.
     */
    private void checkSmsCode(String smsCode) {
        StringBuffer stringBuffer = new StringBuffer("|" + "|" + "|" + "|" + "|" + "|" + "");
        DialogHelper.showDefaultProgress(this);
        Map<String, String> params = new HashMap<>();
        params.put("ncountOrderId", orderId);
        params.put("smsCode", smsCode);
        params.put("deviceInfo", stringBuffer.toString());
        queryRetryCount = 90;
        DialogHelper.showDefaultProgress(this);
        HttpUtils.get().url(coreManager.getConfig().rechargeConfirmUrl).params(params).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                if (result.getResultCode() != 1) {
                    DialogHelper.dismissProgressDialog();
                    ToastUtils.showToast(mContext, result.getResultMsg());
                } else {
                    queryRechargeResult();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                ToastUtils.showNetworkError(mContext);
            }
        });
    }

    // Polls the recharge state until it succeeds or the retries run out
    private void queryRechargeResult() {
        Map<String, String> params = new HashMap<>();
        params.put("ncountOrderId", orderId);
        HttpUtils.get().url(coreManager.getConfig().rechargeQueryUrl).params(params).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                // Counted on every response, successful or not. Starting from 90, the 90th
                // response leaves 0, so at most 90 queries are made before the bill-page fallback.
                queryRetryCount--;
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    // State "2" ends the polling as a success. State "1" polls again until the
                    // count reaches zero. After that the user is sent to the bill page and the
                    // screen still closes with result 1001. Any other state is a failed recharge.
                    if (result.getData().equals(String.valueOf(2))) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtils.showToast(mContext, "充值成功");
                        setResult(1001);
                        finish();
                        AppConfig.updateBalance();
                        finish();
                    } else if (result.getData().equals(String.valueOf(1))) {
                        if (queryRetryCount > 0) {
                            // The next query is sent as soon as this response arrives, with no
                            // delay between attempts.
                            queryRechargeResult();
                        } else {
                            DialogHelper.dismissProgressDialog();
                            setResult(1001);
                            ToastUtils.showToast(mContext, "请前往账单页面查看充值详情");
                            AppConfig.updateBalance();
                            finish();
                        }
                    } else {
                        DialogHelper.dismissProgressDialog();
                        ToastUtils.showToast(mContext, "充值失败");
                    }
                } else {
                    DialogHelper.dismissProgressDialog();
                    ToastUtils.showToast(mContext, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // A network error ends polling at once; it is not retried and the screen stays
                // open.
                DialogHelper.dismissProgressDialog();
                ToastUtils.showNetworkError(mContext);
            }
        });
    }


    private void initTitleBar() {
        // The activity uses its own title-bar views, so the action bar is hidden.
        getSupportActionBar().hide();
        titleLeftIcon = findViewById(R.id.iv_title_left);
        findViewById(R.id.iv_title_left).setOnClickListener((v) -> onBackClick(v));
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.bank_card));
        TextView rightTv = findViewById(R.id.tv_title_right);
        // The edit button starts hidden; the rest of this method still wires its text and click
        // handler.
        rightTv.setVisibility(View.GONE);
        rightTv.setText(getString(R.string.edit));
        rightTv.setOnClickListener((v) -> toggleEditMode(rightTv, v));
    }

    private void onBackClick(View v) {
        finish();
    }


    /**
     * onItemClick reads editMode when tapped, so the new mode applies to clicks right away;
     * notifyDataSetChanged only re-binds the rows.
     */
    private void toggleEditMode(TextView rightTv, View v) {
        editMode = !editMode;
        rightTv.setText(getString(editMode ? R.string.cancel : R.string.edit));
        notifyDataSetChanged();
    }

    /**
     * Requests 20 accounts per page. Page 0 clears the list and restores the placeholder first;
     * later pages append. On a network error the current list is passed to update unchanged.
     */
    @Override
    public void loadPage(int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", String.valueOf(page));
        params.put("pageSize", String.valueOf(20));
        HttpUtils.post().url(coreManager.getConfig().withdrawAccountListUrl)
                .params(params)
                .build()
                .execute(new ListCallback<ScanWithDrawSelectType>(ScanWithDrawSelectType.class) {

                    @Override
                    public void onResponse(ArrayResult<ScanWithDrawSelectType> result) {
                        if (Result.checkSuccess(mContext, result)) {
                            if (page == 0) {
                                types.clear();
                                types.add(new ScanWithDrawSelectType());
                            }
                            types.addAll(result.getData());
                            update(types);
                            // Only a page of exactly 20 leaves hasMore as it was. For example, 7
                            // accounts give a list of 8 entries and stop paging; exactly 20 asks
                            // for the next page, whose shorter result then stops it.
                            if (result.getData().size() != 20) {
                                hasMore = false;
                            }
                        }
                    }


                    @Override
                    public void onError(Call call, Exception e) {
                        update(types);
                    }
                });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = mInflater.inflate(R.layout.item_scan_withdraw_add, parent, false);
        return new ScanWithDrawSelectTypeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScanWithDrawSelectTypeViewHolder viewHolder = (ScanWithDrawSelectTypeViewHolder) holder;
        // Position 0 is the add row, which shows only the add text and opens the add flow.
        if (position == 0) {
            viewHolder.addTextLayout.setVisibility(View.VISIBLE);
            viewHolder.bankCardLayout.setVisibility(View.GONE);
            viewHolder.typeIcon.setVisibility(View.GONE);
            viewHolder.typeText.setVisibility(View.GONE);
            viewHolder.addItemLayout.setOnClickListener((v) -> onAddCardClick(v));
        } else {
            ScanWithDrawSelectType withdrawSelectType = types.get(position);
            viewHolder.addTextLayout.setVisibility(View.GONE);
            viewHolder.bankCardLayout.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.typeText.setVisibility(View.VISIBLE);
            // Type 1 is shown as Alipay with its account and no card digits; every other type is
            // shown as a bank card.
            if (withdrawSelectType.getType() == 1) {
                viewHolder.typeIcon.setImageResource(R.mipmap.ic_alipay_small);
                viewHolder.typeText.setText(withdrawSelectType.getAliPayAccount());
                viewHolder.bankNumEnd.setText("");
            } else {
                viewHolder.typeIcon.setImageResource(R.mipmap.ic_band_small);
                viewHolder.typeText.setText(withdrawSelectType.getBankName());
                String bankCardNumEnd = withdrawSelectType.getBankCardNo();
                // Keeps the last four characters, so "6222020012345678" becomes "5678". The card
                // number must have at least four characters, and a shorter one throws here.
                bankCardNumEnd = bankCardNumEnd.substring(bankCardNumEnd.length() - 4, bankCardNumEnd.length());
                viewHolder.bankNumEnd.setText(bankCardNumEnd);
            }

            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup is inflated on each tap of the delete icon, with its own delete
                    // and cancel buttons.
                    View deleteView = LayoutInflater.from(mContext).inflate(R.layout.delete_popupwindow, null);
                    final PopupWindow deletePopupWindow = new PopupWindow(deleteView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Focusable so the popup takes input, including the back key, while it is
                    // open.
                    deletePopupWindow.setFocusable(true);
                    deletePopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                    TextView deleteCard = deleteView.findViewById(R.id.delete_card);
                    deleteCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the position captured when this row was bound, reading the
                            // account from the current list at click time.
                            unbindCard(types.get(position));
                            deletePopupWindow.dismiss();
                        }
                    });
                    View cancel = deleteView.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deletePopupWindow.dismiss();
                        }
                    });
                    deletePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Every way of closing the popup, delete or cancel included, passes
                            // through here and restores full window opacity.
                            setWindowAlpha(1f);
                        }
                    });
                    // The title icon only supplies a window token; Gravity.BOTTOM places the popup
                    // at the bottom of the screen, and the window is then dimmed to 0.7.
                    deletePopupWindow.showAtLocation(titleLeftIcon, Gravity.BOTTOM, 0, 0);
                    setWindowAlpha(0.7f);
                }
            });

            viewHolder.addItemLayout.setOnClickListener((v) -> onItemClick(withdrawSelectType, v));
        }
    }


    /**
     * Users with no account user id are sent to AttestationActivity; everyone else opens
     * ScanWithdrawAddActivity with the value 2.
     */
    private void onAddCardClick(View v) {
        if (TextUtils.isEmpty(accountUserId)) {
            startActivity(new Intent(mContext, com.sk.weichat.ui.me.AttestationActivity.class));
        } else {
            ScanWithdrawAddActivity.start(mContext, 2);
        }
    }

    private void onItemClick(ScanWithDrawSelectType type, View v) {
        if (editMode) {
            // The edit screen receives the whole account serialized as a JSON string.
            ScanWithdrawUpdateActivity.start(mContext, JSON.toJSONString(type));
        } else {
            if (withdrawMode) {
                showWithdrawDialog(type);
            }
            if (rechargeMode) {
                requestWithdraw(type);
            }
        }
    }

    /**
     * Asks bankRechargeUrl to start a recharge of payMoney from the chosen account. On success the
     * returned data is stored as orderId, and whatever is typed into the verify dialog (set up
     * with empty action and money text) goes to checkSmsCode as the SMS code.
     */
    private void requestWithdraw(ScanWithDrawSelectType type) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("withdrawAccountId", type.getId());
        params.put("tranAmount", payMoney);
        DialogHelper.showDefaultProgress(this);
        HttpUtils.get().url(coreManager.getConfig().bankRechargeUrl).params(params).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                DialogHelper.dismissProgressDialog();
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    orderId = result.getData();
                    PayPasswordVerifyDialog dialog = new PayPasswordVerifyDialog(mContext);
                    dialog.setAction("");
                    dialog.setMoney("");
                    dialog.setOnInputFinishListener((pwd) -> {
                        checkSmsCode(pwd);
                        dialog.dismiss();
                    });
                    dialog.show();
                } else {
                    ToastUtils.showToast(mContext, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                ToastUtils.showNetworkError(mContext);
            }
        });
    }

    /**
     * Holds the views of one account row; the same layout serves both the add row and the account
     * rows, with onBindViewHolder toggling visibility.
     */
    public class ScanWithDrawSelectTypeViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout addItemLayout;
        public ImageView typeIcon;
        public TextView typeText;
        public LinearLayout addTextLayout;
        public LinearLayout bankCardLayout;
        public ImageView deleteIcon;
        public TextView bankNumEnd;

        public ScanWithDrawSelectTypeViewHolder(View itemView) {
            super(itemView);
            addItemLayout = itemView.findViewById(R.id.item_add);
            addTextLayout = itemView.findViewById(R.id.add_tv);
            typeIcon = itemView.findViewById(R.id.type_iv);
            typeText = itemView.findViewById(R.id.type_tv);
            bankNumEnd = itemView.findViewById(R.id.bank_num_end);
            bankCardLayout = itemView.findViewById(R.id.bank_card_ll);
            deleteIcon = itemView.findViewById(R.id.delete_card);

        }
    }

    /**
     * Does nothing beyond the tip from validateAmount when the amount is rejected. Otherwise it
     * formats the amount with MoneyUtil and asks for the pay password; the entered password goes
     * to confirmWithdraw.
     */
    private void showWithdrawDialog(ScanWithDrawSelectType withdrawType) {
        if (validateAmount(money)) {
            String amount = MoneyUtil.format(money);
            if (withdrawType != null) {
                PayHelper.inputPayPassword(mContext, mContext.getString(R.string.withdraw), amount, (s2) -> {
                    confirmWithdraw(amount, withdrawType, s2);
                });
            } else {
                ToastUtils.showToast(mContext, getString(R.string.please_select_withdraw_type));
            }
        }
    }

    private void confirmWithdraw(String amount, ScanWithDrawSelectType withdrawType, String inputPassword) {
        submitWithdraw(amount, inputPassword, withdrawType);
    }

    /**
     * Rejects an empty amount, one below 1, or one above the user's balance, each with its own
     * tip. For example, "0.5" is too little, and "50" with a balance of 30 is not enough.
     * Non-numeric text would make Double.valueOf throw.
     */
    private boolean validateAmount(String amount) {
        if (TextUtils.isEmpty(amount)) {
            DialogHelper.tip(mContext, getString(R.string.tip_withdraw_empty));
        } else if (Double.valueOf(amount) < 1) {
            DialogHelper.tip(mContext, getString(R.string.tip_withdraw_too_little));
        } else if (Double.valueOf(amount) > coreManager.getSelf().getBalance()) {
            DialogHelper.tip(mContext, getString(R.string.tip_balance_not_enough));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Builds the withdrawal parameters and hands them, the pay password and the amount joined with
     * the account id (for example "10.00" and "abc" give "10.00abc") to PayHelper.securePay. Its
     * error callback shows the failure and its success callback submits the signed parameters.
     */
    public void submitWithdraw(String amount, String payWord, ScanWithDrawSelectType type) {
        // The progress dialog shown here is dismissed later by either showPayError or
        // submitSecureWithdraw's callbacks.
        DialogHelper.showDefaultProgress(mContext);
        StringBuffer stringBuffer = new StringBuffer("|" + "|" + "|" + "|" + "|" + "|" + "");
        Map params = new HashMap();
        params.put("amount", amount);
        params.put("withdrawAccountId", type.getId());
        params.put("deviceInfo", stringBuffer.toString());

        PayHelper.securePay(mContext, payWord,
                params,
                amount + type.getId(),
                (e) -> {
                    showPayError(e);
                },
                (param, signature) -> {
                    submitSecureWithdraw(param, signature);
                });
    }

    private void showPayError(Throwable e) {
        DialogHelper.dismissProgressDialog();
        // The error message is placed into the R.string.tip_pay_secure_place_holder format string.
        ToastUtils.showToast(this, getString(R.string.tip_pay_secure_place_holder, e.getMessage()));
    }

    /**
     * Sends the parameter map from securePay to withdrawUrl. On success it reports that the
     * withdrawal request was made and closes with result 10086; on failure the screen stays open.
     */
    private void submitSecureWithdraw(Map param, byte[] signature) {
        HttpUtils.get().url(coreManager.getConfig().withdrawUrl).params(param).build().execute(new BaseCallback<Void>(Void.class) {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                DialogHelper.dismissProgressDialog();
                if (Result.checkSuccess(mContext, result)) {
                    ToastUtils.showToast(mContext, "提现申请发起，请稍等");
                    setResult(10086);
                    finish();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                ToastUtils.showNetworkError(mContext);
            }
        });
    }

    /**
     * Deletes the account by id. On success page 0 is reloaded, which rebuilds the list around the
     * placeholder row.
     */
    private void unbindCard(ScanWithDrawSelectType scanWithDrawSelectType) {
        Map<String, String> params = new HashMap<>();
        params.put("id", scanWithDrawSelectType.getId());
        DialogHelper.showDefaultProgress(mContext);
        HttpUtils.post()
                .url(coreManager.getConfig().withdrawAccountDeleteUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<ScanRecharge>(ScanRecharge.class) {
                    @Override
                    public void onResponse(ObjectResult<ScanRecharge> result) {
                        DialogHelper.dismissProgressDialog();
                        if (Result.checkSuccess(mContext, result)) {
                            loadPage(0);
                            ToastUtils.showToast(mContext, "解绑成功");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtils.showNetworkError(mContext);
                    }
                });
    }

    /**
     * Sets the alpha of the whole activity window; FLAG_DIM_BEHIND is added on every call, and the
     * popup's dismiss listener sets alpha back to 1.
     */
    private void setWindowAlpha(Float alpha){
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(layoutParams);
    }
}

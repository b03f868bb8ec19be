/*
 * Runs a recharge screen where the user picks a preset amount or types one, then either confirms
 * or picks one of three payment channels. initPresetAmounts fills presetAmountList before
 * initRechargeMoney builds the grid of CheckedTextViews from it, so onCreate must keep that order.
 * Tapping a preset writes the amount into the input field and sets selectPrice, which the confirm
 * button sends to addMoneyUrl; the returned URL is opened outside the app. The buttons
 * recharge_wechat, recharge_alipay and recharge_band instead call requestRecharge with a type code
 * and show a dialog built from the response and the field's current amount.
 */
package com.sk.weichat.ui.me.redpacket.scan;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.sk.weichat.R;
import com.sk.weichat.bean.AddMoneyBean;
import com.sk.weichat.bean.redpacket.ScanRecharge;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.dialog.money.ScanRechargeBandDialog;
import com.sk.weichat.ui.dialog.money.ScanRechargeWxAlipayDialog;
import com.sk.weichat.ui.tool.ThemeHelper;
import com.sk.weichat.util.ThemeUtils;
import com.sk.weichat.util.ToastUtils;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ScanRechargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Plain string of the last tapped preset, such as "50". It is null until a preset is tapped
     * and after any later edit of the field.
     */
    private String selectPrice;
    /**
     * Preset cells in grid order; position i here matches position i in presetAmountList, and
     * onPresetSelected depends on that pairing.
     */
    private List<CheckedTextView> moneysViewList = new ArrayList<>();
    private List<BigDecimal> presetAmountList = new ArrayList<>();
    private EditText selectMoneyEv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_recharge);
        initView();
        // Must run before initRechargeMoney, which reads presetAmountList by cell position.
        initPresetAmounts();
        initRechargeMoney();
        initRechargeBtn();
    }

    private void initView() {
        getSupportActionBar().hide();
        // 返回键
        findViewById(R.id.iv_title_left).setOnClickListener(v -> onBackClick(v));
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.recharge));
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Six amounts, so the layout may hold at most six cells; each cell looks up its amount by
     * position.
     */
    private void initPresetAmounts() {
        presetAmountList.add(new BigDecimal("10"));
        presetAmountList.add(new BigDecimal("20"));
        presetAmountList.add(new BigDecimal("50"));
        presetAmountList.add(new BigDecimal("100"));
        presetAmountList.add(new BigDecimal("200"));
        presetAmountList.add(new BigDecimal("500"));
    }

    private void initRechargeMoney() {
        // Opens the soft keyboard with the screen so the amount can be typed at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        TableLayout tab_layout_money = findViewById(R.id.tableLayoutRechargeMoney);

        ThemeUtils.ThemeColors mThemeColors = ThemeUtils.getThemeColors(this);
        ColorStateList colorStateList = mThemeColors.getTextColorStateList();

        Button moneyBtn = findViewById(R.id.money_btn);
        ThemeHelper.applyTheme(mContext, moneyBtn);
        moneyBtn.setText("确认充值");
        moneyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // selectPrice is set only by tapping a preset and cleared by any later edit of the
                // field, so a typed amount alone still shows this toast.
                if (TextUtils.isEmpty(selectPrice)) {
                    ToastUtils.showToast(mContext, "请先选择充值金额");
                } else {
                    // Sends the preset value as stored in selectPrice, for example "50" rather
                    // than the shown "50.00".
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token", coreManager.getSelfStatus().accessToken);
                    params.put("price", selectPrice);

                    HttpUtils.get()
                            .url(coreManager.getConfig().addMoneyUrl)
                            .params(params)
                            .build()
                            .execute(new BaseCallback<AddMoneyBean>(AddMoneyBean.class) {
                                @Override
                                public void onResponse(ObjectResult<AddMoneyBean> addMoneyBean) {
                                    // Only result code 1 opens the returned URL in an external
                                    // viewer; other codes and onError show why.
                                    if (addMoneyBean.getResultCode() == Result.CODE_SUCCESS) {
                                        Uri uri = Uri.parse(addMoneyBean.getData().getUrl());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    } else {
                                        ToastUtils.showToast(mContext, addMoneyBean.getResultMsg());
                                    }
                                }

                                @Override
                                public void onError(Call call, Exception e) {
                                    ToastUtils.showNetworkError(mContext);
                                }
                            });
                }
            }
        });

        // One listener is shared by every preset cell; onPresetSelected finds the tapped cell by
        // identity.
        View.OnClickListener clickListener = v -> onPresetSelected(v);

        for (int i = 0; i < tab_layout_money.getChildCount(); i++) {
            TableRow tableRow = (TableRow) tab_layout_money.getChildAt(i);
            for (int j = 0; j < tableRow.getChildCount(); j++) {
                View relativeLayout = tableRow.getChildAt(j);
                // Each table cell is a container whose text view has the id tvRechargeMoney.
                CheckedTextView tv = relativeLayout.findViewById(R.id.tvRechargeMoney);
                tv.setOnClickListener(clickListener);

                tv.setTextColor(colorStateList);
                ViewCompat.setBackgroundTintList(tv, ColorStateList.valueOf(mThemeColors.getAccentColor()));

                // Position is row width times row plus column, which assumes rows of equal width.
                // With three cells per row, row 1 column 0 gives index 3, which is 100.
                int index = tableRow.getChildCount() * i + j;
                // Shows two decimals plus the currency string, so 10 is shown as "10.00" followed
                // by the R.string.yuan text.
                tv.setText(presetAmountList.get(index).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + getString(R.string.yuan));
                moneysViewList.add(tv);
            }
        }

        // 输入框
        selectMoneyEv = findViewById(R.id.select_money_tv);
        selectMoneyEv.setTextColor(mThemeColors.getAccentColor());
        selectMoneyEv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts input to two decimal places. For "12.345" the dot is at index 2 and 6 - 1 -
                // 2 = 3 > 2, so the text becomes the first five characters, "12.34", with the
                // cursor at the end. setText fires this watcher again on the shortened text.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        selectMoneyEv.setText(s);
                        selectMoneyEv.setSelection(s.length());
                    }
                }
                // A leading dot gets a zero in front, so ".5" becomes "0.5" and the cursor is put
                // after that zero.
                if (!TextUtils.isEmpty(s)) {
                    if (s.toString().trim().substring(0, 1).equals(".")) {
                        s = "0" + s;
                        selectMoneyEv.setText(s);
                        selectMoneyEv.setSelection(1);
                    }
                }

                // A zero followed by anything other than a dot is reduced to "0", so "05" becomes
                // "0". "0.5" passes because its second character is the dot.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        selectMoneyEv.setText(s.subSequence(0, 1));
                        selectMoneyEv.setSelection(1);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit drops the preset; onPresetSelected sets it again after its own setText.
                selectPrice = null;
                // A filled field uses 23sp text with no hint. An empty field uses 12sp text and
                // shows the need_input_money hint.
                if (!TextUtils.isEmpty(s)) {
                    selectMoneyEv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
                    selectMoneyEv.setHint(null);
                } else {
                    selectMoneyEv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    selectMoneyEv.setHint(R.string.need_input_money);
                }
            }

        });
    }

    /**
     * Checks the tapped cell and unchecks all the others. setText has to come before setting
     * selectPrice, because the watcher's afterTextChanged clears selectPrice during setText. For
     * the preset 50, the field shows "50.00" and selectPrice becomes "50".
     */
    private void onPresetSelected(View v) {
        int size = moneysViewList.size();
        for (int i = 0; i < size; i++) {
            CheckedTextView m = moneysViewList.get(i);
            if (m == v) {
                selectMoneyEv.setText(presetAmountList.get(i).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
                selectPrice = presetAmountList.get(i).toString();
                m.setChecked(true);
            } else {
                m.setChecked(false);
            }

        }
    }

    /**
     * All three channel buttons use this activity's onClick.
     */
    private void initRechargeBtn() {
        findViewById(R.id.recharge_wechat).setOnClickListener(this);
        findViewById(R.id.recharge_alipay).setOnClickListener(this);
        findViewById(R.id.recharge_band).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // An empty field yields "0" from getInputMoney and so stops here with a toast, as does a
        // typed value of zero that strips to "0".
        if (TextUtils.equals(getInputMoney(), "0")) {
            ToastUtils.showToast(mContext, getString(R.string.transfer_input_money));
            return;
        }

        // Maps the channel buttons to type 1, 2 or 3; requestRecharge treats 3 differently from
        // the other two.
        switch (view.getId()) {
            case R.id.recharge_wechat:
                requestRecharge(1);
                break;
            case R.id.recharge_alipay:
                requestRecharge(2);
                break;
            case R.id.recharge_band:
                requestRecharge(3);
                break;
            default:
                break;
        }
    }

    /**
     * Normalises the typed amount. "12.50" becomes "12.5" and "100.00" becomes "100", because
     * toPlainString writes out the 1E+2 that stripTrailingZeros produces.
     */
    private String getInputMoney() {
        if (TextUtils.isEmpty(selectMoneyEv.getText())) {
            return "0";
        } else {
            return new BigDecimal(selectMoneyEv.getText().toString()).stripTrailingZeros().toPlainString();
        }
    }

    /**
     * Only the channel type is sent. The progress dialog is dismissed in both callbacks, whether
     * the request succeeds or fails.
     */
    private void requestRecharge(final int type) {
        DialogHelper.showDefaultProgress(this);
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        HttpUtils.get()
                .url(coreManager.getConfig().scanRechargeUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<ScanRecharge>(ScanRecharge.class) {
                    @Override
                    public void onResponse(ObjectResult<ScanRecharge> result) {
                        DialogHelper.dismissProgressDialog();
                        // The response data is read only when Result.checkSuccess accepts the
                        // result.
                        if (Result.checkSuccess(mContext, result)) {
                            ScanRecharge scanRecharge = result.getData();
                            // Type 3 gets a dialog built from the name, card number and bank name.
                            // Types 1 and 2 get a dialog built from the type and the returned URL.
                            // Both dialogs read the amount when the response arrives, so they show
                            // what the field holds at that moment.
                            if (type == 3) {
                                new ScanRechargeBandDialog(mContext, scanRecharge.getName(), scanRecharge.getBankCard(),
                                        scanRecharge.getBankName(), getInputMoney()).show();
                            } else {
                                new ScanRechargeWxAlipayDialog(mContext, type, getInputMoney(), scanRecharge.getUrl()).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtils.showNetworkError(mContext);
                    }
                });
    }
}

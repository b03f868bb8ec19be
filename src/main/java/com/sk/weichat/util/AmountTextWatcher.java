/*
 * Watcher that checks after each edit whether the text is a plain decimal number. It shows the
 * amount through MoneyFormatter inside the red_packet_amount string, or 0.00 when the text is not
 * valid, and enables the send button only for valid text.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.util.money.MoneyFormatter;

/**
 * 红包金额：输入时在amountView显示"￥金额"，有金额时才能点发送
 */
public class AmountTextWatcher implements TextWatcher {

    private final EditText editText;
    private final TextView amountView;
    private final Button sendButton;
    private final Context context;

    /**
     * Does not attach itself; the caller must add it to the EditText.
     */
    public AmountTextWatcher(EditText editText, TextView amountView, Button sendButton, Context context) {
        this.editText = editText;
        this.amountView = amountView;
        this.sendButton = sendButton;
        this.context = context;
        // Runs once at construction so the label and button match any text already present.
        afterTextChanged(editText.getText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Digits with an optional dot and decimals: "12" and "12." pass, while ".5", "" and "-1"
        // fail, so an empty field disables sending.
        boolean valid = text.matches("\\d+(\\.\\d*)?");
        amountView.setText(context.getString(R.string.red_packet_amount, valid ? MoneyFormatter.format(text) : "0.00"));
        sendButton.setEnabled(valid);
    }
}

/*
 * Bottom dialog for entering a payment password. The caller sets the action text and amount text
 * before the dialog is first shown, because onCreate copies them into their views only once. After
 * that, each edit that leaves exactly six characters in the field passes them to the listener.
 */
package com.sk.weichat.ui.message;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;

/**
 * 支付密码输入框：输满六位数字时交给监听器
 */
public class PayPasswordVerifyDialog extends Dialog {

    private String action;
    private String money;
    private OnInputFinishListener listener;

    public PayPasswordVerifyDialog(Context context) {
        super(context, R.style.BottomDialog);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    /**
     * Can also be set after showing, since the watcher reads this field on each edit.
     */
    public void setOnInputFinishListener(OnInputFinishListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_password);
        ((TextView) findViewById(R.id.tv_action)).setText(action);
        ((TextView) findViewById(R.id.tv_money)).setText(money);
        final EditText password = findViewById(R.id.et_password);
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change that ends at length 6, so deleting a seventh character or
                // retyping the sixth reports again. With no listener set, the input is ignored.
                if (s.length() == 6 && listener != null) {
                    listener.onInputFinish(s.toString());
                }
            }
        });
    }

    public interface OnInputFinishListener {
        void onInputFinish(String password);
    }
}

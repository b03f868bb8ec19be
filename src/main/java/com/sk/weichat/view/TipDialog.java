/*
 * A dialog with a tip line and a confirm button that can't be dismissed by the back key or an
 * outside touch.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.sk.weichat.R;

/**
 * 只有一个确定按钮的提示框
 */
public class TipDialog extends Dialog {

    public TipDialog(Context context) {
        super(context, R.style.BottomDialog);
        setContentView(R.layout.dialog_tip);
        setCancelable(false);
    }

    /** 显示提示文字，点确定后关闭并执行action */
    public void setConfirmAction(String tip, ConfirmAction action) {
        ((TextView) findViewById(R.id.tip_tv)).setText(tip);
        // Closes the dialog first and then runs the action, which must be non-null.
        findViewById(R.id.confirm).setOnClickListener(v -> {
            dismiss();
            action.onConfirm();
        });
    }

    public interface ConfirmAction {
        void onConfirm();
    }
}

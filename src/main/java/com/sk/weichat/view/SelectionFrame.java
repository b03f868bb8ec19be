/*
 * Shows a centred confirm dialog with two buttons, whose title, description and button labels come
 * from setContent. setContent only stores the strings and the listener, and initView reads them
 * once inside onCreate. Content must therefore be set before the dialog is first shown, because
 * later calls do not update the views. Cancel always closes the dialog before notifying the
 * listener, while confirm closes it only when dismissOnConfirm is true.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.util.ScreenUtil;

public class SelectionFrame extends Dialog {
    private String title;
    private String describe;
    private String cancelText;
    private String confirmText;
    private TextView titleView;
    private TextView describeView;
    private TextView cancelView;
    private TextView confirmView;
    private SelectionFrameListener listener;
    /**
     * Defaults to true. When it is false, the confirm button leaves the dialog open and only calls
     * the listener, so the caller decides when to dismiss it.
     */
    private boolean dismissOnConfirm = true;

    public SelectionFrame(Context context) {
        super(context, R.style.BottomDialog);
    }

    public void setContent(String title, String describe, SelectionFrameListener listener) {
        this.title = title;
        this.describe = describe;
        this.listener = listener;
    }


    /**
     * Same as the three-argument overload, but also sets the button labels. A null or empty label
     * leaves the text defined in the layout.
     */
    public void setContent(String title, String describe, String cancelText, String confirmText,
                           SelectionFrameListener listener) {
        this.title = title;
        this.describe = describe;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selection_frame);
        // Touching outside does not close the dialog. A back-key cancel still closes it, but
        // without calling either listener method.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        this.titleView = findViewById(R.id.title);
        this.describeView = findViewById(R.id.describe);
        this.cancelView = findViewById(R.id.cancel);
        this.confirmView = findViewById(R.id.confirm);

        // Each text is applied only when it is non-empty, so null or "" keeps whatever the layout
        // already shows.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(describe)) {
            describeView.setText(describe);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is 90% of the screen width, truncated to int. On a screen 1080 pixels wide
        // this gives 972.
        lp.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.9);// 宽度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        setClickListeners();
    }

    // 给控件设置监听事件
    private void setClickListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens before the callback, so onCancel runs after the dialog has
                // started closing.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnConfirm) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    /**
     * The flag is read at click time, so it can be changed at any point before the confirm button
     * is pressed.
     */
    public void setDismissOnConfirm(boolean dismissOnConfirm) {
        this.dismissOnConfirm = dismissOnConfirm;
    }

    /**
     * 点击事件
     */
    public interface SelectionFrameListener {
        void onCancel();

        void onConfirm();
    }
}

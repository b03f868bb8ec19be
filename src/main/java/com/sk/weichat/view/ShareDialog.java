/*
 * Shows a full-width sheet at the bottom of the screen with three tappable option rows, and
 * reports which row was tapped through ShareListener. onClick is shared by the three rows and
 * switches on the id of the clicked view. Each tap dismisses the dialog first and then calls the
 * one listener method that matches the row.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.sk.weichat.R;
import com.sk.weichat.util.ScreenUtil;

/**
 * 分享弹窗
 **/
public class ShareDialog extends Dialog implements View.OnClickListener {
    private LinearLayout firstOptionLayout;
    private LinearLayout secondOptionLayout;
    private LinearLayout thirdOptionLayout;
    private LinearLayout fourthOptionLayout;
    /**
     * Its three methods correspond to the rows tv1, tv2 and tv3, in that order.
     */
    private ShareListener listener;

    public ShareDialog(Context context, ShareListener listener) {
        super(context, R.style.BottomDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        firstOptionLayout = findViewById(R.id.tv1);
        secondOptionLayout = findViewById(R.id.tv2);
        thirdOptionLayout = findViewById(R.id.tv3);

        firstOptionLayout.setOnClickListener(this);
        secondOptionLayout.setOnClickListener(this);
        thirdOptionLayout.setOnClickListener(this);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full screen width plus bottom gravity and the window animation style give the sheet
        // layout. The base theme comes from R.style.BottomDialog in the constructor.
        lp.width = ScreenUtil.getScreenWidth(getContext());// 宽度
        dialogWindow.setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens before the switch, so the dialog closes for any clicked view, even one
        // that matches no case.
        dismiss();
        switch (v.getId()) {
            case R.id.tv1:
                listener.onFirstOption();
                break;
            case R.id.tv2:
                listener.onSecondOption();
                break;
            case R.id.tv3:
                listener.onThirdOption();
                break;
        }
    }

    /**
     * 点击事件
     */
    public interface ShareListener {
        void onFirstOption();

        void onSecondOption();

        void onThirdOption();
    }
}

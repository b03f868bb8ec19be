/*
 * A horizontal progress bar with a maximum of 100, so progress values are percentages.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 上传、下载进度(0到100)
 */
public class XuanProgressPar extends ProgressBar {

    public XuanProgressPar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}

/*
 * Adds nothing to AppCompatImageView; it only passes the layout attributes through.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 标题栏图标
 */
public class SkinImageView extends AppCompatImageView {

    public SkinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

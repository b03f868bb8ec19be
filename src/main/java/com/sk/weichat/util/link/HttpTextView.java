/*
 * Shows text with its web addresses turned into URL spans by Linkify.
 */
package com.sk.weichat.util.link;

import android.content.Context;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 把文字里的网址标成链接
 */
public class HttpTextView extends AppCompatTextView {

    public HttpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrlText(CharSequence text) {
        // Copying the text into a SpannableString keeps any spans it already has and gives Linkify
        // something it can change.
        SpannableString spannable = new SpannableString(text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        setText(spannable);
    }
}

/*
 * Lists twelve common questions as TextViews and opens HelpDetailsActivity for the one tapped. All
 * twelve views share this activity as their click listener. onClick builds one Intent and, by view
 * id, copies the tapped view's visible text into the "title" extra. The details screen picks its
 * answer by comparing that text with fixed strings. The displayed question text is therefore the
 * key linking the two screens and has to match those strings exactly.
 */
package com.sk.weichat.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * Implements OnClickListener so that one onClick method serves all twelve question views
 * registered in initViews.
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;
    private TextView tv7;
    private TextView tv8;
    private TextView tv9;
    private TextView tv10;
    private TextView tv11;
    private TextView tv12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        getSupportActionBar().hide();

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView mTitle = findViewById(R.id.tv_title_center);
        // This heading is a fixed literal, not a string resource, so it does not follow the app's
        // language setting.
        mTitle.setText("帮助中心");

        initViews();
    }

    /**
     * Each view is looked up before its listener is attached. Only views registered here can reach
     * onClick, which keeps the switch below exhaustive.
     */
    private void initViews() {
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv6 = findViewById(R.id.tv6);
        tv7 = findViewById(R.id.tv7);
        tv8 = findViewById(R.id.tv8);
        tv9 = findViewById(R.id.tv9);
        tv10 = findViewById(R.id.tv10);
        tv11 = findViewById(R.id.tv11);
        tv12 = findViewById(R.id.tv12);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        tv5.setOnClickListener(this);
        tv6.setOnClickListener(this);
        tv7.setOnClickListener(this);
        tv8.setOnClickListener(this);
        tv9.setOnClickListener(this);
        tv10.setOnClickListener(this);
        tv11.setOnClickListener(this);
        tv12.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The Intent is created before the switch, so each case only adds the extra. Every id
        // handled here is one of the twelve registered views, so a title is always set before
        // startActivity.
        Intent intent = new Intent(mContext, HelpDetailsActivity.class);
        switch (v.getId()) {
            // For example, tapping tv3 sends its current text. The details screen then shows the
            // answer whose case label equals that exact string.
            case R.id.tv1:
                intent.putExtra("title", tv1.getText().toString());
                break;
            case R.id.tv2:
                intent.putExtra("title", tv2.getText().toString());
                break;
            case R.id.tv3:
                intent.putExtra("title", tv3.getText().toString());
                break;
            case R.id.tv4:
                intent.putExtra("title", tv4.getText().toString());
                break;
            case R.id.tv5:
                intent.putExtra("title", tv5.getText().toString());
                break;
            case R.id.tv6:
                intent.putExtra("title", tv6.getText().toString());
                break;
            case R.id.tv7:
                intent.putExtra("title", tv7.getText().toString());
                break;
            case R.id.tv8:
                intent.putExtra("title", tv8.getText().toString());
                break;
            case R.id.tv9:
                intent.putExtra("title", tv9.getText().toString());
                break;
            case R.id.tv10:
                intent.putExtra("title", tv10.getText().toString());
                break;
            case R.id.tv11:
                intent.putExtra("title", tv11.getText().toString());
                break;
            case R.id.tv12:
                intent.putExtra("title", tv12.getText().toString());
                break;
        }
        // Launches on every tap; this screen stays on the back stack, so returning from the
        // details shows the list again.
        startActivity(intent);
    }
}

/*
 * Lets the user preview and pick a font level on a ControlFontSize slider. The level stored under
 * "font_size" is read at start and applied to two sample TextViews and to the slider. Each slider
 * result updates mFont and resizes the samples. The level is written back only when the title-bar
 * finish text is tapped, so leaving with the back arrow discards the choice.
 */
package com.sk.weichat.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.PrefUtil;
import com.sk.weichat.view.ControlFontSize;

public class FontSizeActivity extends BaseActivity {

    private TextView tv1;
    private TextView tv2;
    private ControlFontSize controlFont;
    /**
     * Font level from 0 to 5. The sample text size in sp is level + 13, so the default of 1 gives
     * 14.
     */
    private int mFont = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_size);

        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title_center = findViewById(R.id.tv_title_center);
        tv_title_center.setText(getString(R.string.font_size));
        TextView tvTitleRight = findViewById(R.id.tv_title_right);
        tvTitleRight.setText(getString(R.string.finish));
        tvTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the level is stored, not the size; the preview turns it into a size by
                // adding 13.
                PrefUtil.putInt(FontSizeActivity.this, "font_size", mFont);

                finish();
            }
        });
    }


    private void initView() {

        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        controlFont = findViewById(R.id.control_font);
        // The current mFont value of 1 is the fallback when nothing has been stored yet.
        mFont = PrefUtil.getInt(this, "font_size", mFont);
        // Uses the same level-plus-13 rule as the switch below, so a stored 4 opens at 17.
        tv1.setTextSize(mFont + 13);
        tv2.setTextSize(mFont + 13);

        // Moves the slider to match the loaded level, so the preview and the slider agree before
        // any input.
        controlFont.setCurrentProgress(mFont);

        controlFont.setOnPointResultListener(new ControlFontSize.OnPointResultListener() {

            @Override
            public void onPointResult(int count) {
                // Each case stores the level and applies level + 13; for example, count 3 stores 3
                // and shows 16. A count outside 0 to 5 changes neither mFont nor the samples.
                switch (count) {
                    case 0:
                        mFont = 0;
                        changeTextSize(13);

                        break;
                    case 1:
                        mFont = 1;
                        changeTextSize(14);
                        break;

                    case 2:
                        mFont = 2;
                        changeTextSize(15);

                        break;
                    case 3:
                        mFont = 3;
                        changeTextSize(16);

                        break;
                    case 4:
                        mFont = 4;
                        changeTextSize(17);

                        break;
                    case 5:
                        mFont = 5;
                        changeTextSize(18);
                        break;
                }

            }
        });
    }

    /**
     * Applies the same size to both samples so they always stay in step.
     */
    private void changeTextSize(int number) {

        tv1.setTextSize(number);
        tv2.setTextSize(number);
    }
}

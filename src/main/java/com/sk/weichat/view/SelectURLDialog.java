/*
 * Shows a list of strings as a full-width sheet at the bottom of the screen and passes the tapped
 * one to a listener supplied by the caller. The constructor stores the list and the listener.
 * onCreate inflates the layout and calls initView, which binds an adapter over that same list,
 * wires the item click and sizes the window. The dialog closes itself before the listener runs, so
 * the listener always sees it already dismissed.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.util.BaseListAdapter;
import com.sk.weichat.util.ScreenUtil;
import com.sk.weichat.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectURLDialog extends Dialog {
    private Context context;
    /**
     * The constructor replaces this with its argument. The adapter and the click handler both read
     * this one list, so a position from the list view indexes it directly.
     */
    private List<String> urls = new ArrayList<>();
    private ListView listView;
    private ReportListAdapter adapter;
    private OnUrlSelectedListener listener;

    public SelectURLDialog(Context context, List<String> urls, OnUrlSelectedListener listener) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.urls = urls;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_dialog);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        listView = findViewById(R.id.report_list);
        adapter = new ReportListAdapter(context, urls);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // A null entry is ignored and the dialog stays open. Any other entry dismisses the
                // dialog first and then calls the listener.
                String url = urls.get(position);
                if (listener != null && url != null) {
                    dismiss();
                    listener.onUrlSelected(url);
                }
            }
        });

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window takes the full screen width, and bottom gravity pins it to the lower edge,
        // which gives the sheet layout.
        lp.width = ScreenUtil.getScreenWidth(getContext());
        dialogWindow.setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    /**
     * 点击事件
     */
    public interface OnUrlSelectedListener {
        void onUrlSelected(String url);
    }


    class ReportListAdapter extends BaseListAdapter<String> {
        public ReportListAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, R.layout.row_report, position);
            TextView tv_content = (TextView) viewHolder.getView(R.id.report_tv);
            // Reads the outer dialog's list directly rather than going through the adapter, so
            // each row shows the string that a tap on that row will return.
            tv_content.setText(urls.get(position));

            return viewHolder.getConvertView();
        }
    }
}

/*
 * Shows the signed-in user's bill records as a list grouped by month, newest first, where each
 * month starts with a pinned header row (item type 1) holding that month's expense and income
 * totals. Records are fetched one time window at a time: updateTimeRange or loadTimeRange set
 * startTime and endTime in seconds, then requestRecords sends them with isNext and needCount and
 * merges the reply into records. Pulling down at the top asks for newer data through
 * loadNewerMonth. Pulling up at the bottom asks for older data through loadOlderMonth. Tapping a
 * header opens a month picker that clears the list and starts again from the chosen month. The
 * year and month fields must hold the month being fetched before each request, because the reply's
 * header row is stamped with their values when it arrives.
 */
package com.sk.weichat.ui.me.redpacket;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sk.weichat.R;
import com.sk.weichat.bean.redpacket.ConsumeRecordItemNew;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.mucfile.FormatUtils;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ViewHolder;
import com.sk.weichat.view.PinnedSectionListView;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 新账单
 */
public class MyConsumeRecordNew extends BaseActivity {

    /**
     * Page size sent to the server; a reply shorter than this is taken to mean the requested
     * window is used up.
     */
    private static final int PAGE_SIZE = 50;
    private SmartRefreshLayout refreshLayout;
    private PinnedSectionListView listView;
    private RecordAdapter adapter;
    /**
     * Rows shown by the adapter in display order: newest first, with each month's header row
     * placed before that month's records. Both paging directions and the adapter read and change
     * this one list.
     */
    private List<ConsumeRecordItemNew.RecordDataEntity> records = new ArrayList<>();

    /**
     * Bounds of the next request in seconds since the epoch, as produced by toTimestamp.
     */
    private long startTime, endTime;
    /**
     * todayYear and todayMonth hold the current month; year and month hold the month being
     * requested. Stored months run 1 to 12, the form that updateTimeRange and the header rows use.
     */
    private int todayYear, todayMonth, year, month;
    /**
     * Each flag becomes true when the last reply in that direction came back shorter than
     * PAGE_SIZE, or after a reset. True makes the next pull in that direction step to the adjacent
     * month with a new header; false keeps paging inside the same month.
     */
    private boolean hasNewerPage, hasOlderPage;
    private TimePickerView pickerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_pinned_list);
        initTitleBar();
        initCurrentMonth();
        initViews();
        // First load: the current month, in the older direction, with a header row and a cleared
        // list.
        requestRecords(true, true, true);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this::onBackClick);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.bill));
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * 设置当前月份为最开始，刷新
     */
    private void initCurrentMonth() {
        String currentTime = TimeUtils.formatDate(TimeUtils.now());
        todayYear = TimeUtils.getYear(currentTime);
        todayMonth = TimeUtils.getMonth(currentTime) + 1;
        year = todayYear;
        month = todayMonth;
        updateTimeRange();
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.list_view);

        adapter = new RecordAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this::onItemClick);
        // Pull-down fetches newer data and pull-up fetches older data; both are driven from the
        // rows already in records.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击标题头部月份弹出月份选择器
        ConsumeRecordItemNew.RecordDataEntity recordDataEntity = records.get(position);
        // Only header rows react; tapping a record row does nothing.
        if (recordDataEntity.getItemType() == 1) {
            showMonthPicker(recordDataEntity.getYear(), recordDataEntity.getMonth());
        }
    }

    /**
     * 数据集头部滑动，加载更新的月份，最新到最继的
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        // The load is posted to the main thread's queue rather than run inside the refresh
        // callback.
        runOnUiThread(this::loadNewerMonth);
    }

    private void loadNewerMonth() {
        // Nothing loaded yet: the first load is made again.
        if (records == null || records.size() == 0) {
            initCurrentMonth();
            requestRecords(true, true, true);
            return;
        }
        // The top row is the newest month's header when the list was built by requestRecords with
        // a header.
        int newestYear = records.get(0).getYear();
        int newestMonth = records.get(0).getMonth();
        //已经是当前月份(也就是最新月份)，重新加载
        if (newestYear == todayYear && newestMonth == todayMonth) {
            initCurrentMonth();
            requestRecords(true, true, true);
            return;
        }
        // Paging starts from the newest loaded month; for example, month 12 with hasNewerPage true
        // moves the request to month 1 of the next year.
        year = newestYear;
        month = newestMonth;
        if (hasNewerPage) {  //数据集头部滑动，加载更新的月份
            if (month == 12) {
                year = newestYear + 1;
                month = 1;
            } else {
                month = newestMonth + 1;
            }
            updateTimeRange();
            // isNext false makes the reply sorted newest first and inserted at the top. needCount
            // equals hasNewerPage, so a header row is added only when a new month is started.
            requestRecords(false, hasNewerPage, false);
        } else {
            // Same month: loadTimeRange(true) makes the window start at the newest loaded record.
            // Without a header, the reply goes just below the existing top header.
            loadTimeRange(true);
            requestRecords(false, hasNewerPage, false);
        }
    }

    /**
     * 数据集尾部滑动，加载更继的月份
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        runOnUiThread(this::loadOlderMonth);

    }

    private void loadOlderMonth() {
        if (records == null || records.size() == 0) {
            // There is nothing to page from, so only the indicators are stopped.
            finishRefresh();
            return;
        }
        //获取所有月份
        List<ConsumeRecordItemNew.RecordDataEntity> yearMonthList = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getItemType() == 1) {
                yearMonthList.add(records.get(i));
            }
        }
        // The last header in the list is the oldest loaded month.
        year = yearMonthList.get(yearMonthList.size() - 1).getYear();
        month = yearMonthList.get(yearMonthList.size() - 1).getMonth();
        if (hasOlderPage) {  //数据集尾部滑动，加载更继的月份
            if (month == 1) {
                year = year - 1;
                month = 12;
            } else {
                month = month - 1;
            }
            updateTimeRange();
            // isNext true appends the reply at the end. A header is added only when stepping back
            // a month; month 1 rolls back to month 12 of the previous year.
            requestRecords(true, hasOlderPage, false);
        } else {
            // Same month: the window runs from the first of that month up to the time of the
            // oldest loaded record.
            loadTimeRange(false);
            requestRecords(true, hasOlderPage, false);
        }
    }

    /**
     * Parses a yyyy-MM-dd string in the device's default time zone and returns seconds since the
     * epoch; for example, "Y-3-1" gives midnight of March 1 in year Y. Null, blank or unparsable
     * input returns 0.
     */
    public static long toTimestamp(String time) {
        if (time == null || time.trim().equals("")) {
            return 0;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long timestamp = 0;
        try {
            timestamp = sdf.parse(time).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * Fetches one page for the current startTime and endTime window and merges it into records.
     * isNext picks the direction: true means older rows, appended at the end; false means newer
     * rows, sorted newest first and inserted at the top. needCount asks for month totals and adds
     * a header row. reset clears the list and sets both flags before merging. Booleans are sent as
     * 1 or 0.
     */
    public void requestRecords(boolean isNext, boolean needCount, boolean reset) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("startTime", String.valueOf(startTime));
        params.put("endTime", String.valueOf(endTime));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        params.put("isNext", String.valueOf(isNext ? 1 : 0));
        params.put("needCount", String.valueOf(needCount ? 1 : 0));

        HttpUtils.get().url(coreManager.getConfig().consumeRecordUrl)
                .params(params)
                .build()
                .execute(new ObjectCallback<ObjectResult<ConsumeRecordItemNew>>(ConsumeRecordItemNew.class) {
                    @Override
                    public void onResponse(ObjectResult<ConsumeRecordItemNew> result) {
                        // The indicators stop on every reply, successful or not.
                        finishRefresh();
                        if (Result.checkSuccess(mContext, result)) {
                            if (reset) { // 清空数据重新加载
                                records.clear();
                                hasNewerPage = true;
                                hasOlderPage = true;
                            }
                            ConsumeRecordItemNew consumeRecordItem = result.getData();
                            Log.d("账单记录", new Gson().toJson(consumeRecordItem));
                            List<ConsumeRecordItemNew.RecordDataEntity> list = consumeRecordItem.getRecordList();
                            //如果不是下一页，需要倒序
                            if (!isNext) {
                                // Sorted newest first to match the order of the rows already
                                // shown.
                                Collections.sort(list, (o1, o2) -> (int) (o2.getTime() - o1.getTime()));
                            }
                            if (!isNext) {
                                // A short page marks this direction's month as used up; for
                                // example, 12 rows against a PAGE_SIZE of 50 sets the flag to
                                // true.
                                hasNewerPage = list.size() < PAGE_SIZE;
                            } else {
                                hasOlderPage = list.size() < PAGE_SIZE;
                            }
                            //获取月份总收益 总支出
                            if (needCount) {
                                ConsumeRecordItemNew.RecordDataEntity data = new ConsumeRecordItemNew.RecordDataEntity();
                                data.setItemType(1);
                                data.setExpenses(consumeRecordItem.getExpenses());
                                data.setIncome(consumeRecordItem.getIncome());
                                // The header takes the year and month fields as they are when the
                                // reply arrives, not as they were when the request was sent.
                                data.setYear(year);
                                data.setMonth(month);
                                list.add(0, data);
                            }
                            //加载更新的月份，插入到列表头部
                            if (!isNext) {
                                // With a header, the new month goes to index 0. Without one, the
                                // rows belong to the month already at the top and go to index 1,
                                // just below its header.
                                records.addAll(needCount ? 0 : 1, list);
                            } else {
                                records.addAll(list);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Only the indicators stop; the list and the flags keep their values.
                        finishRefresh();
                    }
                });

    }

    /**
     * 日期选择
     */
    private void showMonthPicker(int year, int month) {
        // Builds "year-month" for the yyyy-MM parser; for example, year Y and month 3 give "Y-3".
        String time = year + "-" + month;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(date);
        Calendar startDate = Calendar.getInstance();
        // The selectable range runs from January 1900 up to now, so future months cannot be
        // picked.
        startDate.set(1900, 0, 1);
        Calendar endDate = Calendar.getInstance();
        pickerView = new TimePickerBuilder(MyConsumeRecordNew.this, new OnTimeSelectListener() {
            // The picked date is compared with the month of the last request, not with the header
            // that was tapped; picking that same month leaves the list unchanged.
            @Override
            public void onTimeSelect(Date date, View v) {
                // Date.getMonth() 从0开始，月份字段从1开始
                if ((date.getYear() + 1900) == MyConsumeRecordNew.this.year && (date.getMonth() + 1) == MyConsumeRecordNew.this.month) {
                    return;
                }
                // Any other month replaces the list: the window is set to that month and a reset
                // request with a header follows.
                MyConsumeRecordNew.this.year = (date.getYear() + 1900);
                MyConsumeRecordNew.this.month = (date.getMonth() + 1);
                updateTimeRange();
                requestRecords(true, true, true);
            }
        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tvFinish = v.findViewById(R.id.tv_finish);
                        TextView ivCancel = v.findViewById(R.id.iv_cancel);
                        tvFinish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData delivers the current wheel value to onTimeSelect
                                // before the dialog closes; the cancel button only closes it.
                                pickerView.returnData();
                                pickerView.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickerView.dismiss();
                            }
                        });
                    }
                })
                .setContentTextSize(16)
                .setType(new boolean[]{true, true, false, false, false, false})
                .setLabel("", "", "", "", "", "")
                .setLineSpacingMultiplier(3.5f)
                .isCenterLabel(true)
                .setDividerColor(getResources().getColor(R.color.lin_color))
                .setTextColorCenter(getResources().getColor(R.color.selector_color))
                .setTextColorOut(getResources().getColor(R.color.unselector_color))
                .setGravity(Gravity.CENTER)
                .setItemVisibleCount(3)
                .build();
        pickerView.show();
    }

    /**
     * 根据选择的月份更新开始时间和结束时间
     */
    private void updateTimeRange() {
        // The window is the chosen month, from the first day at midnight up to the first day of
        // the next month; for example, month 12 of year Y ends at "Y+1-1-1".
        startTime = toTimestamp(year + "-" + month + "-" + 1);
        if (month == 12) {
            endTime = toTimestamp(String.valueOf((year + 1)) + "-" + String.valueOf(1) + "-" + String.valueOf(1));
        } else {
            endTime = toTimestamp(String.valueOf(year) + "-" + String.valueOf((month + 1)) + "-" + String.valueOf(1));
        }

    }

    /**
     * 加载下一页更新或旧月份数据调整时间
     */
    private void loadTimeRange(boolean isNext) {
        // Newer direction: walks from the top and sets endTime to the start of the month after
        // year/month while passing header rows. It then sets startTime to the first record row's
        // time and stops there.
        if (isNext) {
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).getItemType() == 0) {
                    startTime = records.get(i).getTime();
                    return;
                }
                if (month == 12) {
                    endTime = toTimestamp(String.valueOf(year + 1) + "-" + String.valueOf(1) + "-" + String.valueOf(1));
                } else {
                    endTime = toTimestamp(String.valueOf(year) + "-" + String.valueOf((month + 1)) + "-" + String.valueOf(1));
                }
            }
        } else {
            // Older direction: from the first day of year/month up to the time of the bottom row.
            startTime = toTimestamp(String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(1));
            endTime = records.get(records.size() - 1).getTime();
        }
    }

    private void finishRefresh() {
        // Both the pull-down and the pull-up indicators are closed 200 ms later, whichever one was
        // active.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }, 200);
    }

    /**
     * Feeds records to the pinned list: item type 1 rows are headers and are the ones kept pinned,
     * and type 0 rows are bill records. Both types share one layout, so each branch of getView
     * sets the visibility of the parts it shows or hides.
     */
    class RecordAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the row's own item type, 0 or 1, within the range that getViewTypeCount
            // declares.
            return records.get(position).getItemType();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.consumerecord_item, parent, false);
            } else {
                view = convertView;
            }
            LinearLayout llBackGround = (LinearLayout) ViewHolder.findView(view, R.id.llBackGround);
            TextView item_name = (TextView) ViewHolder.findView(view, R.id.textview_name);
            ImageView bill_next = (ImageView) ViewHolder.findView(view, R.id.ivMore);
            TextView item_time = (TextView) ViewHolder.findView(view, R.id.textview_time);
            TextView item_money = (TextView) ViewHolder.findView(view, R.id.textview_money);
            ImageView audit_iv = (ImageView) ViewHolder.findView(view, R.id.audit_iv);
            TextView tvDate = (TextView) ViewHolder.findView(view, R.id.tv_date);
            TextView tvMoneyDetail = (TextView) ViewHolder.findView(view, R.id.tv_money_deteils);
            LinearLayout dateLin = (LinearLayout) ViewHolder.findView(view, R.id.date_lin);
            LinearLayout lin_zhangdan = (LinearLayout) ViewHolder.findView(view, R.id.lin_zhangdan);
            ConsumeRecordItemNew.RecordDataEntity entity = records.get(position);
            if (entity != null) {
                if (entity.getItemType() == 1) {
                    llBackGround.setBackgroundColor(getResources().getColor(R.color.Grey_900));
                    tvDate.setText(getString(R.string.bill_total_time, entity.getYear(), entity.getMonth()));
                    tvMoneyDetail.setText(getString(R.string.bill_total_money, entity.getExpenses(), entity.getIncome()));
                    dateLin.setVisibility(View.VISIBLE);
                    item_money.setVisibility(View.GONE);
                    audit_iv.setVisibility(View.GONE);
                    lin_zhangdan.setVisibility(View.GONE);
                } else {
                    // The first and last rows get the zhangdan_bg2 background; every other record
                    // row gets a white one.
                    if (position == 0) {
                        llBackGround.setBackgroundResource(R.drawable.zhangdan_bg2);
                    } else if (position == (records.size() - 1)) {
                        llBackGround.setBackgroundResource(R.drawable.zhangdan_bg2);
                    } else {
                        llBackGround.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                    bill_next.setVisibility(View.GONE);
                    item_money.setVisibility(View.VISIBLE);
                    dateLin.setVisibility(View.GONE);
                    lin_zhangdan.setVisibility(View.VISIBLE);
                    item_name.setText(entity.getDesc());
                    // Times are stored in seconds, so they are scaled to milliseconds before
                    // formatting.
                    item_time.setText(TimeUtils.formatDateTime(entity.getTime() * 1000L));
                    // changeType 1 shows the amount with a plus sign in the shouru color; any
                    // other value shows a minus sign in black.
                    if (entity.getChangeType() == 1) {
                        item_money.setTextColor(getResources().getColor(R.color.shouru));
                        item_money.setText("+" + FormatUtils.formatMoney(entity.getMoney()));
                    } else {
                        item_money.setTextColor(getResources().getColor(R.color.black));
                        item_money.setText("-" + FormatUtils.formatMoney(entity.getMoney()));
                    }
                    // For types 18 and 19, a manualPay_status of -1 overrides the sign and color
                    // set above and shows the bare amount in black.
                    switch (entity.getType()) {
                        case 18:   //手动上分
                            switch (entity.getManualPay_status()) {
                                case -1:
                                    item_money.setTextColor(getResources().getColor(R.color.black));
                                    item_money.setText(FormatUtils.formatMoney(entity.getMoney()));
                                    break;
                            }
                            break;
                        case 19:  // 手动下分
                            switch (entity.getManualPay_status()) {
                                case -1:
                                    item_money.setTextColor(getResources().getColor(R.color.black));
                                    item_money.setText(FormatUtils.formatMoney(entity.getMoney()));
                                    break;
                            }
                            break;
                    }
                    switch (entity.getType()) {
                        case 18:
                        case 19:
                            // The audit icon appears only for types 18 and 19: the reject icon for
                            // status -1 and the pass icon for any other status.
                            audit_iv.setImageResource(entity.getManualPay_status() == -1 ? R.mipmap.audit_reject_icon : R.mipmap.audit_pass_icon);
                            audit_iv.setVisibility(View.VISIBLE);
                            break;
                        default:
                            audit_iv.setVisibility(View.GONE);
                            break;
                    }
                }
            }

            return view;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 1;
        }
    }

}

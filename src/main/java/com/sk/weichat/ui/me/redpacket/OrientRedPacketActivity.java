/*
 * Lets the user choose who may claim a red packet in a group room: either anyone or one room
 * member. loadMembers fetches the members of the room passed as the roomId extra, sorts them and
 * builds the SortAdapter. The side letter bar, the scroll listener and the search box then work on
 * whatever list the adapter currently holds. Picking an entry posts a ZhuanShuRed event on
 * EventBus, sets result code 1000 with toUserId and nickName extras, and closes the activity.
 * Typing in the search box swaps the adapter's data for the matching members, and clearing it
 * restores the full list.
 */
package com.sk.weichat.ui.me.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.sk.weichat.R;
import com.sk.weichat.bean.ZhuanShuRed;
import com.sk.weichat.bean.message.MucRoomMember;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.MucRoomMemberComparator;
import com.sk.weichat.util.PinyinUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.view.SideBarLayout;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

public class OrientRedPacketActivity extends BaseActivity implements TextWatcher {

    /**
     * Full sorted member list from the last successful load; search results are built from it but
     * never replace it.
     */
    private List<MucRoomMember> members = new ArrayList<>();

    private EditText searchEdit;
    private TextView anyBodyView;
    private RecyclerView recyclerView;
    private SideBarLayout sideBar;
    private SortAdapter adapter;
    private LayoutInflater inflater;
    // 列表滚动状态，-1为初始状态
    private int scrollState = -1;
    private String roomId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orient_red_packet);

        roomId = getIntent().getStringExtra("roomId");

        inflater = LayoutInflater.from(this);

        initTitleBar();

        initViews();

        loadMembers();

        initListeners();
    }

    private void initViews() {
        searchEdit = findViewById(R.id.edt_search);
        anyBodyView = findViewById(R.id.any_body);
        recyclerView = findViewById(R.id.recyclerView);
        sideBar = findViewById(R.id.sidebar);
        // The anyone choice is sent as an empty user id, with the same event, result code and
        // extras as a member choice.
        anyBodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhuanShuRed zhuanShuRed = new ZhuanShuRed("", "任何人");
                EventBus.getDefault().post(zhuanShuRed);
                setResult(1000, new Intent().putExtra("toUserId", "").putExtra("nickName", "任何人"));
                finish();
            }
        });
        searchEdit.addTextChangedListener(this);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        // The keyboard is shown on entry so the search box can be typed into at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        findViewById(R.id.tv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("谁可以领取");
    }

    private void loadMembers() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        params.put("joinTime", String.valueOf(0));
        // Requests one page of up to 2000 members, with joinTime 0.
        params.put("pageSize", String.valueOf(2000));
        HttpUtils.get().url(coreManager.getConfig().roomMemberListUrl)
                .params(params)
                .build()
                .execute(new ListCallback<MucRoomMember>(MucRoomMember.class) {
                    @Override
                    public void onResponse(ArrayResult<MucRoomMember> result) {
                        if (Result.checkSuccess(mContext, result)) {
                            // members is set in the same callback that creates the adapter, so the
                            // afterTextChanged check on members also ensures the adapter exists.
                            members = result.getData();
                            Collections.sort(members, new MucRoomMemberComparator());
                            adapter = new SortAdapter(R.layout.itemview_sort, members);
                            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                            recyclerView.setAdapter(adapter);
                            recyclerView.setNestedScrollingEnabled(false);
                            adapter.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // Reads from the adapter's current data, so a position in a
                                    // filtered list maps to the filtered member.
                                    String name = ((MucRoomMember) OrientRedPacketActivity.this.adapter.getData().get(position)).getNickName();
                                    String userId = ((MucRoomMember) OrientRedPacketActivity.this.adapter.getData().get(position)).getUserId();
                                    // Choosing oneself only shows a toast, and the activity stays
                                    // open.
                                    if (userId.equals(coreManager.getSelf().getUserId()))
                                        ToastUtils.showToast(mContext, "不可给自己发送");
                                    else{
                                        ZhuanShuRed zhuanShuRed = new ZhuanShuRed(userId, name);
                                        EventBus.getDefault().post(zhuanShuRed);
                                        setResult(1000, new Intent().putExtra("toUserId", userId).putExtra("nickName", name));
                                        finish();
                                    }

                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetworkError(getApplicationContext());
                    }
                });
    }

    private void initListeners() {
        // 设置右侧SideBar触摸监听
        sideBar.setSideBarLayout(new SideBarLayout.OnLetterSelectedListener() {
            @Override
            public void onLetterSelected(String chooseAlpha) {
                // 该字母在显示的列表中首次出现的位置
                for (int i = 0; adapter != null && i < adapter.getData().size(); i++) {
                    if (PinyinUtils.getSortLetter(adapter.getData().get(i).getNickName()).equals(chooseAlpha)) {
                        recyclerView.smoothScrollToPosition(i);
                        break;
                    }
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated during a scroll the user started, and on a layout pass after it went idle
                // with no further scroll; the letter is read from the rows shown, if any.
                if (scrollState != -1) {
                    int firstVisibleItemPosition = 0;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    }
                    // 设置SideBar选中效果
                    if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
                        sideBar.setSelectedLetter(PinyinUtils.getSortLetter(adapter.getData().get(firstVisibleItemPosition).getNickName()));
                    }
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        scrollState = -1;
                    }
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Does nothing until members have loaded.
        if (members != null && members.size() > 0) {
            String key = s.toString();
            Log.i("test", "------------key=" + key);
            // A non-empty key shows only the matches, and the side bar highlights the first
            // match's letter when there is one. An empty key restores the full list and highlights
            // the first member's letter.
            if (!key.equals("")) {
                if (filterMembers(key, members).size() > 0) {
                    sideBar.setSelectedLetter(PinyinUtils.getSortLetter(filterMembers(key, members).get(0).getNickName()));
                }
                // The adapter's data is replaced by a newly built filtered list on each change.
                adapter.setNewInstance(filterMembers(key, members));
                adapter.notifyDataSetChanged();
            } else {
                // 置首焦点
                sideBar.setSelectedLetter(PinyinUtils.getSortLetter(members.get(0).getNickName()));
                adapter.setNewInstance(members);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     *
     * @param filterStr 模糊搜索的字符串
     * @param users     整个列表
     */
    public List<MucRoomMember> filterMembers(String filterStr, List<MucRoomMember> users) {
        List<MucRoomMember> filterList = new ArrayList<>();
        // Quoting makes the key match literally, so characters such as "." or "*" are not treated
        // as pattern syntax, and find accepts any substring. A member is kept when the key appears
        // in its sort letter, full pinyin, initials or nickname; for example, the key "ann" keeps
        // a member whose nickname is "Joanna". The input order is kept.
        Pattern pattern = Pattern.compile(Pattern.quote(filterStr), Pattern.CASE_INSENSITIVE);
        // 正则表达式不区分大小写
        for (int i = 0; i < users.size(); i++) {
            Matcher m = pattern.matcher(PinyinUtils.getSortLetter(users.get(i).getNickName()));
            Matcher m2 = pattern.matcher(PinyinUtils.getPinyin(users.get(i).getNickName()));
            Matcher m3 = pattern.matcher(PinyinUtils.getInitials(users.get(i).getNickName()));
            Matcher m4 = pattern.matcher(users.get(i).getNickName());
            if (m.find() || m2.find() || m4.find() || m3.find()) {
                filterList.add(users.get(i));
            }
        }
        return filterList;
    }

}

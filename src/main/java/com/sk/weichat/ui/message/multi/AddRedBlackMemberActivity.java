/*
 * Shows a room's members so the user can pick some to add to the red packet blacklist, then sends
 * the picks to the server. On create it reads the roomId and a JSON list of existing blacklist
 * members from the intent. It fetches the member list, drops anyone whose userId is in that JSON
 * list, sorts the rest by pinyin sort letter and shows them in a SortAdapter. Tapping a row
 * toggles its isSector flag and its entry in selectedMembers, and the confirm button posts the
 * joined userIds. The search box and the side bar both work from the same members list.
 */
package com.sk.weichat.ui.message.multi;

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
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.sk.weichat.R;
import com.sk.weichat.bean.message.MucRoomMember;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.redpacket.SortAdapter;
import com.sk.weichat.util.PinyinUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.view.SideBarLayout;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

/**
 * Implements TextWatcher so the search box can register the activity itself and have each edit
 * reach afterTextChanged.
 */
public class AddRedBlackMemberActivity extends BaseActivity implements TextWatcher {

    private EditText searchEdit;
    private TextView anyBodyView;
    /**
     * Fetched room members with existing blacklist entries removed, sorted by sort letter. Starts
     * empty and is replaced when the member request succeeds; the side bar, scroll listener and
     * search filter all read it.
     */
    private List<MucRoomMember> members = new ArrayList<>();
    /**
     * Holds the same MucRoomMember instances the adapter shows, so removing the tapped instance
     * takes it back out of the selection.
     */
    private List<MucRoomMember> selectedMembers = new ArrayList<>();
    private RecyclerView recyclerView;
    private SideBarLayout sideBarLayout;
    private SortAdapter sortAdapter;
    private String roomId;
    private LayoutInflater inflater;
    private TextView rightTitleView;
    /**
     * -1 means no scroll state has been reported since the list last went idle; onScrolled only
     * updates the side bar letter while it is not -1.
     */
    private int scrollState = -1;
    /**
     * Raw JSON of current blacklist members, kept as a string until the member list arrives and
     * then parsed in the response callback.
     */
    private String blackListJson;
    private List<MucRoomMember> blackListMembers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orient_red_packet);
        roomId = getIntent().getStringExtra("roomId");
        blackListJson = getIntent().getStringExtra("black_list_members");
        Log.d("黑名单成员", new Gson().toJson(blackListMembers));
        inflater = LayoutInflater.from(this);
        initPlaceholder();
        initTitleBar();
        initViews();
        // The request is asynchronous, so initSideBar registers its listeners while members is
        // still the empty list and sortAdapter is still null.
        loadMembers();
        initSideBar();
    }

    private void initViews() {
        searchEdit = findViewById(R.id.edt_search);
        anyBodyView = findViewById(R.id.any_body);
        recyclerView = findViewById(R.id.recyclerView);
        sideBarLayout = findViewById(R.id.sidebar);
        anyBodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reuses the launching intent to carry the result: nickName "任何人" with an empty
                // toUserId under result code 1000, apart from the 1012 code used after a blacklist
                // submit.
                Intent intent = getIntent();
                intent.putExtra("nickName", "任何人");
                intent.putExtra("toUserId", "");
                setResult(1000, intent);
                finish();

            }
        });
        searchEdit.addTextChangedListener(this);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        // Opens the soft keyboard on entry so the user can type in the search box straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        rightTitleView = findViewById(R.id.tv_title_right);
        rightTitleView.setBackgroundResource(R.drawable.save_qianming);
        rightTitleView.setTextColor(getResources().getColor(R.color.white));
        rightTitleView.setText("确认");
        findViewById(R.id.tv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = findViewById(R.id.tv_title_center);
        tv.setText("添加黑名单成员");

        rightTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only when at least one member is selected; with none selected it shows a
                // toast and stays on the screen.
                if (selectedMembers != null) {
                    if (selectedMembers.size() == 0) {
                        ToastUtils.showToast(mContext, "请先选择要加入红包黑名单的成员");
                    } else {
                        submitBlackList();
                    }
                }
            }
        });
    }

    /**
     * 提交黑名单
     */

    private void submitBlackList() {
        // Joins the selected userIds with commas and no trailing comma, e.g. ids a, b, c give
        // "a,b,c"; a single id gives just that id.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < selectedMembers.size(); i++) {
            if (i < selectedMembers.size() - 1) {
                buffer.append(selectedMembers.get(i).getUserId()).append(",");
            } else {
                buffer.append(selectedMembers.get(i).getUserId());
            }
        }

        Log.d("黑名单添加的用户", buffer.toString());
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        params.put("userId", buffer.toString());
        // Sends token, roomId and the joined ids as GET parameters. On success it toasts the
        // server's data string, sets result 1012 and finishes; otherwise it toasts the server
        // message and stays open.
        HttpUtils.get().url(coreManager.getConfig().redPacketBlackListAddUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            ToastUtils.showToast(mContext, result.getData());
                            setResult(1012);
                            finish();
                        } else {
                            ToastUtils.showToast(mContext, result.getResultMsg());
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {

                        ToastUtils.showNetworkError(AddRedBlackMemberActivity.this);

                    }
                });


    }

    private void initPlaceholder() {

    }

    private void loadMembers() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        // Requests members from join time 0 with a page size of 2000 in a single call; no further
        // pages are fetched.
        params.put("joinTime", String.valueOf(0));
        params.put("pageSize", String.valueOf(2000));
        HttpUtils.get().url(coreManager.getConfig().roomMemberListUrl)
                .params(params)
                .build()
                .execute(new ListCallback<MucRoomMember>(MucRoomMember.class) {
                    @Override
                    public void onResponse(ArrayResult<MucRoomMember> result) {
                        // When checkSuccess fails the callback returns at once, leaving members
                        // empty and no adapter attached to the list.
                        if (Result.checkSuccess(mContext, result)) {
                            members = result.getData();
                            Gson gson = new Gson();

                            // The blacklist JSON is parsed here on each successful response, not
                            // in onCreate.
                            blackListMembers = gson.fromJson(blackListJson, new TypeToken<List<MucRoomMember>>(){}.getType());

                            //去除已经是黑名单中的成员
                            for (int i = 0; i < blackListMembers.size(); i++) {
                                for (int j = 0; j < members.size(); j++) {
                                    if (blackListMembers.get(i).getUserId().equals(members.get(j).getUserId())) {
                                        members.remove(j);
                                    }
                                }
                            }
                        } else {
                            return;
                        }
                        // Members with the same sort letter are ordered by plain String comparison
                        // of nicknames. Otherwise the "#" group goes last and other letters
                        // compare as strings, e.g. letter "A" against "#" returns -1, so the "A"
                        // member comes first.
                        Collections.sort(members, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                MucRoomMember roomMember1 = (MucRoomMember) o1;
                                MucRoomMember roomMember2 = (MucRoomMember) o2;
                                if (PinyinUtils.getSortLetter(roomMember1.getNickName()).equals(PinyinUtils.getSortLetter(roomMember2.getNickName()))) {
                                    return roomMember1.getNickName().compareTo(roomMember2.getNickName());
                                } else {
                                    if ("#".equals(PinyinUtils.getSortLetter(roomMember1.getNickName()))) {
                                        return 1;
                                    } else if ("#".equals(PinyinUtils.getSortLetter(roomMember2.getNickName()))) {
                                        return -1;
                                    }
                                    return PinyinUtils.getSortLetter(roomMember1.getNickName()).compareTo(PinyinUtils.getSortLetter(roomMember2.getNickName()));
                                }

                            }
                        });


                        // The adapter is created only here, once the member list has arrived, and
                        // it is bound to the members list itself.
                        sortAdapter = new SortAdapter(R.layout.itemview_sort, members);
                        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                        recyclerView.setAdapter(sortAdapter);
                        recyclerView.setNestedScrollingEnabled(false);
                        sortAdapter.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                String nickName = sortAdapter.getData().get(position).getNickName();
                                String userId = sortAdapter.getData().get(position).getUserId();

                                // Members whose role is 1 cannot be selected; tapping them only
                                // shows a toast and changes no state.
                                if (sortAdapter.getData().get(position).getRole() == 1) {
                                    ToastUtils.showToast(mContext, "群主不可加入黑名单");

                                } else {
                                    // isSector is the selection mark the adapter shows. The flag
                                    // and selectedMembers are changed together so the list and the
                                    // count on the confirm button stay in step.
                                    if (sortAdapter.getData().get(position).isSector()) {
                                        selectedMembers.remove(sortAdapter.getData().get(position));
                                        sortAdapter.getData().get(position).setSector(false);
                                    } else {
                                        sortAdapter.getData().get(position).setSector(true);
                                        selectedMembers.add(sortAdapter.getData().get(position));
                                    }

                                    if (selectedMembers != null) {

                                        if (selectedMembers.size() > 0) {
                                            // Shows the selection count on the confirm button,
                                            // e.g. three selected members give "确认(3)", and plain
                                            // "确认" when the count drops back to zero.
                                            rightTitleView.setText("确认" + "(" + selectedMembers.size() + ")");
                                        } else {
                                            rightTitleView.setText("确认");
                                        }
                                    }
                                    // Hands the adapter its own current data list again and
                                    // redraws every row, so the toggled isSector mark becomes
                                    // visible.
                                    sortAdapter.setNewInstance(sortAdapter.getData());
                                    sortAdapter.notifyDataSetChanged();
                                }

                            }
                        });
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetworkError(getApplicationContext());
                    }
                });
    }

    private void initSideBar() {
        sideBarLayout.setSideBarLayout(new SideBarLayout.OnLetterSelectedListener() {
            @Override
            public void onLetterSelected(String letter) {
                // Scrolls to the first member in the members list whose sort letter equals the
                // tapped letter. Letters with no matching member do nothing.
                for (int i = 0; i < members.size(); i++) {
                    if (PinyinUtils.getSortLetter(members.get(i).getNickName()).equals(letter)) {
                        recyclerView.smoothScrollToPosition(i);
                        break;
                    }
                }
            }
        });
        // Keeps the side bar's highlighted letter in step with the first visible row while the
        // user scrolls.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updates the letter only during a reported scroll. After the idle state it resets
                // to -1, so onScrolled calls with no new state change do not move the letter.
                if (scrollState != -1) {
                    int first = 0;
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    if (manager instanceof LinearLayoutManager) {
                        first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                    }
                    // Reads the first visible position as an index into members to pick the
                    // letter; if the manager is not a LinearLayoutManager, index 0 is used.
                    sideBarLayout.setSelectedLetter(PinyinUtils.getSortLetter(members.get(first).getNickName()));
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
        // Does nothing before members load, which also keeps the still-null sortAdapter from being
        // touched.
        if (members != null && members.size() > 0) {
            String key = s.toString();
            Log.i("test", "------------key=" + key);
            // A non-empty key shows the filtered list and highlights the first match's letter. An
            // empty key restores the full members list and highlights the first member's letter.
            if (!key.equals("")) {
                if (filterMembers(key, members).size() > 0) {
                    sideBarLayout.setSelectedLetter(PinyinUtils.getSortLetter(filterMembers(key, members).get(0).getNickName()));
                }
                sortAdapter.setNewInstance(filterMembers(key, members));
                sortAdapter.notifyDataSetChanged();

            } else {
                sideBarLayout.setSelectedLetter(PinyinUtils.getSortLetter(members.get(0).getNickName()));
                sortAdapter.setNewInstance(members);
                sortAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Returns a new list of the members whose sort letter, full pinyin, pinyin initials or raw
     * nickname contains searchWord, ignoring case; the input list is not changed. Pattern.quote
     * makes characters such as "." or "(" match literally, and a member counts once even if
     * several fields match.
     */
    public List<MucRoomMember> filterMembers(String searchWord, List<MucRoomMember> member) {
        List<MucRoomMember> members = new ArrayList<>();
        Pattern searchP = Pattern.compile(Pattern.quote(searchWord), Pattern.CASE_INSENSITIVE);
        for (int i = 0; i < member.size(); i++) {
            Matcher sortP = searchP.matcher(PinyinUtils.getSortLetter(member.get(i).getNickName()));
            Matcher pinyinP = searchP.matcher(PinyinUtils.getPinyin(member.get(i).getNickName()));
            Matcher spellP = searchP.matcher(PinyinUtils.getInitials(member.get(i).getNickName()));
            Matcher nameP = searchP.matcher(member.get(i).getNickName());
            if (sortP.find() || pinyinP.find() || nameP.find() || spellP.find()) {
                members.add(member.get(i));
            }
        }
        return members;
    }

}

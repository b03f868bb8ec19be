/*
 * Paged list screen. onCreate builds a RecyclerView whose adapter hands view creation and binding
 * to the subclass's abstract methods, then calls initData and loadPage(0). A scroll listener
 * requests the next page when the user scrolls down at the bottom while hasMore is true. The
 * subclass passes the whole list loaded so far to update, which sets the row count and redraws.
 */
package com.sk.weichat.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.R;

import java.util.List;

/**
 * 分页列表界面：先initData，再加载第0页；滑到底部且hasMore时加载下一页
 */
public abstract class BaseListActivity extends BaseActivity {

    protected LayoutInflater mInflater;

    protected boolean hasMore = true;

    /**
     * Last page requested. It starts at 0 and only the scroll listener changes it, by
     * incrementing; it is never reset.
     */
    private int page;

    /**
     * Row count the adapter reports. Only update sets it, so no rows appear until the subclass
     * calls update.
     */
    private int itemCount;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public abstract void initData();

    public abstract void loadPage(int page);

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_list);
        mInflater = getLayoutInflater();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return BaseListActivity.this.onCreateViewHolder(parent);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                BaseListActivity.this.onBindViewHolder(holder, position);
            }

            @Override
            public int getItemCount() {
                return itemCount;
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) being false
                // means the bottom is reached; setting hasMore to false stops further requests.
                if (dy > 0 && hasMore && !view.canScrollVertically(1)) {
                    loadPage(++page);
                }
            }
        });
        initData();
        loadPage(page);
    }

    /** 显示列表(全部已加载的行) */
    public void update(List<?> data) {
        itemCount = data.size();
        adapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }
}

/*
 * Fragment base that inflates getLayoutId once and returns that same root view on later
 * onCreateView calls. It then calls initData after each activity creation, passing true only the
 * first time.
 */
package com.sk.weichat.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment基类：getLayoutId给出布局，initData在每次创建视图后调用，首次为firstLoad
 */
public abstract class EasyFragment extends Fragment {

    protected AppConfig coreManager;

    private View rootView;

    private boolean loaded;

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState, boolean firstLoad);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        coreManager = AppConfig.getInstance();
        // Returning the cached root keeps the same view objects across view recreation;
        // findViewById below throws before the first onCreateView has run.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState, !loaded);
        loaded = true;
    }

    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }
}

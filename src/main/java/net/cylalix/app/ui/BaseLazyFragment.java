/*
 * Delays a fragment's data load until it is first seen. One flag records whether the view exists
 * and another whether initData has run, and both onViewCreated and the visibility setter route
 * into onVisible. Data loads once per view lifetime: onDestroyView resets both flags, so a
 * recreated view loads again.
 */
package net.cylalix.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.cylalix.app.recast.RxBaseFragment;

/**
 * 懒加载Fragment：参数交给initVariables，视图由initViews建立，
 * 第一次对用户可见时才调用initData加载数据；每次变为可见都会调用onVisible
 */
public abstract class BaseLazyFragment extends RxBaseFragment {

    private boolean isViewCreated;
    private boolean isDataLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initVariables is skipped entirely when no arguments were set.
        if (getArguments() != null) {
            initVariables(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initViews(inflater, container, savedInstanceState);
        isViewCreated = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers a fragment that was already marked visible before its view existed.
        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before the view exists are ignored here and picked up later in
        // onViewCreated.
        if (isVisibleToUser && isViewCreated) {
            onVisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        // Resetting the loaded flag makes the next view load its data afresh.
        isDataLoaded = false;
    }

    /**
     * 变为可见：第一次可见时加载数据
     */
    protected void onVisible() {
        if (!isDataLoaded) {
            // The flag is set before initData, so a nested onVisible during loading cannot start a
            // second load.
            isDataLoaded = true;
            initData();
        }
    }

    public void initVariables(Bundle bundle) {
    }

    protected abstract View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initData();
}

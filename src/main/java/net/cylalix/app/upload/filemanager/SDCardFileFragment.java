/*
 * Lists the files under FileManageActivity.ROOT_PATH and keeps each row's chosen mark in step with
 * FileChooseEvent messages. The fragment stays registered on the EventBus from onCreate to
 * onDestroy, while the views are bound only between onCreateView and onDestroyView. The other
 * overrides just report lifecycle changes to the analytics tracker.
 */
package net.cylalix.app.upload.filemanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.filemanager.adapter.FileManageAdapter;
import net.cylalix.app.upload.filemanager.model.FileBean;
import net.cylalix.app.upload.filemanager.model.FileChooseEvent;
import net.cylalix.app.utils.EmptyUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SDCardFileFragment extends Fragment {
    /**
     * ButterKnife fills this in onCreateView, and it is valid only until unbind runs in
     * onDestroyView.
     */
    @BindView(6181)
    RecyclerView recycler;
    Unbinder unbinder;
    FileManageAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onCreateView means events can arrive before the adapter
        // exists; the handler checks for that.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frequence_use_file, container, false);
        unbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    public void init() {
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no data. onLoad shows a loading view, and onSuccess then sets
        // the rows and switches to a "no files" empty view for an empty result.
        adapter = new FileManageAdapter(null);
        adapter.bindToRecyclerView(recycler);
        FileManageAdapter.loadData(FileManageActivity.ROOT_PATH, new FileManageAdapter.CallBack() {
            @Override
            public void onLoad() {
                adapter.setEmptyView(EmptyViewUtil.createDataLoadView(getActivity()));
            }

            @Override
            public void onSuccess(List<FileBean> result) {
                adapter.setNewData(result);
                adapter.setEmptyView(EmptyViewUtil.createListEmptyView(getActivity(), "暂无可用文件"));
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileChooseEvent eventData) {
        if (EmptyUtils.isEmpty(eventData))
            return;
        boolean choose = eventData.choose;
        String path = eventData.path;
        // Events can arrive before onCreateView has created the adapter or before any data has
        // loaded, so these cases are ignored.
        if (EmptyUtils.isEmpty(path)||EmptyUtils.isEmpty(adapter)||EmptyUtils.isEmpty(adapter.getData()))
            return;
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (path.equals(adapter.getData().get(i).path)) {
                adapter.getData().get(i).choose = choose;
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}

/*
 * Shows one list of files in the picker, loaded through FileManageAdapter.loadData for the page
 * position in its "pos" argument. The callback first shows a loading view, then sets the list
 * (optionally led by a directory entry) and an empty-state view. It listens for FileChooseEvent on
 * the main thread to update one row's chosen flag when a path is selected or cleared elsewhere.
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

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.filemanager.adapter.FileManageAdapter;
import net.cylalix.app.upload.filemanager.model.FileBean;
import net.cylalix.app.upload.filemanager.model.FileChooseEvent;
import net.cylalix.app.utils.EmptyUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FrequenceUseFileFragment extends Fragment {


    @BindView(R.id.recycler)
    RecyclerView recycler;
    FileManageAdapter adapter;
    int position;
    Unbinder unbinder;
    /**
     * Read from the "showResource" argument, defaulting to true; together with position -1 it adds
     * the leading directory entry.
     */
    boolean showResource;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and again in onCreateView after onDestroyView unregistered it;
        // onDestroy unregisters too.
        EventBus.getDefault().register(this);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frequence_use_file, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        init();
        return view;
    }

    public void init() {
        // The activity's adapter always supplies "pos"; without arguments this call would throw.
        position = getArguments().getInt("pos");
        showResource = getArguments().getBoolean("showResource",true);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no data and is filled by the callback.
        adapter = new FileManageAdapter(null,position);
        adapter.bindToRecyclerView(recycler);
        // Position -1 loads the same data as position 0; it differs only in the directory entry
        // that onSuccess adds.
        if (-1 == position){
            FileManageAdapter.loadData(0,new MyCallBack());
        }else {
            FileManageAdapter.loadData(position,new MyCallBack());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileChooseEvent event) {
        if (EmptyUtils.isEmpty(event)) return;
        boolean choose = event.choose;
        String path = event.path;
        // Events that arrive before the adapter exists or after its data is empty are dropped.
        if (EmptyUtils.isEmpty(path) || EmptyUtils.isEmpty(adapter) || EmptyUtils.isEmpty(adapter.getData())) return;
        for (int i = 0; i < adapter.getData().size(); i++) {
            // Stops at the first row whose path matches, and redraws only that row.
            if (path.equals(adapter.getData().get(i).path)) {
                adapter.getData().get(i).choose = choose;
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private class MyCallBack implements FileManageAdapter.CallBack{

        @Override
        public void onLoad() {
            // The loading view stays until onSuccess replaces it with the empty-state view.
            adapter.setEmptyView(EmptyViewUtil.createDataLoadView(getActivity()));
        }

        @Override
        public void onSuccess(List<FileBean> files) {
            // A null result becomes an empty list, so adding the directory entry and setting the
            // data still work.
            if (files == null) files = new ArrayList<>();
            if (position == -1 && showResource){
                FileBean fileBean = new FileBean();
                fileBean.fileName = "我的网盘";
                fileBean.isDir = true;
                // Inserted at index 0, so the directory entry leads the list.
                files.add(0,fileBean);
            }
            adapter.setNewData(files);
            adapter.setEmptyView(EmptyViewUtil.createListEmptyView(getActivity(),"暂无可用文件"));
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

    /**
     * 当Fragment隐藏或显示状态改变时回调的方法
     *
     * @param isVisibleToUser 当前状态
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}

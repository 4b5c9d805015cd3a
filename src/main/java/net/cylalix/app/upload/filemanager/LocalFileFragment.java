/*
 * Scans the folder synchronously inside onCreateView and turns each entry into a LocalMedia row,
 * type 1 for folders and 2 for files, then hands the rows to LocalFileAdapter with the page
 * position. FILTER keeps every folder but only files whose lowercased name ends with one of the
 * adapter's extensions. Tick state is read from pathList once, when the rows are built.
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

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.filemanager.adapter.FileManageAdapter;
import net.cylalix.app.upload.filemanager.adapter.LocalFileAdapter;
import net.cylalix.app.upload.loadhelper.LocalMedia;

/**
 * One page of FileManageActivityV6: the folders and the files of the common formats
 * (LocalFileAdapter.FREQUENCE_EXT) in the folder named by the "parentId" argument, "0" being
 * FileManageActivity.ROOT_PATH. A folder row opens the next page through
 * FileManageActivityV6.showNext; ticking goes through LocalFileAdapter into
 * FileManageActivity.pathList, from which the ticks are restored when the page is shown again.
 */
public class LocalFileFragment extends Fragment {

    RecyclerView recycler;
    LocalFileAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frequence_use_file, container, false);
        recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Any parentId other than "0" is used directly as a filesystem path, so pages below the
        // root must pass the folder's full path.
        String parentId = getArguments().getString("parentId");
        String dir = "0".equals(parentId) ? FileManageActivity.ROOT_PATH : parentId;
        // pos is passed to the adapter unchanged; Bundle.getInt gives 0 when it is absent.
        adapter = new LocalFileAdapter(loadData(dir), getArguments().getInt("pos"));
        adapter.bindToRecyclerView(recycler);
        // The adapter shows this when the filtered folder has no entries.
        adapter.setEmptyView(EmptyViewUtil.createListEmptyView(getActivity(), "暂无可用文件"));
        return view;
    }

    /**
     * 文件夹在前（按名称），文件类型 2，修改时间以秒计
     */
    private static List<LocalMedia> loadData(String dir) {
        List<LocalMedia> list = new ArrayList<>();
        for (File file : FileManageAdapter.getFileListByDirPath(dir, FILTER, true)) {
            // The constructor's media fields are set to 0, 0 and null; these rows carry their data
            // in the public fields set below.
            LocalMedia media = new LocalMedia(file.getAbsolutePath(), 0, 0, null);
            media.title = file.getName();
            media.modifyDate = file.lastModified() / 1000;
            if (file.isDirectory()) {
                media.itemType = 1;
            } else {
                media.itemType = 2;
                media.fileSize = file.length();
                // Folders keep fileSize 0 and choose false, since only file rows are checked
                // against pathList.
                media.choose = FileManageActivity.pathList.contains(file.getAbsolutePath());
            }
            list.add(media);
        }
        return list;
    }

    private static final FileFilter FILTER = file -> {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (String ext : LocalFileAdapter.FREQUENCE_EXT) {
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    };
}

/*
 * Shows a scrollable file picker with two row kinds: folder or back rows (TYPE_ONE) and checkable
 * file rows (TYPE_TWO). Tapping a back row or a folder starts LoadDataTask, which lists that
 * directory off the UI thread and passes the new rows back through MyCallBack. Tapping a file
 * toggles its path in the shared FileManageActivity.pathList, within count and size limits, and
 * posts EventBus events. LoadFileTask instead gathers recent files from several fixed chat-app
 * folders, newest first. Both loaders mark rows whose path is already in pathList, so checks
 * survive reloads.
 */
package net.cylalix.app.upload.filemanager.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.imageloader.GlideLoader;
import net.cylalix.app.ui.FileManageActivityV6;
import net.cylalix.app.upload.FileUtil;
import net.cylalix.app.upload.Resources;
import net.cylalix.app.upload.filemanager.EmptyViewUtil;
import net.cylalix.app.upload.filemanager.FileManageActivity;
import net.cylalix.app.upload.filemanager.model.FileBean;
import net.cylalix.app.upload.filemanager.model.FileChooseEvent;
import net.cylalix.app.utils.EmptyUtils;
import net.cylalix.app.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * The adapter is also its own click listener, so row taps reach onItemClick with the position in
 * mData.
 */
public class FileManageAdapter extends BaseMultiItemQuickAdapter<FileBean, BaseViewHolder>
        implements BaseQuickAdapter.OnItemClickListener {
    /**
     * The "a" pattern letter inserts the AM/PM marker before the 12-hour time, for example
     * "24/03/05 PM02:30". The formatter is an instance field because SimpleDateFormat is not
     * thread-safe, and it is only used from convert on the UI thread.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd ahh:mm");
    /**
     * A value of -1 gives folders the resource-folder icon and sends folder taps to
     * FileManageActivityV6.showNext. Any other value, including the default 0, browses the file
     * system in place.
     */
    private int pos;

    /**
     * This constructor leaves pos at 0, so folders open inside this list.
     */
    public FileManageAdapter(List<FileBean> data) {
        super(data);
        // The item type in each FileBean picks which of the two layouts is inflated for its row.
        addItemType(FileBean.TYPE_ONE, R.layout.adapter_file_manage_one_item);
        addItemType(FileBean.TYPE_TWO, R.layout.adapter_file_manage_two_item);
        setOnItemClickListener(this);
    }

    public FileManageAdapter(List<FileBean> data, int pos) {
        super(data);
        addItemType(FileBean.TYPE_ONE, R.layout.adapter_file_manage_one_item);
        addItemType(FileBean.TYPE_TWO, R.layout.adapter_file_manage_two_item);
        setOnItemClickListener(this);
        this.pos = pos;
    }

    @Override
    protected void convert(BaseViewHolder helper, FileBean item) {
        // A TYPE_ONE row with a non-empty prePath is the back row that LoadDataTask puts at index
        // 0. Without a prePath the row is an ordinary folder.
        switch (helper.getItemViewType()){
            case FileBean.TYPE_ONE:
                if (EmptyUtils.isEmpty(item.prePath)) {
                    if (pos == -1)
                        helper.setImageResource(R.id.image, R.drawable.rc_resources_folder_icon)
                                .setText(R.id.title, item.fileName)
                                .setGone(R.id.line, helper.getAdapterPosition() != 0);
                    else
                        helper.setImageResource(R.id.image, R.drawable.file_dir_icon)
                                .setText(R.id.title, item.fileName)
                                .setGone(R.id.line, helper.getAdapterPosition() != 0);
                } else {
                    helper.setImageResource(R.id.image, R.drawable.icon_back_up)
                            .setGone(R.id.line, helper.getAdapterPosition() != 0);
                    // The storage root gets a fixed label instead of its last path segment.
                    if (FileManageActivity.ROOT_PATH.equalsIgnoreCase(item.prePath)) {
                        helper.setText(R.id.title, "返回内部存储");
                    } else
                        helper.setText(R.id.title, "返回" + item.prePath.substring(item.prePath.lastIndexOf(File.separator) + 1));
                }
                break;
            case FileBean.TYPE_TWO:
                helper.setText(R.id.title, item.fileName)
                        .setChecked(R.id.checkbox, item.choose);
                if (EmptyUtils.isEmpty(item.resource)) {
                    // Rows without a resource label hide that view, so a recycled row doesn't keep
                    // an old label.
                    helper.setGone(R.id.resource, false);
                } else {
                    helper.setGone(R.id.resource, true);
                    helper.setText(R.id.resource, item.resource);
                }
                int iconId;
                if (EmptyUtils.isEmpty(item.path)) {
                    iconId = Resources.getResourceIcon("");
                } else {
                    // The text after the last dot is the extension, e.g. "/a/b.jpg" gives "jpg". A
                    // path with no dot passes the whole path.
                    iconId = Resources.getResourceIcon(item.path.substring(item.path.lastIndexOf(".") + 1));
                }
                // Only the image icon triggers a thumbnail load of the file itself, with a default
                // drawable if loading fails. Other types show their static icon.
                if (iconId == R.drawable.icon_work_extra_image) {//图片类型加载缩略图
                    ImageView iv = helper.getView(R.id.icon);
                    GlideLoader.with(mContext).load(item.path).error(R.drawable.icon_image_default).into(iv);
                } else {
                    helper.setImageResource(R.id.icon, iconId);
                }
                // createTime holds lastModified milliseconds and is shown with the AM/PM pattern
                // of the format field.
                helper.setText(R.id.time, format.format(item.createTime))
                        .setText(R.id.size, FileUtil.formatFileSize(item.fileSize))
                        .setGone(R.id.line, helper.getAdapterPosition() != 0);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        FileBean obj = mData.get(position);
        // A back row reloads the parent directory with a fresh callback. Its own isDir and path
        // are never looked at.
        if (!EmptyUtils.isEmpty(obj.prePath)) {
            loadData(obj.prePath, new MyCallBack(mContext));
        } else if (obj.isDir) {
            // In this mode mContext is cast to FileManageActivityV6, so the adapter must be
            // created from that activity or the cast throws.
            if (pos == -1) {
                ((FileManageActivityV6) mContext).showNext(FileManageActivityV6.POS_RESOURCE,"0",obj.fileName);
            } else
                loadData(obj.path, new MyCallBack(mContext));
        } else {
            if (!obj.choose) {
                // The cap counts paths picked here plus FileManageActivity V6 resourcesBeans. It
                // blocks only new selections, so unchecking always works.
                if (FileManageActivity.pathList.size() + FileManageActivityV6.resourcesBeans.size() == FileManageActivity.limit) {
                    ToastUtil.showToast(mContext, "最多选择" + FileManageActivity.limit + "个文件");
                    return;
                }

            }
            // Only adding is checked, counting this file with the ones already chosen. A maxLength
            // of 0 or less turns the check off.
            if (!obj.choose && FileManageActivity.maxLength > 0
                    && FileManageActivity.curLength + obj.fileSize > FileManageActivity.maxLength) {
                ToastUtil.showToast(mContext, "文件长度超过限制");
                return;
            }
            // pathList and obj.choose are changed together, so the checkbox drawn in convert
            // matches the shared selection.
            if (obj.choose) {
                FileManageActivity.pathList.remove(obj.path);
                obj.choose = false;
            } else {
                FileManageActivity.pathList.add(obj.path);
                obj.choose = true;
            }
            // Two events go out: a FileChooseEvent with the new state and path, then a plain
            // string event.
            EventBus.getDefault().post(new FileChooseEvent(obj.choose, obj.path));
            EventBus.getDefault().post("FileManageActivity");
            // Only the tapped row is rebound, which redraws its checkbox.
            notifyItemChanged(position);
        }
    }

    /**
     * The class is non-static so its callbacks can call this adapter's setEmptyView and setNewData
     * on the UI thread, where the tasks deliver them.
     */
    private class MyCallBack implements FileManageAdapter.CallBack {

        private final Context context;

        public MyCallBack(Context context) {
            this.context = context;
        }

        @Override
        public void onLoad() {
            // While loading, the empty view is replaced by a loading view.
            setEmptyView(EmptyViewUtil.createDataLoadView(context));
        }

        @Override
        public void onSuccess(List<FileBean> list) {
            // The whole list is replaced, back row included. The empty-list message is then set
            // for a folder with nothing to show.
            setNewData(list);
            setEmptyView(EmptyViewUtil.createListEmptyView(context, "暂无可用文件"));
        }
    }

    private static boolean isExist(String path) {
        // The check is an exact, case-sensitive string match against the stored absolute paths.
        return FileManageActivity.pathList.contains(path);
    }

    /**
     * Every folder path below is appended to FileManageActivity.ROOT_PATH in findFileData. The
     * NEW_ paths are scanned in both storage modes, the others only when notExternalStorageLegacy
     * is false.
     */
    public static final String TENCENT_COMMON_PATH = "/tencent";
    public static final String QQ_FILE_PATH = "/QQfile_recv/";//QQ聊天文档保存路径
    public static final String QQ_IMAGE_PATH = "/QQ_Images/";//QQ聊天图片保存路径
    public static final String WX_FILE_PATH = "/MicroMsg/Download/";//微信聊天文档保存路径
    public static final String WX_IAMGE_PATH = "/MicroMsg/WeiXin/";//微信聊天图片保存路径

    public static final String NEW_QQ_VIDEO_PATH = "/tencent/QQ_Video/";//QQ聊天视频保存路径
    public static final String NEW_QQ_FILE_PATH = "/tencent/QQfile_recv/";//QQ聊天文档保存路径
    public static final String NEW_QQ_IMAGE_PATH = "/tencent/QQ_Images/";//QQ聊天图片保存路径
    /**
     * Environment.DIRECTORY_PICTURES is "Pictures", so this is "/Pictures/WeiXin/". The next line
     * builds a matching path under "Download".
     */
    public static final String NEW_WX_VIDEO_IAMGE_PATH = "/" + Environment.DIRECTORY_PICTURES + "/WeiXin/";//微信聊天视频、图片保存路径
    public static final String NEW_WX_DATA_PATH = "/" + Environment.DIRECTORY_DOWNLOADS + "/WeiXin/";

    public static final String QQ_DATA_PATH = "/Android/data/com.tencent.mobileqq/Tencent";
    public static final String WX_DATA_PATH = "/Android/data/com.tencent.mm";

    public static final String[] FILE_TYPE = {
            "image/bmp", "image/jpeg", "image/png", "video/3gpp","video/x-ms-asf", "video/x-msvideo","video/vnd.mpegurl", "video/x-m4v", "video/quicktime", "video/mp4", "video/mpeg", "audio/x-mpegurl", "audio/mp4a-latm", "audio/x-mpeg", "audio/mpeg",
            "audio/ogg", "audio/x-wav",  "audio/x-ms-wma","application/msword", "application/pdf", "application/vnd.ms-powerpoint", "text/plain",
            "application/vnd.ms-works", "application/x-gtar", "application/x-gzip",  "application/x-compress", "application/zip"
    };
    /**
     * Both filters match these dotted extensions as suffixes of the absolute path.
     */
    public static final String[] FREQUENCE_EXT = new String[]{".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".mp3", ".mp4", ".avi", ".pdf",
            ".png", ".bmp", ".gif", ".jpg", ".jpeg", ".image", ".txt", ".html", ".tir", ".url", ".zip", ".rar", ".mov", ".mpg", ".wmv", ".3gp",
            ".flv", ".mpeg", ".mkv", ".aac", ".m4a"};


    /**
     * Accepts only plain files, so chat-folder scans never return subfolders.
     */
    static class LFileOnlyFilter implements FileFilter {
        private final String[] mTypes;

        public LFileOnlyFilter(String[] types) {
            mTypes = types;
        }

        /**
         * 实现FileFilter类的accept方法
         */
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return false;
            }
            // A null or empty type list accepts every non-directory.
            if (mTypes == null || mTypes.length <= 0) {
                //没有文件类别过滤条件，全部接收
                return true;
            }
            for (int i = 0; i < mTypes.length; i++) {
                // Only all-lower or all-upper suffixes match: "a.jpg" and "a.JPG" pass, "a.Jpg"
                // does not.
                if (file.getAbsolutePath().endsWith(mTypes[i].toLowerCase()) || file.getAbsolutePath().endsWith(mTypes[i].toUpperCase())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * wx picks the folder set: 0 scans all the chat folders, 1 only the WeiXin and MicroMsg ones,
     * and any other value only the QQ ones. Missing folders just add nothing.
     */
    private static List<FileBean> findFileData(int wx) {
        LFileOnlyFilter fileFilter = new LFileOnlyFilter(FREQUENCE_EXT);
        FileDateComparator fileComparator = new FileDateComparator();
        List<FileBean> list = new ArrayList<>();
        List<File> fileList = new ArrayList<File>();
        // When notExternalStorageLegacy is true, only the NEW_ locations are read. Otherwise the
        // legacy tencent and Android/data folders are added as well.
        if (EyuApplication.notExternalStorageLegacy) {
            if (wx == 0) {
                // Passing false leaves each directory unsorted and, with LFileOnlyFilter, excludes
                // subfolders. Only the top level of each folder is scanned, and everything is
                // ordered once, by date, after all folders are gathered.
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + NEW_WX_DATA_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + NEW_WX_VIDEO_IAMGE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + NEW_QQ_FILE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + NEW_QQ_IMAGE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + NEW_QQ_VIDEO_PATH, fileFilter, false));
                // FileDateComparator puts the newest lastModified first, so files from different
                // folders end up interleaved by time rather than grouped by folder.
                Collections.sort(fileList, fileComparator);//QQ微信聊天文件绑在一起显示
            } else if (wx == 1) {
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + NEW_WX_DATA_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + NEW_WX_VIDEO_IAMGE_PATH, fileFilter, false));
                Collections.sort(fileList, fileComparator);
            } else {
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + NEW_QQ_FILE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + NEW_QQ_IMAGE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + NEW_QQ_VIDEO_PATH, fileFilter, false));
                Collections.sort(fileList, fileComparator);
            }
        } else {
            if (wx == 0) {
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + NEW_WX_DATA_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + NEW_WX_VIDEO_IAMGE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + TENCENT_COMMON_PATH + WX_FILE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + TENCENT_COMMON_PATH + WX_IAMGE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + WX_DATA_PATH + WX_FILE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + WX_DATA_PATH + WX_IAMGE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + NEW_QQ_FILE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + NEW_QQ_IMAGE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + QQ_DATA_PATH + QQ_FILE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + QQ_DATA_PATH + QQ_IMAGE_PATH, fileFilter, false));
                Collections.sort(fileList, fileComparator);//QQ微信聊天文件绑在一起显示
            } else if (wx == 1) {
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + NEW_WX_DATA_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + NEW_WX_VIDEO_IAMGE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + TENCENT_COMMON_PATH + WX_FILE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + TENCENT_COMMON_PATH + WX_IAMGE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + WX_DATA_PATH + WX_FILE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + WX_DATA_PATH + WX_IAMGE_PATH, fileFilter, false));
                Collections.sort(fileList, fileComparator);
            } else {
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + NEW_QQ_FILE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + NEW_QQ_IMAGE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + QQ_DATA_PATH + QQ_FILE_PATH, fileFilter, false));
                fileList.addAll(getFileListByDirPath(FileManageActivity.ROOT_PATH + QQ_DATA_PATH + QQ_IMAGE_PATH, fileFilter, false));
                Collections.sort(fileList, fileComparator);
            }
        }
        // Each file becomes a FileBean with no isDir flag and no prePath, so convert and
        // onItemClick treat it as a selectable file.
        for (File file : fileList) {
            FileBean bean = new FileBean();
            bean.path = file.getAbsolutePath();
            if (EyuApplication.notExternalStorageLegacy) {
                // The source label comes from the path alone: any path containing "WeiXin" is
                // labelled 微信, everything else QQ.
                bean.resource = (file.getAbsolutePath().contains("WeiXin") ? "微信" : "QQ");
            } else {
                bean.resource = (file.getAbsolutePath().contains("MicroMsg") || file.getAbsolutePath().contains("WeiXin") ? "微信" : "QQ");
            }
            bean.fileName = file.getName();
            bean.createTime = file.lastModified();
            bean.fileSize = file.length();
            // Paths already chosen come back pre-checked, so reopening the list keeps the
            // selection.
            if (FileManageActivity.pathList.contains(file.getAbsolutePath())) {
                bean.choose = true;
            }
            list.add(bean);
        }
        return list;
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so
     * callBack only ever touches views on the UI thread. A null callBack just makes the task
     * silent.
     */
    static class LoadFileTask extends AsyncTask<Integer, Void, List<FileBean>> {
        private final CallBack callBack;

        public LoadFileTask(CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callBack != null)
                callBack.onLoad();
        }

        @Override
        protected List<FileBean> doInBackground(Integer... params) {
            // Only the first parameter is read; it is unboxed to the wx selector.
            return findFileData(params[0]);
        }

        @Override
        protected void onPostExecute(List<FileBean> result) {
            super.onPostExecute(result);
            if (callBack != null)
                callBack.onSuccess(result);
        }
    }

    /**
     * Lists one directory, given as the first execute parameter, into rows for browsing.
     */
    static class LoadDataTask extends AsyncTask<String, Void, List<FileBean>> {
        private final CallBack callBack;

        public LoadDataTask(CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callBack != null)
                callBack.onLoad();
        }

        @Override
        protected List<FileBean> doInBackground(String... params) {
            List<FileBean> list = new ArrayList<>();
            // LFileFilter keeps subfolders, and passing true sorts them before files by name.
            List<File> files = getFileListByDirPath(params[0], new LFileFilter(FREQUENCE_EXT), true);
            if (!EmptyUtils.isEmpty(files)) {
                for (File file : files) {
                    FileBean bean = new FileBean();
                    if (file.isDirectory()) {
                        // Folder rows get no fileSize and are never marked chosen.
                        bean.isDir = true;
                        bean.fileName = file.getName();
                        bean.path = file.getAbsolutePath();
                        bean.createTime = file.lastModified();
                    } else {
                        bean.isDir = false;
                        bean.fileName = file.getName();
                        bean.createTime = file.lastModified();
                        bean.path = file.getAbsolutePath();
                        bean.fileSize = file.length();
                        if (isExist(file.getAbsolutePath())) {
                            bean.choose = true;
                        }
                    }
                    list.add(bean);
                }
            }
            // Every directory except ROOT_PATH gets a back row at the top. For
            // "/storage/emulated/0/Download/a", its prePath is "/storage/emulated/0/Download".
            if (!FileManageActivity.ROOT_PATH.equalsIgnoreCase(params[0])) {
                FileBean bean = new FileBean();
                bean.prePath = new File(params[0]).getParent();
                list.add(0, bean);
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<FileBean> result) {
            super.onPostExecute(result);
            if (callBack != null)
                callBack.onSuccess(result);
        }
    }

    /**
     * onLoad fires before the scan starts and onSuccess once the list is ready, both on the UI
     * thread.
     */
    public interface CallBack {
        void onLoad();

        void onSuccess(List<FileBean> list);
    }

    /**
     * A new task is built on every call because an AsyncTask instance can be executed only once.
     * execute must be called from the UI thread.
     */
    public static void loadData(int wx, CallBack callBack) {
        LoadFileTask task = new LoadFileTask(callBack);
        task.execute(wx);
    }

    /**
     * Same pattern as the overload above, listing one directory path instead of the chat folders.
     */
    public static void loadData(String path, CallBack callBack) {
        LoadDataTask task = new LoadDataTask(callBack);
        task.execute(path);
    }

    /**
     * Returns an empty list when the path does not exist, or when listFiles gives null, as it does
     * for a non-directory or a read failure. The isAddDirectory flag only decides whether
     * FileComparator sorts the result; the filter alone decides what is included.
     */
    public static List<File> getFileListByDirPath(String path, FileFilter filter, boolean isAddDirectory) {
        File file = new File(path);
        List<File> myFileList = new ArrayList<File>();
        if (!file.exists()) {
            return myFileList;
        }
        File[] files = file.listFiles(filter);
        if (files == null) {
            return new ArrayList<File>();
        }
        for (int i = 0; i < files.length; i++) {
            myFileList.add(files[i]);
        }
        if (isAddDirectory)
            Collections.sort(myFileList, new FileComparator());
        return myFileList;
    }

    /**
     * 定义文件名过滤器类
     */
    static class LFileFilter implements FileFilter {
        /**
         * Unlike LFileOnlyFilter, directories always pass, so folders stay navigable while files
         * are limited to the given extensions.
         */
        private final String[] mTypes;

        public LFileFilter(String[] types) {
            mTypes = types;
        }

        /**
         * 实现FileFilter类的accept方法
         */
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }
            if (mTypes == null || mTypes.length <= 0) {
                //没有文件类别过滤条件，全部接收
                return true;
            }
            for (int i = 0; i < mTypes.length; i++) {
                if (file.getAbsolutePath().endsWith(mTypes[i].toLowerCase()) || file.getAbsolutePath().endsWith(mTypes[i].toUpperCase())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 用来对文件进行排序的排序器类
     */
    static class FileComparator implements Comparator<File> {
        /**
         * 文件夹在前，再以文件名进行排序
         */
        public int compare(final File f1, final File f2) {
            // Comparing an entry with itself returns 0 straight away.
            if (f1 == f2) {
                return 0;
            }
            // Folders go before files, then names are compared ignoring case. A folder "b" sorts
            // before a file "a.txt", and "Alpha.txt" before "beta.txt".
            if (f1.isDirectory() && f2.isFile()) {
                return -1;
            } else if (f1.isFile() && f2.isDirectory()) {
                return 1;
            }
            return f1.getName().compareToIgnoreCase(f2.getName());
        }
    }

    /**
     * Orders newest first. It compares the long timestamps directly rather than subtracting them,
     * so no long-to-int overflow can flip the order.
     */
    static class FileDateComparator implements Comparator<File> {
        public int compare(final File f1, final File f2) {
            // lastModified is 0 for a file that has vanished, so such files sort last.
            if (f1.lastModified() > f2.lastModified()) {
                return -1;
            } else if (f1.lastModified() < f2.lastModified()) {
                return 1;
            }
            return 0;
        }
    }

}

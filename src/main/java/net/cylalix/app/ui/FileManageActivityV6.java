/*
 * Runs a file picker screen where fragments add local file paths and network resources to static
 * collections shared with FileManageActivity. The screen reports the combined selection back to
 * the caller. Fragments move through showNext and showPre on two parallel stacks, and the title
 * back button and system back both pop them. An EventBus String event makes onEventMainThread
 * recount the selection, which refreshes the confirm button and the total size. The shared static
 * state is cleared in onCreate and again in onDestroy, so each launch starts empty. Confirm packs
 * everything into the result intent and finishes.
 */
package net.cylalix.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.barlibrary.ImmersionBar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.bean.ResInfo;
import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.FileUtil;
import net.cylalix.app.upload.ResourcesBean;
import net.cylalix.app.upload.filemanager.FileManageActivity;
import net.cylalix.app.upload.filemanager.LocalFileFragment;
import net.cylalix.app.utils.ClickUtils;
import net.cylalix.app.utils.EmptyUtils;
import net.cylalix.app.utils.EventBusWrapper;
import net.cylalix.app.utils.PermissionsUtil;
import net.cylalix.app.utils.ToastUtil;
import net.cylalix.app.widget.TitleActionBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileManageActivityV6 extends BaseActivity {

    /**
     * Negative position codes passed to getItem and stored in the stack tags; getItem creates
     * fragments only for POS_SDCARD and POS_RESOURCE.
     */
    public static final int POS_SDCARD = -1;
    public static final int POS_RESOURCE = -2;
    public static final int POS_TEXTBOOK = -3;
    /**
     * Request code used by the overloads that take none; callers match it in onActivityResult.
     */
    public static final int SELECT_FILE_REQUEST_CODE = 188;

    @BindView(R.id.actionbar)
    TitleActionBar actionBar;
    ImmersionBar immersionBar;

    /**
     * 网络资源
     */
    public static HashMap<String, ResourcesBean> resourcesBeans = new HashMap<>();

    /**
     * Selected items of a second resource type, keyed like resourcesBeans; counted and sized
     * alongside it and returned under "resInfos".
     */
    public static HashMap<String, ResInfo> resInfos = new HashMap<>();

    @BindView(R.id.confirm)
    Button confirm;
    /**
     * Fragment cache keyed by position concatenated with parentId, e.g. POS_RESOURCE with "0"
     * gives key "-20".
     */
    Map<String, Fragment> map = new HashMap<String, Fragment>();
    /**
     * Index-aligned with stackTag: showNext pushes to both and showPre pops both, so the top tag
     * always describes the top fragment.
     */
    private final ArrayList<Fragment> fragmentStack = new ArrayList<>();
    private final ArrayList<HashMap<String, Object>> stackTag = new ArrayList<>();

    private boolean showResource = true;
    private boolean uploadFromH5; // 是否从h5上传资源过来


    /**
     * Passes maxSize -1, which init stores in FileManageActivity.maxLength as the same value it
     * uses when no limit is given.
     */
    public static void launchForResult(final FragmentActivity activity, final int limit, final String parentId) {
        launchForResult(activity, limit, -1, parentId, SELECT_FILE_REQUEST_CODE);
    }

    public static void launchForResult(final FragmentActivity activity, final int limit, final long maxSize, final String parentId, final int requestCode) {
        launchForResult(activity, limit, maxSize, parentId, false, requestCode);
    }

    /**
     * Posts to the UI thread, asks for write permission, and starts the screen only when it is
     * granted; init reads back the extras set here, and declining does nothing.
     */
    public static void launchForResult(final FragmentActivity activity, final int limit, final long maxSize, final String parentId, final boolean uploadFromH5, int requestCode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionsUtil.requestWrite(activity, new PermissionsUtil.RequestListener() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            Intent intent = new Intent(activity, FileManageActivityV6.class);
                            intent.putExtra("limit", limit);
                            intent.putExtra("parentId", parentId);
                            intent.putExtra("maxSize", maxSize);
                            intent.putExtra("uploadFromH5", uploadFromH5);
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }

    /**
     * Carries showResource but no maxSize, so init falls back to -1 for the size limit.
     */
    public static void launchForResult(final FragmentActivity activity, final int limit, final String parentId, final boolean showResource) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionsUtil.request(activity, new PermissionsUtil.RequestListener() {
                    @Override
                    public void onResult(boolean granted) {
                        Intent intent = new Intent(activity, FileManageActivityV6.class);
                        intent.putExtra("limit", limit);
                        intent.putExtra("parentId", parentId);
                        intent.putExtra("showResource", showResource);
                        activity.startActivityForResult(intent, SELECT_FILE_REQUEST_CODE);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }

    /**
     * Started through the fragment, so the result goes to that fragment's onActivityResult and not
     * to its activity's.
     */
    public static void launchForResult(final Fragment fragment, final int limit, final String parentId) {
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionsUtil.request(fragment.getActivity(), new PermissionsUtil.RequestListener() {
                    @Override
                    public void onResult(boolean granted) {
                        Intent intent = new Intent(fragment.getContext(), FileManageActivityV6.class);
                        intent.putExtra("limit", limit);
                        intent.putExtra("parentId", parentId);
                        fragment.startActivityForResult(intent, SELECT_FILE_REQUEST_CODE);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_manage_v6);

        ButterKnife.bind(this);

        /** 沉浸式状态栏 */
        immersionBar = ImmersionBar.with(this);
        immersionBar.init();

        // Static selections from an earlier instance are dropped before anything can post
        // selection events.
        FileManageActivity.pathList.clear();
        resourcesBeans.clear();
        resInfos.clear();
        // Lets onEventMainThread receive selection changes; unregistered in onDestroy.
        EventBusWrapper.register(this);

        init();
    }

    private void init() {
        // An unmounted card only raises a toast; setup still continues.
        if (!checkSDState()) {
            ToastUtil.showToast(this, "SD卡不可用");
        }

        actionBar.onBackBtnClick(new TitleActionBar.OnBtnClickListener() {
            @Override
            public void doNext(View v) {
                showPre();
            }
        });
        ClickUtils.clickView(confirm, new ClickUtils.ClickCallBack() {
            @Override
            public void doWhat() {
                // Collects the ids of resources whose download or preview URL is still missing;
                // entries with both URLs and ResourcesBean entries flagged isUrl are passed over.
                List<String> downloadList = new ArrayList<>();
                if (EmptyUtils.isNotEmpty(resourcesBeans)) {
                    for (Map.Entry<String, ResourcesBean> entry : resourcesBeans.entrySet()) {
                        ResourcesBean resourcesBean = entry.getValue();
                        if (resourcesBean == null) {
                            continue;
                        }
                        if (!EmptyUtils.isEmpty(resourcesBean.getDownUrl()) && !EmptyUtils.isEmpty(resourcesBean.getPrevUrl())) {
                            continue;
                        }
                        if (EmptyUtils.isNotEmpty(resourcesBean.getResId())) {
                            if (resourcesBean.isUrl()) {
                                continue;
                            } else {
                                downloadList.add(resourcesBean.getResId());        // downUrl或previewUrl为空，说明还没有完整的下载链接
                            }
                        }
                    }
                }
                if (EmptyUtils.isNotEmpty(resInfos)) {
                    for (Map.Entry<String, ResInfo> entry : resInfos.entrySet()) {
                        ResInfo resInfo = entry.getValue();
                        if (resInfo == null) {
                            continue;
                        }
                        if (!EmptyUtils.isEmpty(resInfo.downUrl) && !EmptyUtils.isEmpty(resInfo.previewUrl)) {
                            continue;
                        }
                        if (EmptyUtils.isNotEmpty(resInfo.getResId())) {
                            downloadList.add(resInfo.getResId());        // downUrl或previewUrl为空，说明还没有完整的下载链接
                        }
                    }
                }

                // The result is sent after the scan whatever the scan finds.
                setResult();
            }
        });

        // Root for local browsing is the application's home directory when the EyuApplication flag
        // is set, and the external storage root otherwise.
        FileManageActivity.ROOT_PATH = (EyuApplication.notExternalStorageLegacy ? EyuApplication.homeFile : Environment.getExternalStorageDirectory()).getAbsolutePath();

        // Defaults to a single selection when the caller gives no limit.
        FileManageActivity.limit = getIntent().getIntExtra("limit", 1);

        FileManageActivity.maxLength = getIntent().getLongExtra("maxSize", -1);

        showResource = getIntent().getBooleanExtra("showResource", true);

        uploadFromH5 = getIntent().getBooleanExtra("uploadFromH5", false);

        confirm.setText("确定");
        confirm.setTextColor(Color.parseColor("#80b2EA"));

        manager = getSupportFragmentManager();
        // The first screen sits at the bottom of the stack, so pressing back on it finishes the
        // activity.
        showNext(POS_RESOURCE, "0", "选择文件");
    }

    /**
     * Returns the local paths and both resource maps. Under "resList" it adds a list of the
     * ResourcesBean values, but only when that map is non-empty.
     */
    private void setResult() {
        Intent data = new Intent();
        data.putExtra("paths", FileManageActivity.pathList);

        data.putExtra("resources", resourcesBeans);
        data.putExtra("resInfos", resInfos);
        if (resourcesBeans.size() > 0) {
            List<ResourcesBean> beans = new ArrayList<>();
            for (String key : resourcesBeans.keySet()) {
                beans.add(resourcesBeans.get(key));
                data.putExtra("resList", (Serializable) beans);
            }
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (immersionBar != null) {
            immersionBar.destroy();
        }

        // The popup is dismissed after super.onDestroy, so a window still showing is not left
        // attached to the destroyed activity.
        super.onDestroy();

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        EventBusWrapper.unRegister(this);
        // Resets the shared statics, including maxLength back to its -1 default, so the next
        // screen that reads them starts empty.
        resourcesBeans.clear();
        resInfos.clear();
        FileManageActivity.pathList.clear();
        FileManageActivity.maxLength = -1;
    }

    /**
     * Every String posted on EventBus reaches this method, but only "FileManageActivity", compared
     * ignoring case, is acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        if ("FileManageActivity".equalsIgnoreCase(event)) {
            // Confirm stays disabled until at least one local path or resource is selected.
            if (FileManageActivity.pathList.isEmpty() && resourcesBeans.isEmpty() && resInfos.isEmpty()) {
                confirm.setEnabled(false);
                confirm.setTextColor(Color.parseColor("#80b2EA"));
                confirm.setText("确定");
            } else {
                confirm.setEnabled(true);
                confirm.setTextColor(Color.WHITE);
                // The count is the sum of all three collections, e.g. 2 paths, 1 resource and 0
                // resInfos with limit 5 pass 3 and 5 to the format string.
                confirm.setText(getString(R.string.file_manage_v6_confirm, FileManageActivity.pathList.size() + resourcesBeans.size()+ resInfos.size(), FileManageActivity.limit));
            }

            // Total size in bytes: local lengths come from File.length, which gives 0 for a
            // missing file, and resource lengths come from the beans.
            long len = 0;
            for (String path : FileManageActivity.pathList) {
                len += new File(path).length();
            }
            for (ResourcesBean resourcesBean : resourcesBeans.values()) {
                len += resourcesBean.getFileLength();
            }
            for (ResInfo resInfo : resInfos.values()) {
                len += resInfo.getFileLength();
            }

            // An empty total is shown as the literal "0B" in a grey colour instead of being passed
            // through formatFileSize.
            if (len == 0) {
                info.setText(getString(R.string.file_manage_select, "0B"));
                info.setTextColor(Color.parseColor("#9B9B9B"));
            } else {
                info.setText(getString(R.string.file_manage_select, FileUtil.formatFileSize(len)));
                info.setTextColor(Color.parseColor("#4991E1"));
            }
        }
    }

    private boolean checkSDState() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @BindView(R.id.info)
    TextView info;

    /**
     * Empty parentId becomes "0" before the cache key is built, so getItem(POS_RESOURCE, null) and
     * getItem(POS_RESOURCE, "0") share key "-20". Fresh arguments are set on every call, so a
     * cached fragment always carries the current flags. Both handled positions build a
     * LocalFileFragment, told apart by the "pos" argument.
     */
    public Fragment getItem(int position, String parentId) {
        parentId = TextUtils.isEmpty(parentId) ? "0" : parentId;
        Fragment fragment = map.get(position + parentId);
        if (fragment == null) {
            switch (position) {
                case POS_SDCARD:
                    fragment = new LocalFileFragment();
                    break;
                case POS_RESOURCE:
                    fragment = new LocalFileFragment();
                    break;
            }
            map.put(position + parentId, fragment);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        bundle.putString("parentId", parentId);
        bundle.putBoolean("showResource", showResource);
        bundle.putBoolean("uploadFromH5", uploadFromH5);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null or empty title falls back to the default picker title.
     */
    private void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            actionBar.setTitle("选择文件");
        } else {
            actionBar.setTitle(title);
        }

    }

    PopupWindow popupWindow;

    FragmentManager manager;

    /**
     * Replaces the container content and pushes the fragment and its tag (pos, parentId, title)
     * together, which keeps the two stacks the same length.
     */
    public void showNext(int position, String parentId, String title) {
        Fragment fragment = getItem(position, parentId);
        manager.beginTransaction().replace(R.id.viewPager, fragment).commit();
        fragmentStack.add(fragment);
        HashMap<String, Object> tag = new HashMap<>();
        tag.put("pos", position);
        tag.put("parentId", parentId);
        tag.put("title", title);
        setTitle(title);
        stackTag.add(tag);
    }

    /**
     * Pops both stacks and shows the new top with its saved title. With stack [root, folder], back
     * shows root again; a second back leaves one entry and finishes the activity.
     */
    public void showPre() {
        if (fragmentStack.size() > 1) {
            fragmentStack.remove(fragmentStack.size() - 1);
            stackTag.remove(stackTag.size() - 1);
            Fragment fragment = fragmentStack.get(fragmentStack.size() - 1);
            HashMap<String, Object> tag = stackTag.get(stackTag.size() - 1);
            setTitle((String) tag.get("title"));
            if (fragment != null) {
                manager.beginTransaction().replace(R.id.viewPager, fragment).commit();
            } else {
                // 重建fragment
                Fragment rebuiltFragment = getItem((int) tag.get("pos"), (String) tag.get("parentId"));
                manager.beginTransaction().replace(R.id.viewPager, rebuiltFragment).commit();
            }
        } else {
            finish();
        }
    }

    /**
     * System back walks the folder stack the same way as the title bar back button instead of
     * closing at once.
     */
    @Override
    public void onBackPressed() {
        showPre();
    }

}

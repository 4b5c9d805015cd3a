/*
 * Runs a screen for picking files and returns their paths and a parent id to the caller. The
 * launchForResult overloads put limit, parentId and optionally maxLength into the intent. onCreate
 * asks for storage read permission, and only a granted request reaches init, which reads those
 * extras and builds a four-page pager: three common-file pages driven by the radio tabs and one
 * storage page opened from a popup. The current selection is held in static fields; when a
 * "FileManageActivity" string event arrives they are read back to refresh the count, total size
 * and confirm button. Confirm returns RESULT_OK with the paths, and cancel finishes without
 * setting a result.
 */
package net.cylalix.app.upload.filemanager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.ui.BaseActivity;
import net.cylalix.app.upload.FileUtil;
import net.cylalix.app.utils.AnimUtils;
import net.cylalix.app.utils.ClickUtils;
import net.cylalix.app.utils.DensityUtil;
import net.cylalix.app.utils.EventBusWrapper;
import net.cylalix.app.utils.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description:文件选择
 */
public class FileManageActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final int SELECT_FILE_REQUEST_CODE = 188;
    /**
     * Static, so the selection outlives any one instance and can be reached without a reference to
     * the activity; onCreate and confirm clear it.
     */
    public static ArrayList<String> pathList = new ArrayList<>();
    @BindView(R.id.action_bar)
    View actionBar;
    @BindView(R.id.info)
    TextView info;
    @BindView(R.id.confirm)
    Button confirm;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.p_name)
    TextView titleView;
    @BindView(R.id.p_arrow)
    ImageView arrow;
    @BindView(R.id.tab_layout)
    LinearLayout tabLayout;
    @BindView(R.id.all)
    RadioButton all;
    @BindView(R.id.wx)
    RadioButton wx;
    @BindView(R.id.qq)
    RadioButton qq;
    Map<Integer, Fragment> map = new HashMap<>();
    PopupWindow popupWindow;
    /**
     * Stays -1 when the launch used an overload without maxLength, because init reads the extra
     * with -1 as its default.
     */
    public static long maxLength = -1;
    /**
     * Total byte size of pathList, recomputed in onEventMainThread.
     */
    public static long curLength;
    public static final int PERMISSION_START = 150;
    ImmersionBar immersionBar;
    /**
     * Maximum number of files, taken from the "limit" extra; defaults to 1.
     */
    public static int limit;
    /**
     * Static root path for browsing, set in init.
     */
    public static String ROOT_PATH;
    static final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Passed in at launch and sent back unchanged with the result, so the caller can match the
     * result to its request.
     */
    String parentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manage);
        ButterKnife.bind(this);
        immersionBar = ImmersionBar.with(this).titleBar(actionBar);
        immersionBar.init();
        // Clears leftovers from any earlier instance, because pathList and curLength outlive the
        // activity.
        pathList.clear();
        curLength = 0;
        EventBusWrapper.register(this);
        // init runs only after this request succeeds; a denied request closes the screen in
        // onRequestPermissionsFailed.
        checkPermissions(PERMISSION_START, permissions);
    }


    public static void launchForResult(Activity activity, int limit, String parentId, int requestCode) {
        Intent intent = new Intent(activity, FileManageActivity.class);
        intent.putExtra("limit", limit);
        intent.putExtra("parentId", parentId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchForResult(Activity activity, int limit, String parentId, int requestCode, long maxLength) {
        Intent intent = new Intent(activity, FileManageActivity.class);
        intent.putExtra("limit", limit);
        intent.putExtra("parentId", parentId);
        intent.putExtra("maxLength", maxLength);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchForResult(Activity activity, int limit, String parentId) {
        Intent intent = new Intent(activity, FileManageActivity.class);
        intent.putExtra("limit", limit);
        intent.putExtra("parentId", parentId);
        activity.startActivityForResult(intent, SELECT_FILE_REQUEST_CODE);
    }

    public static void launchForResult(Activity activity, int limit, String parentId, long maxLength) {
        Intent intent = new Intent(activity, FileManageActivity.class);
        intent.putExtra("limit", limit);
        intent.putExtra("parentId", parentId);
        intent.putExtra("maxLength", maxLength);
        activity.startActivityForResult(intent, SELECT_FILE_REQUEST_CODE);
    }

    private void init() {
        // A missing SD card only shows a toast; setup carries on.
        if (!checkSDState()) {
            ToastUtil.showToast(this, "SD卡不可用");
        }
        // Puts the paths and parentId into the result intent before finish and the list clear.
        ClickUtils.clickView(confirm, () -> {
            Intent intent = new Intent();
            intent.putExtra("paths", pathList);
            intent.putExtra("parentId", parentId);
            setResult(RESULT_OK, intent);
            finish();
            pathList.clear();
        });
        // The flag chooses between the application's home directory and the shared external
        // storage directory.
        ROOT_PATH = EyuApplication.notExternalStorageLegacy ? EyuApplication.homeFile.getAbsolutePath() : Environment.getExternalStorageDirectory().getAbsolutePath();
        limit = getIntent().getIntExtra("limit", 1);
        maxLength = getIntent().getLongExtra("maxLength", -1);
        parentId = getIntent().getStringExtra("parentId");
        // Passes the current count and the limit into the confirm label format.
        confirm.setText(getString(R.string.file_manage_confirm, pathList.size(), limit));
        viewPager.setAdapter(new FileFragmentAdapter(getSupportFragmentManager()));
        // A limit of 3 on each side covers all four pages from any position, so no page fragment
        // is destroyed while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);
        // Checking "all" goes through onCheckedChange, which moves the pager to page 0.
        all.performClick();
    }

    @OnCheckedChanged({R.id.all, R.id.wx, R.id.qq})
    public void onCheckedChange(CompoundButton button, boolean checked) {
        int id = button.getId();
        // Handling only the checked event makes the other two buttons' uncheck callbacks, fired by
        // the setChecked(false) calls below, do nothing. Page changes call back into
        // onPageSelected, which checks the same button again; an already checked button fires no
        // callback, so the loop ends there.
        if (checked) {
            all.setChecked(id == R.id.all);
            wx.setChecked(id == R.id.wx);
            qq.setChecked(id == R.id.qq);
            if (id == R.id.all) {
                viewPager.setCurrentItem(0);
            } else if (id == R.id.wx) {
                viewPager.setCurrentItem(1);
            } else if (id == R.id.qq) {
                viewPager.setCurrentItem(2);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The "sdcard" entry opens page 3; every other popup entry opens page 0. The tapped
        // entry's own text becomes the title.
        viewPager.setCurrentItem(v.getId() == R.id.sdcard ? 3 : 0);
        titleView.setText(((TextView) v).getText().toString());
        popupWindow.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onRequestPermissionsSuccess(boolean success, int requestCode) {
        // Other request codes are ignored, so only the startup permission check triggers setup.
        if (requestCode == PERMISSION_START) {
            init();
        }
    }

    @Override
    protected void onRequestPermissionsFailed(int requestCode, int[] permsRequested) {
        if (requestCode == PERMISSION_START) {
            // Skips the toast and finish when the activity is already closing.
            if (!isFinishing()) {
                ToastUtil.showLongToast(this, "无法打开,请查看是否打开读写手机存储权限");
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (immersionBar != null) {
            immersionBar.destroy();
        }
        super.onDestroy();
        // Dismisses the popup if it is still showing, so its window is not left attached to a
        // destroyed activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        EventBusWrapper.unRegister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String str) {
        // Any other string posted on the bus is ignored; this exact text (case-insensitive) is the
        // signal that pathList changed.
        if ("FileManageActivity".equalsIgnoreCase(str)) {
            // Confirm is disabled while nothing is selected.
            confirm.setEnabled(!pathList.isEmpty());
            confirm.setText(getString(R.string.file_manage_confirm, pathList.size(), limit));
            long total = 0;
            for (String s : pathList) {
                File file = new File(s);
                // File.length gives 0 for a path that no longer exists, so a vanished file adds
                // nothing to the total. For example, files of 1024 and 2048 bytes give a total of
                // 3072.
                total += file.length();
            }
            // A zero total is shown as "0B" and not passed to the size formatter.
            if (total == 0) {
                info.setText(getString(R.string.file_manage_select, "0B"));
            } else {
                info.setText(getString(R.string.file_manage_select, FileUtil.formatFileSize(total)));
            }
            curLength = total;
        }
    }


    /**
     * Pages 0 to 2 each get a FrequenceUseFileFragment, and page 3 a SDCardFileFragment.
     */
    class FileFragmentAdapter extends FragmentPagerAdapter {

        public FileFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The map keeps one fragment per position, so asking again for a page returns the same
            // instance.
            Fragment fragment = map.get(position);
            if (fragment == null) {
                switch (position) {
                    case 0:
                        fragment = new FrequenceUseFileFragment();
                        break;
                    case 1:
                        fragment = new FrequenceUseFileFragment();
                        break;
                    case 2:
                        fragment = new FrequenceUseFileFragment();
                        break;
                    case 3:
                        fragment = new SDCardFileFragment();
                        break;
                }
                map.put(position, fragment);
            }
            // "pos" tells the fragment which list to load; its init reads it.
            Bundle arg = new Bundle();
            arg.putInt("pos", position);
            fragment.setArguments(arg);
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    private boolean checkSDState() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @OnClick({R.id.cancel, R.id.show_popup})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.cancel) {
            finish();
        } else if (id == R.id.show_popup) {
            // The popup is built on first use and reused afterwards; its two entries route taps to
            // onClick.
            if (popupWindow == null) {
                View v = LayoutInflater.from(this).inflate(R.layout.pop_file_path_select, null);
                popupWindow = new PopupWindow(v, DensityUtil.dp2px(this, 165), ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView customPath = v.findViewById(R.id.frequence);
                TextView sdcard = v.findViewById(R.id.sdcard);
                customPath.setOnClickListener(this);
                sdcard.setOnClickListener(this);
                // A transparent background together with focusable lets a touch outside the popup,
                // or the back key, dismiss it.
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                popupWindow.setFocusable(true);
                // On any dismissal the arrow returns to 0 degrees and animates back.
                popupWindow.setOnDismissListener(() -> {
                    arrow.setRotation(0);
                    AnimUtils.rotateArrow(FileManageActivity.this.arrow, false);
                });
            }
            // A second tap while the popup is open does nothing; the popup closes through its own
            // dismissal.
            if (!popupWindow.isShowing()) {
                arrow.setRotation(180);
                AnimUtils.rotateArrow(arrow, true);
                int[] location = new int[2];
                // The popup is as wide as DensityUtil.dp2px(this, 165). Taking that from the
                // screen width and halving it centres the popup; for example, a width of 1080 and
                // a popup width of 495 give x = 292. The y position is the tab bar's top edge
                // raised by dp2px(this, 15).
                int offset = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 165);
                tabLayout.getLocationOnScreen(location);
                popupWindow.showAtLocation(popupWindow.getContentView(), Gravity.NO_GRAVITY, offset / 2, location[1] - DensityUtil.dp2px(this, 15));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page 3 is the storage page, which has no tabs, so the tab bar is hidden; any other page
        // shows the bar and checks its matching tab.
        if (position == 3) {
            titleView.setText("内部存储");
            tabLayout.setVisibility(View.GONE);
        } else {
            titleView.setText("常用应用");
            tabLayout.setVisibility(View.VISIBLE);
            if (position == 0) {
                all.setChecked(true);
            } else if (position == 1) {
                wx.setChecked(true);
            } else {
                qq.setChecked(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}

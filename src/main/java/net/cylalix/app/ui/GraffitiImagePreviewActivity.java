/*
 * Shows a swipeable full-screen preview of images passed as a JSON array string. Each array entry
 * is itself JSON object text whose "imageUrl" is the address offered for saving. launch starts the
 * screen with a fade-in, onCreate parses the list and opens the pager at the requested index, and
 * the right button asks the visible page's fragment to show its save dialog. finish adds the
 * matching fade-out.
 */
package net.cylalix.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.gyf.barlibrary.ImmersionBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.utils.EmptyUtils;
import net.cylalix.app.utils.StatusBarUtil;
import net.cylalix.app.widget.HackyViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraffitiImagePreviewActivity extends RxBaseActivity implements View.OnClickListener{

    ImmersionBar immersionBar;

    HackyViewPager viewPager;
    PhotoViewAdapter photoViewAdapter;

    List<String> graffitiList;
    int mIndex;

    /**
     * The context is cast to Activity for the transition, so it must be one; urlList is JSON array
     * text and currentIndex is the page shown first.
     */
    public static void launch(Context context, String urlList, int currentIndex) {
        Intent intent = new Intent(context, GraffitiImagePreviewActivity.class);
        intent.putExtra("UrlList", urlList);
        intent.putExtra("Index", currentIndex);

        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.activity_image_fade_in, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_graffiti_image_prev);
        viewPager = findViewById(R.id.viewpager);
        View top = findViewById(R.id.layout_top);
        findViewById(R.id.leftBtn).setOnClickListener(this);
        findViewById(R.id.rightBtn).setOnClickListener(this);

        immersionBar = ImmersionBar.with(this);
        immersionBar.init();

        //透明状态栏
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        if (statusBarHeight <= 0) {          // 状态栏高度获取不到  0、 负数
            statusBarHeight = getResources().getDimensionPixelOffset(R.dimen.y20);
        }
        // Pushes the top bar down by the status bar height so its buttons sit below the status
        // bar.
        ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) top.getLayoutParams();
        topParams.setMargins(0, statusBarHeight, 0, 0);
        top.setLayoutParams(topParams);

        // When parsing fails or yields no entries the pager gets no adapter; the back button still
        // works and the save button does nothing.
        if (!initData()) {
            return;
        }
        initViewPager();
    }

    @Override
    protected void onDestroy() {
        if (immersionBar != null) {
            immersionBar.destroy();
        }

        super.onDestroy();
    }

    /**
     * Every call to finish, including the back button's, ends with the fade-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_image_fade_out);
    }

    public void setBackgroundColor(int color) {
        View view = findViewById(R.id.fl_content);
        view.setBackgroundColor(color);
    }

    /**
     * Returns true only when the extra parses as a JSON array with at least one entry. An index
     * past the end resets to 0, e.g. 3 entries with Index 5 start at page 0.
     */
    private boolean initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String imageUrls = intent.getStringExtra("UrlList");
            mIndex = intent.getIntExtra("Index", 0);

            try {
                JSONArray jsonArray = new JSONArray(imageUrls);
                graffitiList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString turns each element, including nested objects, into its string
                    // form, which getImageUrl parses later.
                    graffitiList.add(jsonArray.optString(i));
                }

                if (EmptyUtils.isNotEmpty(graffitiList)) {
                    if (mIndex >= graffitiList.size()) {
                        mIndex = 0;
                    }
                    return true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void initViewPager() {

        viewPager.setAdapter(new PhotoViewAdapter(getSupportFragmentManager(), graffitiList));
        viewPager.setCurrentItem(mIndex);
        viewPager.setCurrentIndex(mIndex);
        viewPager.setPagerCount(graffitiList.size());
        // Keeps up to three pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(3);
    }


    /**
     * One GraffitiImagePreviewFragment per list entry; as a state adapter it keeps only the saved
     * state of pages that leave the offscreen range.
     */
    class PhotoViewAdapter extends FragmentStatePagerAdapter {

        private final List<String> urlList;
        private GraffitiImagePreviewFragment currentFragment;

        public PhotoViewAdapter(final FragmentManager fm, final List<String> list) {
            super(fm);
            this.urlList = list;
        }

        @Override
        public Fragment getItem(final int position) {
            final String url = urlList.get(position);
            return GraffitiImagePreviewFragment.newInstance(url);
        }

        @Override
        public int getCount() {
            return urlList.size();
        }

        /**
         * The pager marks the visible page as primary, so the fragment recorded here is the one
         * the save button talks to.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentFragment = (GraffitiImagePreviewFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public GraffitiImagePreviewFragment getCurrentFragment() {
            return currentFragment;
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.leftBtn) {
            finish();           // 返回
        } else if (id == R.id.rightBtn) {
            // Without a list the pager has no adapter, and there is nothing to save.
            if (viewPager != null && viewPager.getAdapter() != null) {
                // Reads the URL from the list by the pager's current position rather than from the
                // fragment.
                String imageURL = getImageUrl(viewPager.getCurrentItem());      // 保存图片
                GraffitiImagePreviewFragment currentFragment = ((PhotoViewAdapter)viewPager.getAdapter()).getCurrentFragment();
                if (currentFragment != null && !TextUtils.isEmpty(imageURL)) {
                    currentFragment.showSaveDialog(imageURL);
                }
            }
        }

        // Records the click for analytics after either button has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Parses the entry as a JSON object and returns its "imageUrl", e.g. {"imageUrl":"a.png"}
     * gives "a.png". The result is empty when the index is out of range, the entry is not an
     * object, or the key is missing.
     */
    private String getImageUrl(final int index) {

        if (EmptyUtils.isNotEmpty(graffitiList) && graffitiList.size() > index) {
            try {
                JSONObject postilItem = new JSONObject(graffitiList.get(index));
                return postilItem.optString("imageUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

}

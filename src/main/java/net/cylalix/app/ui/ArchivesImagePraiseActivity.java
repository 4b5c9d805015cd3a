/*
 * Shows a swipeable gallery of image sources passed in the launching intent, opening at a
 * requested index, with a title reading "current/total". onCreate reads the extras, then initTitle
 * and initView bind the views, and setupView fills the pager, so initView has to run before
 * setupView. The adapter is picked from the starting source, and a page listener keeps the title
 * in step as the user swipes.
 */
package net.cylalix.app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

import net.cylalix.app.adapter.UrlPagerAdapter;
import net.cylalix.app.eyu.R;
import net.cylalix.app.widget.FilePagerAdapter;
import net.cylalix.app.widget.GalleryViewPager;

public class ArchivesImagePraiseActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private View titleView;
    private TextView title;
    private ImageButton leftBtn;
    private ImageButton rightBtn;
    private int page;
    private GalleryViewPager mGalleryViewPager;
    private final boolean isWebp = false;
    private View layout_praise;
    private TextView tv_count;
    private ArrayList<String> imgurls = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.archives_image_praise_activity);
        
        // setupView calls srcs.get(page), so this index has to lie within the list.
        page = getIntent().getIntExtra("index", 0); // 滑动到第几张
        try {
            imgurls = new ArrayList<String>();
            // The extra replaces the freshly made list; when the intent carries no such extra the
            // result is null, which setupView treats as nothing to show.
            imgurls = getIntent().getStringArrayListExtra("imgurls");
        } catch (Exception e) {
            imgurls = null;
            e.printStackTrace();
        }
        
        initTitle();
        initView();
        setupView(imgurls);
    }
    
    private void setupView(final ArrayList<String> srcs) {
        // With no sources the title keeps the app name and the pager stays without an adapter.
        if (srcs == null || srcs.size() <= 0)
            return;
        // Only the starting item decides the adapter for the whole list: an "http..." source there
        // selects UrlPagerAdapter for every page, anything else selects FilePagerAdapter.
        if (srcs.get(page).startsWith("http")) {
            UrlPagerAdapter adapter = new UrlPagerAdapter(this, srcs, isWebp);
            mGalleryViewPager.setOffscreenPageLimit(3);
            mGalleryViewPager.setAdapter(adapter);
        } else {
            FilePagerAdapter adapter = new FilePagerAdapter(this, srcs, isWebp);
            mGalleryViewPager.setOffscreenPageLimit(3);
            mGalleryViewPager.setAdapter(adapter);
        }
        // 设置选中的页面的标题
        mGalleryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the second of five pages shows "2/5".
                title.setText((position + 1) + "/" + srcs.size());
            }

        });

		mGalleryViewPager.setCurrentItem(page);
        // Set directly because selecting the page that is already current, such as index 0, does
        // not report a page change to the listener.
        title.setText((page + 1) + "/" + srcs.size());
    }

    private void initTitle() {
        titleView = findViewById(R.id.title_layout);
        title = findViewById(R.id.title);
        title.setText(R.string.app_name);
        title.setTextColor(Color.WHITE);

        leftBtn = findViewById(R.id.leftBtn);
        // Hidden, though its listener would still close the screen and report the click.
        leftBtn.setVisibility(View.GONE);
        leftBtn .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArchivesImagePraiseActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }
    
    private void initView() {
        mGalleryViewPager = findViewById(R.id.view_pager);
        layout_praise = findViewById(R.id.layout_praise);
        tv_count = findViewById(R.id.tv_count);
    }
    
    @Override
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    
}

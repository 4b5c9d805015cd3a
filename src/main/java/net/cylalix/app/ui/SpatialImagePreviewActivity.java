/*
 * Shows a list of images as a swipeable full-screen pager. The static launch methods put the image
 * list, the start index and options into Intent extras. onCreate binds the views, then runs
 * initData, initUI and initViewPager in that order, because the last two read the list and index
 * that initData sets. PhotoViewAdapter builds one SpatialImagePreviewFragment per url and records
 * which pages are live. The page listener keeps mIndex current, so the title, setBackgroundColor
 * and getOrginPos all work on the visible page.
 */
package net.cylalix.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.R;
import net.cylalix.app.widget.HackyViewPager;
import net.cylalix.app.widget.TitleActionBar;

public class SpatialImagePreviewActivity extends BaseActivity
{
	/**
	 * Static, so it is shared by every instance. initData resets it to false, then sets it to true
	 * only when the launching view had a non-zero width and height.
	 */
	public static boolean reBack;

	/**
	 * These initial lists are replaced in initData by the Intent extras. mPathList becomes null
	 * unless launchWithPathList was used.
	 */
	private ArrayList<String> mUrlList = new ArrayList<>();
	private ArrayList<String> mPathList = new ArrayList<>();

	@BindView(R.id.mViewPager)
	public HackyViewPager mViewPager;

	@BindView(R.id.titleBar)
	public TitleActionBar titleBar;

	private int mIndex;
	private String fileExt;
	private String comFrom;
    /**
     * Window position and width/height of the view that was tapped. Only the View overload of
     * launch supplies them, and getOrginPos reads them.
     */
    int[] location, rec;
	private boolean showTitle;
	private boolean showMenu;
	ImmersionBar immersionBar;

	// Fallback image resources, indexed like the url list
	private ArrayList<Integer> defaultPic = new ArrayList<Integer>();

	/**
	 * The Context is cast to Activity to set the transition, so callers must pass an Activity. The
	 * preview fades in and the caller gets no exit animation.
	 */
	public static void launch(Context mContext, ArrayList<String> urls, int index) {
		Intent intent = new Intent(mContext, SpatialImagePreviewActivity.class);
		intent.putStringArrayListExtra("UrlList", urls);
		intent.putExtra("Index", index);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.activity_image_fade_in, 0);
	}

	/**
	 * The same list is sent as both urls and paths, so every page also gets a local path at the
	 * same index.
	 */
	public static void launchWithPathList(Context mContext, ArrayList<String> pathList, int index) {
		Intent intent = new Intent(mContext, SpatialImagePreviewActivity.class);
		intent.putStringArrayListExtra("PathList", pathList);
		intent.putStringArrayListExtra("UrlList", pathList);
		intent.putExtra("Index", index);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.activity_image_fade_in, 0);
	}

	/**
	 * ShowMenu is forwarded unchanged to every page fragment.
	 */
	public static void launch(Context mContext, boolean showmenu ,ArrayList<String> urls, int index) {
		Intent intent = new Intent(mContext, SpatialImagePreviewActivity.class);
		intent.putExtra("ShowMenu",showmenu);
		intent.putStringArrayListExtra("UrlList", urls);
		intent.putExtra("Index", index);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.activity_image_fade_in, 0);
	}

    /**
     * fileExt and comFrom are not used by the activity itself; the adapter passes them to every
     * fragment.
     */
    public static void launch(Context mContext, boolean showmenu ,ArrayList<String> urls, int index,String fileExt,String comFrom) {
        Intent intent = new Intent(mContext, SpatialImagePreviewActivity.class);
        intent.putExtra("ShowMenu",showmenu);
        intent.putStringArrayListExtra("UrlList", urls);
        intent.putExtra("Index", index);
        intent.putExtra("fileExt",fileExt);
        intent.putExtra("comFrom",comFrom);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.activity_image_fade_in, 0);
    }

	/**
	 * When defaultPics is non-empty, the adapter reads one entry per page position, so it needs at
	 * least as many entries as urls.
	 */
	public static void launch(Context mContext, ArrayList<String> urls,ArrayList<Integer> defaultPics    ,int index) {
		Intent intent = new Intent(mContext, SpatialImagePreviewActivity.class);
		intent.putStringArrayListExtra("UrlList", urls);
		intent.putExtra("Index", index);
		intent.putExtra("default", defaultPics);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Passing showTitle false blanks the "n/total" counter in the title.
	 */
	public static void launch(Context mContext, ArrayList<String> urls, int index, boolean showTitle) {
        Intent intent = new Intent(mContext, SpatialImagePreviewActivity.class);
        intent.putStringArrayListExtra("UrlList", urls);
        intent.putExtra("Index", index);
        intent.putExtra("ShowTitle",showTitle);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.activity_image_fade_in, 0);
    }

	/**
	 * Records where the tapped view sits in its window and how big it is. Non-zero sizes set
	 * reBack and give getOrginPos its coordinates.
	 */
	public static void launch(Context mContext, ArrayList<String> urls, int index, View view) {
		Intent intent = new Intent(mContext, SpatialImagePreviewActivity.class);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int[] rec = { view.getWidth(), view.getHeight() };
		intent.putStringArrayListExtra("UrlList", urls);
		intent.putExtra("Index", index);
        intent.putExtra("location", location);
        intent.putExtra("rec", rec);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before ButterKnife.bind, and binding must happen before
		// initUI and initViewPager touch titleBar and mViewPager.
		setContentView(R.layout.spatial_image_preview_activity);
		ButterKnife.bind(this);
		immersionBar = ImmersionBar.with(this);
		immersionBar.init();
		initData();
		initUI();
		initViewPager();
	}

	@Override
	public void finish() {
		super.finish();
        // The exit animation is set after super.finish(), so the back button and tap-to-close both
        // fade out.
        overridePendingTransition(0, R.anim.activity_image_fade_out);
	}

	/**
	 * Missing extras fall back to index 0, title shown and menu hidden. If there is no Intent at
	 * all, every field keeps its initial value.
	 */
	private void initData() {
		Intent intent = getIntent();
		reBack=false;
		if (intent != null) {
			mUrlList = intent.getStringArrayListExtra("UrlList");
			mPathList = intent.getStringArrayListExtra("PathList");
			mIndex = intent.getIntExtra("Index", 0);
			fileExt=intent.getStringExtra("fileExt");

			location = intent.getIntArrayExtra("location");

			defaultPic = intent.getIntegerArrayListExtra("default");

			rec = intent.getIntArrayExtra("rec");
			showTitle = intent.getBooleanExtra("ShowTitle",true);
			showMenu = intent.getBooleanExtra("ShowMenu",false);
			comFrom = intent.getStringExtra("comFrom");
			// A size of {0, 120} or no size at all leaves reBack false.
			if(rec != null && rec[0]!=0 && rec[1]!=0) {
				reBack = true;
			}
		}
	}

    /**
     * Colours the container and the page now shown. The fragment lookup can return null when the
     * adapter has not created that page yet or has destroyed it.
     */
    public void setBackgroundColor(final int color){
		findViewById(R.id.fl_content).setBackgroundColor(color);
        if(((PhotoViewAdapter)mViewPager.getAdapter()).getFragment(mIndex)!=null)
		((PhotoViewAdapter)mViewPager.getAdapter()).getFragment(mIndex).setBackgroundColor(color);
	}

    /**
     * Gives the centre of the current image's thumbnail in window coordinates, chosen by how many
     * images there are. It needs location and rec from the View launch. An empty list returns {0,
     * 0}. Example: 1 image, location {100, 200}, rec {300, 400} gives {250, 400}.
     */
    public float[] getOrginPos() {
        float[] p = new float[2];;
        if (mUrlList.size() == 1) {
            p[0] = location[0] + rec[0] / 2f;
            p[1] = location[1] + rec[1] / 2f;
        } else if (mUrlList.size() == 2) {
            // With 2 images they sit side by side, so index 0 gives the quarter point of the width
            // and index 1 the three-quarter point.
            p[0] = location[0] + rec[0] * (mIndex * 2 + 1) / 4f;
            p[1] = location[1] + rec[1] / 2f;
        } else if (mUrlList.size() >= 3) {
            // rows is the ceiling of size/3. For example, 7 images give 2, then 3.
            int rows = mUrlList.size() / 3;
            if (mUrlList.size() % 3 != 0)
                rows++;
            int col = mIndex % 3;
            int row = mIndex / 3;
            p[0] = location[0] + rec[0] * (col * 2 + 1) / 6f;
            // With 3 or more images they are laid out three per row, and the point is the centre
            // of the cell, found by splitting the view into halves. Example: 5 images, index 4
            // gives rows 2, col 1, row 1, so x = left + width*3/6 and y = top + height*3/4.
            p[1] = location[1] + rec[1] * (row * 2 + 1) / (rows * 2f);
        }
        return p;
    }

	/**
	 * The back button goes through finish(), so it gets the same fade-out as other ways of
	 * closing.
	 */
	private void initUI() {
		titleBar.onBackBtnClick(new TitleActionBar.OnBtnClickListener
		        () {
			@Override
			public void doNext(View v) {
				finish();
			}
		});

		setTitleView(mIndex);
	}

	/**
	 * The listener is attached before setCurrentItem, and mIndex already holds the start page, so
	 * the title and index stay in step from the first page on.
	 */
	private void initViewPager() {
		mViewPager.setAdapter(new PhotoViewAdapter(getSupportFragmentManager(), mUrlList, mPathList));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the pager, mIndex and the title counter in step with the page the user has
				// swiped to.
				mViewPager.setCurrentIndex(position);
				mIndex = position;
				setTitleView(mIndex);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mViewPager.setCurrentItem(mIndex);
		mViewPager.setCurrentIndex(mIndex);
		// The page count comes from the url list.
		mViewPager.setPagerCount(mUrlList.size());
	}

	/**
	 * For example, pos 2 of 5 images shows "3/5". A single image or showTitle false gives an empty
	 * title; visibility is only changed in the else branch.
	 */
	private void setTitleView(int pos) {
		if (mUrlList.size() == 1 || !showTitle) {
			
			titleBar.setTitle("");
		}
		else {
			titleBar.setVisibility(View.VISIBLE);
			titleBar.setTitle(String.format("%1$s/%2$s", pos + 1, mUrlList.size()));
		}
	}

	/**
	 * FragmentStatePagerAdapter creates page fragments on demand and destroys those that go
	 * off-screen. The map mirrors which positions are live, so the activity can reach the current
	 * fragment.
	 */
	class PhotoViewAdapter extends FragmentStatePagerAdapter {
		private final List<String> urlList;
		private final List<String>  pathList;


		/**
		 * Entries are added in getItem and removed in destroyItem, so a lookup returns null for
		 * pages that are not live.
		 */
		private final Map<Integer,SpatialImagePreviewFragment> mPageReferenceMap = new HashMap<>();

		public PhotoViewAdapter(FragmentManager fragmentManager, List<String> urlList
				, ArrayList<String> pathList) {
			super(fragmentManager);
			this.urlList = urlList;
			this.pathList = pathList;
		}

		@Override
		public Fragment getItem(int position) {
            SpatialImagePreviewFragment fragment;
			// A non-empty defaultPic list selects the overload that also passes the fallback
			// resource for this position.
			if (defaultPic != null && defaultPic.size() > 0) {
				fragment =   SpatialImagePreviewFragment.newInstance(showMenu, urlList.get(position),
						pathList!=null? pathList.get(position):null  , defaultPic.get(position),fileExt,comFrom);
			}
			else {
				fragment =  SpatialImagePreviewFragment.newInstance(showMenu, urlList.get(position),
						pathList!=null? pathList.get(position):null  ,fileExt,comFrom);
			}
			mPageReferenceMap.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			mPageReferenceMap.remove(position);
		}

		public SpatialImagePreviewFragment getFragment(int key) {
			return mPageReferenceMap.get(key);
		}

		@Override
		public int getCount() {
			// The url list sets the page count. pathList and defaultPic are read at the same
			// positions.
			return urlList.size();
		}
	}


	@Override
	protected void onDestroy() {
		// Releases the ImmersionBar created in onCreate before the activity itself is torn down.
		if (immersionBar != null)
			immersionBar.destroy();
		
		super.onDestroy();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only hands the result to the superclass.
		super.onActivityResult(requestCode, resultCode, data);

	}
}

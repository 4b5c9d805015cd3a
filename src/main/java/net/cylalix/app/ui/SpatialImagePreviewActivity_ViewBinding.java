/*
 * Assigns the pager and title bar found under source to the activity's fields, and nulls them on
 * unbind. Each binding can be unbound only once.
 */
package net.cylalix.app.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.cylalix.app.eyu.R;
import net.cylalix.app.widget.HackyViewPager;
import net.cylalix.app.widget.TitleActionBar;

/**
 * Binds the gallery activity's pager and title bar; both views are required, so a missing id
 * throws at bind time.
 */
public class SpatialImagePreviewActivity_ViewBinding implements Unbinder {
  private SpatialImagePreviewActivity target;

  /**
   * This is the only constructor, so the caller chooses the root view to search.
   */
  public SpatialImagePreviewActivity_ViewBinding(SpatialImagePreviewActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", HackyViewPager.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleActionBar.class);
  }

  @Override
  public void unbind() {
    SpatialImagePreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind reaches the throw above.
    this.target = null;

    target.mViewPager = null;
    target.titleBar = null;
  }
}

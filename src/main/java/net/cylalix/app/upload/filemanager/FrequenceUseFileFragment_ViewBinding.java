/*
 * Assigns the fragment's recycler field from the inflated view on construction and clears it again
 * in unbind. A second unbind throws because target is already null by then.
 */
package net.cylalix.app.upload.filemanager;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.cylalix.app.eyu.R;

/**
 * Binds the fragment's list (ButterKnife finds this class by name at run time).
 */
public class FrequenceUseFileFragment_ViewBinding implements Unbinder {
  private FrequenceUseFileFragment target;

  @UiThread
  public FrequenceUseFileFragment_ViewBinding(FrequenceUseFileFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if R.id.recycler is missing or is not a RecyclerView, so a
    // layout mismatch shows up at bind time.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FrequenceUseFileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}

package net.cylalix.app.upload.filemanager;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.cylalix.app.eyu.R;

/**
 * Binds the storage browser's list. The fragment's @BindView(6181) names the list of
 * fragment_frequence_use_file by a fixed number; the list is looked up here by that layout's id.
 */
public class SDCardFileFragment_ViewBinding implements Unbinder {
  private SDCardFileFragment target;

  @UiThread
  public SDCardFileFragment_ViewBinding(SDCardFileFragment target, View source) {
    this.target = target;

    // Throws if the inflated layout has no R.id.recycler of type RecyclerView.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SDCardFileFragment target = this.target;
    // Only one unbind per binding. A repeat call throws, because target was cleared the first
    // time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}

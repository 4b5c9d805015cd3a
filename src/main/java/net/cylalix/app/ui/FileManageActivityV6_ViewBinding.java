/*
 * Finds three views under a root and stores them in the activity's fields, then nulls them on
 * unbind. The one-argument constructor uses the window's decor view as the root.
 */
package net.cylalix.app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.cylalix.app.eyu.R;
import net.cylalix.app.widget.TitleActionBar;

/**
 * Binds the V6 picker's title bar, confirm button and size line (ButterKnife finds this class by
 * name at run time).
 */
public class FileManageActivityV6_ViewBinding implements Unbinder {
  private FileManageActivityV6 target;

  @UiThread
  public FileManageActivityV6_ViewBinding(FileManageActivityV6 target) {
    // Using the decor view means the activity's content view must already be set when this binding
    // is created.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FileManageActivityV6_ViewBinding(FileManageActivityV6 target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted field name goes into that message.
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.actionbar, "field 'actionBar'", TitleActionBar.class);
    target.confirm = Utils.findRequiredViewAsType(source, R.id.confirm, "field 'confirm'", Button.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
  }

  @Override
  public void unbind() {
    FileManageActivityV6 target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBar = null;
    target.confirm = null;
    target.info = null;
  }
}

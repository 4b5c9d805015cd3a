/*
 * Binds the activity's shadow view from the given root, which defaults to the window's decor view,
 * and clears that reference on unbind. Because target is set to null on the first unbind, a second
 * call throws IllegalStateException.
 */
package net.cylalix.app.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.cylalix.app.eyu.R;

public class ImagesSelectorActivity_ViewBinding implements Unbinder {
  private ImagesSelectorActivity target;

  public ImagesSelectorActivity_ViewBinding(ImagesSelectorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ImagesSelectorActivity_ViewBinding(ImagesSelectorActivity target, View source) {
    this.target = target;

    target.shadow = Utils.findRequiredView(source, R.id.shadow, "field 'shadow'");
  }

  @Override
  public void unbind() {
    ImagesSelectorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shadow = null;
  }
}

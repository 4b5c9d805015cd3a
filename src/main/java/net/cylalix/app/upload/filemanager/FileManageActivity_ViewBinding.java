/*
 * Connects a FileManageActivity to its layout: it looks up each view by id, stores it in the
 * activity's fields, and routes checked and click events to the activity's handlers. unbind
 * reverses this by clearing the fields and detaching the listeners.
 */
package net.cylalix.app.upload.filemanager;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import net.cylalix.app.eyu.R;

/**
 * Keeps the views that carry listeners in its own fields so unbind can still detach them after it
 * has cleared the activity's fields.
 */
public class FileManageActivity_ViewBinding implements Unbinder {
  private FileManageActivity target;

  private View allView;

  private View wxView;

  private View qqView;

  private View cancelView;

  private View showPopupView;

  @UiThread
  public FileManageActivity_ViewBinding(FileManageActivity target) {
    // Uses the window's decor view as the root for all view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FileManageActivity_ViewBinding(final FileManageActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from the layout, naming the field in its
    // message, so a layout change fails at bind time and not later with a null.
    target.actionBar = Utils.findRequiredView(source, R.id.action_bar, "field 'actionBar'");
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.p_name, "field 'titleView'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.p_arrow, "field 'arrow'", ImageView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.all, "field 'all' and method 'onCheckedChange'");
    target.all = Utils.castView(view, R.id.all, "field 'all'", RadioButton.class);
    allView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChange(buttonView, isChecked);
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
      }
    });
    view = Utils.findRequiredView(source, R.id.wx, "field 'wx' and method 'onCheckedChange'");
    target.wx = Utils.castView(view, R.id.wx, "field 'wx'", RadioButton.class);
    wxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChange(buttonView, isChecked);
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
      }
    });
    view = Utils.findRequiredView(source, R.id.qq, "field 'qq' and method 'onCheckedChange'");
    target.qq = Utils.castView(view, R.id.qq, "field 'qq'", RadioButton.class);
    qqView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChange(buttonView, isChecked);
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
      }
    });
    target.confirm = Utils.findRequiredViewAsType(source, R.id.confirm, "field 'confirm'", Button.class);
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onViewClicked'");
    cancelView = view;
    // The debouncing listener drops a repeat click that arrives before the next main-loop frame,
    // so a double tap cannot run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.show_popup, "method 'onViewClicked'");
    showPopupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    FileManageActivity target = this.target;
    // A second unbind fails loudly here instead of running on cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBar = null;
    target.info = null;
    target.viewPager = null;
    target.titleView = null;
    target.arrow = null;
    target.tabLayout = null;
    target.all = null;
    target.wx = null;
    target.qq = null;
    target.confirm = null;

    ((CompoundButton) allView).setOnCheckedChangeListener(null);
    allView = null;
    ((CompoundButton) wxView).setOnCheckedChangeListener(null);
    wxView = null;
    ((CompoundButton) qqView).setOnCheckedChangeListener(null);
    qqView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    showPopupView.setOnClickListener(null);
    showPopupView = null;
  }
}

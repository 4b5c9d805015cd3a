/*
 * Binds the audio fragment's views: each required id is looked up in the inflated root, cast, and
 * stored in the target's fields, and the play button and seek bar are wired to the fragment's
 * handlers. unbind undoes all of this once, and a second call throws.
 */
package net.cylalix.app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.cylalix.app.eyu.R;
import net.cylalix.app.nicevideoplayer.NiceVideoPlayer;

public class ResourcesDetailAudioFragment_ViewBinding implements Unbinder {
  private ResourcesDetailAudioFragment target;

  private View playBtnView;

  private View progressSbView;

  public ResourcesDetailAudioFragment_ViewBinding(final ResourcesDetailAudioFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description string names the field and
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.play_btn, "field 'playBtn' and method 'onViewClicked'");
    target.playBtn = Utils.castView(view, R.id.play_btn, "field 'playBtn'", ImageView.class);
    playBtnView = view;
    // The debouncing listener drops rapid repeat taps, so onViewClicked cannot toggle twice from
    // one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.currentTimeTv = Utils.findRequiredViewAsType(source, R.id.current, "field 'currentTimeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.progress, "field 'progressSb' and method 'onViewTouch'");
    target.progressSb = Utils.castView(view, R.id.progress, "field 'progressSb'", SeekBar.class);
    progressSbView = view;
    // The touch result is whatever onViewTouch returns, which is false, so the SeekBar still
    // handles the gesture.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onViewTouch(v, event);
      }
    });
    target.totalTimeTv = Utils.findRequiredViewAsType(source, R.id.total, "field 'totalTimeTv'", TextView.class);
    target.bottomControlLL = Utils.findRequiredViewAsType(source, R.id.bottom_control, "field 'bottomControlLL'", LinearLayout.class);
    target.llComment = Utils.findRequiredViewAsType(source, R.id.ll_comment, "field 'llComment'", FrameLayout.class);
    target.llMusic = Utils.findRequiredViewAsType(source, R.id.ll_music, "field 'llMusic'", FrameLayout.class);
    target.niceVideoPlayer = Utils.findRequiredViewAsType(source, R.id.niceVideoPlayer, "field 'niceVideoPlayer'", NiceVideoPlayer.class);
  }

  @Override
  public void unbind() {
    ResourcesDetailAudioFragment target = this.target;
    // Clearing target first makes any second unbind fail fast with IllegalStateException instead
    // of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playBtn = null;
    target.currentTimeTv = null;
    target.progressSb = null;
    target.totalTimeTv = null;
    target.bottomControlLL = null;
    target.llComment = null;
    target.llMusic = null;
    target.niceVideoPlayer = null;

    // The two view references are held only so their listeners can be detached here.
    playBtnView.setOnClickListener(null);
    playBtnView = null;
    progressSbView.setOnTouchListener(null);
    progressSbView = null;
  }
}

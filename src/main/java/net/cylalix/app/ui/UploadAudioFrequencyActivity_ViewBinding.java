/*
 * Binds UploadAudioFrequencyActivity's shadow view by id, using the window's decor view when no
 * source view is given. unbind clears the field.
 */
package net.cylalix.app.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.cylalix.app.eyu.R;

public class UploadAudioFrequencyActivity_ViewBinding implements Unbinder
{
	private UploadAudioFrequencyActivity target;

	public UploadAudioFrequencyActivity_ViewBinding(UploadAudioFrequencyActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public UploadAudioFrequencyActivity_ViewBinding(UploadAudioFrequencyActivity target, View source) {
		this.target = target;

		target.shadow = Utils.findRequiredView(source, R.id.shadow, "field 'shadow'");

	}

	@Override
	public void unbind() {
		UploadAudioFrequencyActivity target = this.target;
		// A second unbind throws instead of running twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.shadow = null;

	}
}

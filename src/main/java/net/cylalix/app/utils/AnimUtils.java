/*
 * Spins an arrow image from 180 to 360 degrees about its center over 350 ms; the pivot comes from
 * the view's current size, so before layout it falls at the top-left corner.
 */
package net.cylalix.app.utils;

import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class AnimUtils {

	public static void rotateArrow(ImageView arrow,boolean isExpanded) {
		float pivotX = arrow.getWidth() / 2f;
		float pivotY = arrow.getHeight() / 2f;
		float fromDegrees = 180f;
		float toDegrees = 360f;
		RotateAnimation animation = new RotateAnimation(fromDegrees,toDegrees, pivotX, pivotY);
		animation.setDuration(350);
		arrow.startAnimation(animation);
		
	}

}

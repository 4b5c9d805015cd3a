/*
 * Implemented by the host to react to taps on a preview page.
 */
package net.cylalix.app.imageselect;

import android.view.View;

/**
 * 预览页里图片的点击回调
 */
public interface OnPagerClickListener {
    void onItemClick(View view);
}

/*
 * Wraps adapter child clicks so that subclasses receive them through onNoDoubleChildClick,
 * throttling only the configured view id.
 */
package net.cylalix.app.imageselect;

import android.os.SystemClock;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 列表子View点击：viewId指定的子View一秒内只响应一次（防止连点打开两个页面），其他子View照常响应
 */
public abstract class NoDoubleChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private final int viewId;
    /**
     * Starting at minus one second lets the first click pass even when the clock reads under 1000
     * ms.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public NoDoubleChildClickListener(int viewId) {
        this.viewId = viewId;
    }

    public abstract void onNoDoubleChildClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == viewId) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
                return;
            }
            // Only accepted clicks move the window: with clicks at 5000 and 5600 ms the second is
            // dropped, and one at 6100 ms passes.
            lastClickTime = now;
        }
        onNoDoubleChildClick(adapter, view, position);
    }
}

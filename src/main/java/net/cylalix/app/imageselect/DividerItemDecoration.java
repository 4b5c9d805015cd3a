/*
 * Reserves and paints a divider after the list items. The constructor converts the 1dp thickness
 * and the inset from dp to pixels once. getItemOffsets leaves room below each item in vertical
 * lists, and to its right otherwise, skipping the last item. onDraw fills that strip with the
 * divider color, shifted by the inset at its start.
 */
package net.cylalix.app.imageselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.cylalix.app.eyu.R;

/**
 * 列表分割线：行与行之间1dp的线（orientation为1时横线，其他为竖线），inset为线头部留空的dp数
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int orientation;
    private final int size;
    private final int inset;

    public DividerItemDecoration(Context context, int orientation, int inset) {
        this.orientation = orientation;
        float density = context.getResources().getDisplayMetrics().density;
        // The rounded density gives the line width, and Math.max keeps it at least 1px: density
        // 0.75 rounds to 1 and 2.625 rounds to 3.
        this.size = Math.max(1, (int) (density + 0.5f));
        // An inset of 16 at density 3 becomes 48px.
        this.inset = (int) (inset * density + 0.5f);
        paint.setColor(ContextCompat.getColor(context, R.color.divider));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            return;
        }
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == RecyclerView.VERTICAL) {
                c.drawRect(child.getLeft() + inset, child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop() + inset, child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}

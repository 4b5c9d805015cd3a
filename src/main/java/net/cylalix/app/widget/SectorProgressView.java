/*
 * Pie-style progress: a white outlined circle holds a filled wedge that grows clockwise from the
 * top as progress goes from 0 to 100. setProgress clamps the value and invalidates at once, so it
 * must be called on the UI thread.
 */
package net.cylalix.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扇形进度：圆圈里按进度(0-100)画出扇形
 */
public class SectorProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public SectorProgressView(Context context) {
        this(context, null);
    }

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = getWidth() / 20f;
        float inset = stroke / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawOval(oval, paint);
        // The same oval shrinks by two strokes per side to leave a gap. Width 100 gives stroke 5,
        // a ring oval from 2.5 to 97.5 and a wedge oval from 12.5 to 87.5.
        oval.inset(stroke * 2, stroke * 2);
        paint.setStyle(Paint.Style.FILL);
        // useCenter set to true joins both arc ends to the centre, so progress 50 sweeps 180
        // degrees and draws a half disc.
        canvas.drawArc(oval, -90, progress * 360 / 100f, true, paint);
    }
}

/*
 * Ring progress view. setProgress clamps the value to 0..100 and posts a redraw. onDraw paints a
 * grey ring, an arc from the top sized by progress, and the whole-number percent in the centre.
 * Both methods lock on the view, so the value cannot change mid-draw.
 */
package net.cylalix.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.cylalix.app.eyu.R;

/**
 * 圆环进度条：灰色底环上按进度（0~100）画出彩色圆弧，中间显示百分比。可在任意线程设置进度
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float stroke = getWidth() / 12f;
        // Insetting by half the stroke keeps the thick line inside the view. Stroke and text size
        // follow the width only, so a non-square view gets an oval ring.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.divider));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.app_color));
        // The arc starts at 12 o'clock and runs clockwise, so progress 25 sweeps 90 degrees to 3
        // o'clock.
        canvas.drawArc(oval, -90, progress * 360 / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getWidth() / 5f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.text_main));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so subtracting the average of ascent and descent lowers the baseline
        // and centres the glyphs. With ascent -30 and descent 8 the baseline sits 11 px below
        // centre. The cast shows 99.9 as 99%.
        canvas.drawText((int) progress + "%", getWidth() / 2f, getHeight() / 2f - (metrics.ascent + metrics.descent) / 2, paint);
    }
}

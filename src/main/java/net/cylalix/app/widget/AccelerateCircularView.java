/*
 * Animates one ball around a circle. startCirMotion drives mAngle from 0 to 360 degrees on a
 * repeating animator, and each update triggers a redraw in which onDraw turns the angle into a
 * position. stopAnimation cancels and drops the animator, and detaching from the window calls it.
 */
package net.cylalix.app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import net.cylalix.app.eyu.R;

/**
 * 录音中的动画：小球沿圆周先加速后减速地转圈
 */
public class AccelerateCircularView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    /** 小球所在角度（度） */
    private float mAngle;

    public AccelerateCircularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.app_color));
    }

    public void startCirMotion() {
        // Any running animator is cancelled first, so two animators never write mAngle at once.
        stopAnimation();
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(1500);
        // Each 1.5 s lap speeds up and then slows, and the curve starts over on every repeat.
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(animation -> {
            mAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float ball = Math.min(getWidth(), getHeight()) / 10f;
        // The orbit leaves room for the ball. In a 200x200 view the ball radius is 20 and the
        // orbit radius 80, so at mAngle 0 the ball is centred at (100, 20) and touches the top
        // edge.
        float radius = Math.min(getWidth(), getHeight()) / 2f - ball;
        // Subtracting 90 degrees puts angle 0 at the top, and because screen y grows downward,
        // rising angles move the ball clockwise.
        double rad = Math.toRadians(mAngle - 90);
        canvas.drawCircle(getWidth() / 2f + (float) (radius * Math.cos(rad)),
                getHeight() / 2f + (float) (radius * Math.sin(rad)), ball, mPaint);
    }
}

/*
 * Countdown TextView: initTime sets the starting seconds, and onResume or reStart schedules a tick
 * on the view every 1000 ms. Each tick lowers the remaining time and redraws it until it reaches
 * zero, when the listener fires once.
 */
package net.cylalix.app.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 倒计时：从initTime设定的秒数每秒减一显示"mm:ss"，到0时停止并通知OnTimeCompleteListener
 */
public class Anticlockwise extends TextView {

    public interface OnTimeCompleteListener {
        void onTimeComplete();
    }

    private OnTimeCompleteListener mListener;
    /** 总时长（秒） */
    private long mTotal;
    /** 剩余时长（秒） */
    private long mRemaining;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The decrement comes before the check, so a countdown started at 0 or 1 ends on the
            // first tick.
            mRemaining--;
            if (mRemaining <= 0) {
                mRemaining = 0;
                showTime();
                if (mListener != null) {
                    mListener.onTimeComplete();
                }
            } else {
                showTime();
                // The tick reschedules only while time remains; at zero nothing more is posted.
                postDelayed(this, 1000);
            }
        }
    };

    public Anticlockwise(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
        mListener = listener;
    }

    public void initTime(long seconds) {
        mTotal = seconds;
        mRemaining = seconds;
        showTime();
    }

    /** 从头开始倒计时 */
    public void reStart() {
        mRemaining = mTotal;
        showTime();
        onResume();
    }

    public void onPause() {
        removeCallbacks(mTick);
    }

    /** 从剩余时长继续倒计时 */
    public void onResume() {
        // Removing the pending tick first prevents two queued ticks, which would count down twice
        // per second.
        removeCallbacks(mTick);
        postDelayed(mTick, 1000);
    }

    public void stop() {
        removeCallbacks(mTick);
    }

    private void showTime() {
        // Minutes, then seconds: for example, 125 seconds remaining shows "02:05".
        setText(String.format(Locale.getDefault(), "%02d:%02d", mRemaining / 60, mRemaining % 60));
    }
}

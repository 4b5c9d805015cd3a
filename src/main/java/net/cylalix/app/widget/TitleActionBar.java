/*
 * Title bar built entirely in code: a 48dp back button on the left, vertically centred, and a
 * single-line title centred on the whole bar. Taps on the button go to the listener set through
 * onBackBtnClick, and setTitle replaces the text.
 */
package net.cylalix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.cylalix.app.eyu.R;

/**
 * 标题栏：左侧返回按钮，中间标题
 */
public class TitleActionBar extends RelativeLayout {

    public interface OnBtnClickListener {
        void doNext(View v);
    }

    private final TextView titleView;
    private OnBtnClickListener backListener;

    public TitleActionBar(Context context) {
        this(context, null);
    }

    public TitleActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This pixel size sets both the back button's width and height and the bar's minimum
        // height.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());

        ImageButton backBtn = new ImageButton(context);
        backBtn.setImageResource(R.drawable.ic_back);
        // A null background drops the default button frame, so only the icon shows.
        backBtn.setBackground(null);
        backBtn.setContentDescription("返回");
        backBtn.setOnClickListener(v -> {
            // Until a listener is set, tapping back does nothing.
            if (backListener != null) {
                backListener.doNext(v);
            }
        });
        LayoutParams backParams = new LayoutParams(size, size);
        backParams.addRule(CENTER_VERTICAL);
        addView(backBtn, backParams);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(getResources().getColor(R.color.text_main));
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred in the parent, not in the space to the right of the button, so it
        // stays at the bar's middle whatever the button's width.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        setMinimumHeight(size);
    }

    /**
     * 点击返回按钮时回调
     */
    public void onBackBtnClick(OnBtnClickListener listener) {
        backListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}

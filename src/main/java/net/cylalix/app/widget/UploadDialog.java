/*
 * Dialog for upload progress made of one inflated layout: a round progress bar, an optional
 * current-of-total counter and a tip line. Both constructors run the same setup. Touching outside
 * does not close it, and callers drive it through the setters.
 */
package net.cylalix.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.util.ScreenUtils;

import net.cylalix.app.eyu.R;

public class UploadDialog extends Dialog {

    private RoundProgressBar mRoundProgressBar;
    private LinearLayout layoutProgresstext;
    private TextView progressText_current;
    private TextView progressText_total;
    private TextView dialog_tips;

    /**
     * Assigned before initUI in both constructors, since initUI inflates the layout with it.
     */
    private final Context context;

    public UploadDialog(Context context) {
        super(context);
        this.context=context;
        initUI();
    }

    public UploadDialog(Context context,int theme) {
        super(context, theme);
        this.context=context;
        initUI();
    }

    private void initUI(){
        setCanceledOnTouchOutside(false);
        View view=LayoutInflater.from(context).inflate(R.layout.upload_roundprogressbar,null);
        mRoundProgressBar=view.findViewById(R.id.roundProgressBar);
        mRoundProgressBar.setProgress(0);
        layoutProgresstext=view.findViewById(R.id.layout_progresstext);
        progressText_current=view.findViewById(R.id.progressText_current);
        progressText_total=view.findViewById(R.id.progressText_total);
        dialog_tips=view.findViewById(R.id.dialog_tips);
        setContentView(view);
        WindowManager.LayoutParams params =
                getWindow().getAttributes();
        // 223 by 211 dp converted to pixels, about 446 by 422 px at density 2; applied after
        // setContentView.
        params.width = ScreenUtils.dip2px(getContext(),223);
        params.height = ScreenUtils.dip2px(getContext(),211);
        getWindow().setAttributes(params);
    }

    public void setProgress(float progress){
        // No range check here; the value goes straight to the bar.
        mRoundProgressBar.setProgress(progress);
    }

    public void setTotal(int total){
        // The counter row shows only for multi-item uploads: a total of 3 shows it, while 1 or 0
        // hides it; the total text is set in every case.
        if(total>1){
            layoutProgresstext.setVisibility(View.VISIBLE);
        }else {
            layoutProgresstext.setVisibility(View.GONE);
        }
        // Concatenating with "" turns the int into text such as "3"; setText(int) would instead
        // look up a string resource.
        progressText_total.setText(""+total);
    }

    public void setCurrent(int current){
        progressText_current.setText(""+current);
    }

    public void setTips(String tips){
        dialog_tips.setText(tips);
    }

}

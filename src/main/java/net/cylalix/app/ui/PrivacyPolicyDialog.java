/*
 * Shows a non-cancelable privacy consent dialog whose hint text carries two tappable titles, one
 * opening ServiceAgreementActivity and one opening PrivacyActivity, plus a body rendered from
 * HTML. The width is set to 80% of the screen each time the dialog is shown. The confirm and
 * cancel buttons dismiss the dialog before reporting the choice through the Listener.
 */
package net.cylalix.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.bertsir.zbar.R;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import net.cylalix.app.nicevideoplayer.NiceUtil;

public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener{
    /**
     * Receives the user's choice. It may be null, in which case the buttons only dismiss the
     * dialog.
     */
    Listener listener;
    public interface Listener{
        void confirm();
        void cancel();
    }
    public PrivacyPolicyDialog(Context c,Listener listener) {
        super(c,R.style.dialogStyle);
        this.listener = listener;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_policy);
        String hint = getContext().getString(R.string.privacy_dialog_hint);
        SpannableStringBuilder builder = new SpannableStringBuilder().append(hint);
        // Both titles must occur in the hint string; otherwise indexOf returns -1 and setSpan
        // rejects the negative start. Example: a title found at index 10 spans 10 to 18, since
        // 《用户服务协议》 is 8 characters long, while 《隐私政策》 is 6.
        int agreementStart = hint.indexOf("《用户服务协议》");
        int agreementEnd = agreementStart+"《用户服务协议》".length();
        int privacyStart = hint.indexOf("《隐私政策》");
        int privacyEnd = privacyStart+"《隐私政策》".length();
        builder.setSpan(new ClickableSpan() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(getContext(),ServiceAgreementActivity.class);
                getContext().startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }, agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // These spans cover the same ranges as the clickable spans. They paint the text in the app
        // colour and turn off the underline that clickable spans draw by default.
        UnderlineSpan agreementSpan = new UnderlineSpan() {
            @Override public void updateDrawState(TextPaint paint) {
                paint.setColor(getContext().getColor(R.color.app_color));
                paint.setUnderlineText(false);
            }
        };
        UnderlineSpan privacySpan = new UnderlineSpan() {
            @Override public void updateDrawState(TextPaint paint) {
                paint.setColor(getContext().getColor(R.color.app_color));
                paint.setUnderlineText(false);
            }
        };
        builder.setSpan(new ClickableSpan() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(getContext(),PrivacyActivity.class);
                getContext().startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(agreementSpan, agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacySpan, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView hintTV = findViewById(R.id.hint);
        hintTV.setText(builder);
        // Without a link movement method, the clickable spans would receive no taps.
        hintTV.setMovementMethod(LinkMovementMethod.getInstance());
        TextView dialogContent = findViewById(R.id.dialog_content);
        dialogContent.setText(fromHtml(getContext().getString(R.string.privacy_dialog_content)));
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);

    }

    public static Spanned fromHtml(String html){
        Spanned result;
        // API 24 and above use the legacy-mode flag, and older levels use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }
    @Override public void show() {
        // The width is applied after super.show(), which runs onCreate on the first show. For
        // example, a 1080 px wide screen gives 864 px.
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int)(NiceUtil.getScreenWidth(getContext())*0.8f);
        getWindow().setAttributes(params);
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm) {
            // The dialog is dismissed before the listener is called, and click tracking runs for
            // every click.
            dismiss();
            if (listener != null) {
                listener.confirm();
            }
        } else if (id == R.id.cancel) {
            dismiss();
            if (listener != null) {
                listener.cancel();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

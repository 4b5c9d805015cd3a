/*
 * Test screen: tapping the text view opens MyBrowserActivity with the URL typed in the et field
 * and closes this screen. A private pay() helper passes an order string to dcPaySdk and reports
 * the result string.
 */
package net.cylalix.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.whty.edu.tyecny.api.IPayCallback;
import com.whty.edu.tyecny.api.ITyEcnyPay;

import net.cylalix.app.eyu.main.R;
import net.cylalix.app.utils.ToastUtil;
import net.cylalix.app.utils.log.Log;
import net.cylalix.app.webview.MyBrowserActivity;

public class TestActivity extends AppCompatActivity {
    private ITyEcnyPay dcPaySdk;
    private final String order_str = "";// 这里需要填入从服务端获取的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Starts the browser and then finishes, so back navigation does not return here. The click
        // is reported to Sensors Data analytics afterwards.
        findViewById(butterknife.R.id.text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ((EditText) findViewById(R.id.et)).getText().toString();
                Intent intent = new Intent(TestActivity.this, MyBrowserActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void pay(){
        // An empty order string stops here with a toast, before dcPaySdk is used.
        if (TextUtils.isEmpty(order_str)) {
            ToastUtil.showToast("请先获取orderStr");
            return;
        }

        dcPaySdk.pay(order_str, new IPayCallback() {
            @Override
            public void onResult(String ret) {
                // The raw result string from the payment SDK is shown to the user and also logged
                // at error level.
                ToastUtil.showToast(ret);
                android.util.Log.e(Log.TAG, "pay ret:" + ret);
            }
        });
    }
}

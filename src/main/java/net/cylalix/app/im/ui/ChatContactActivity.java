/*
 * Shows the contact screen. It has a title bar whose left group closes the activity, a one-page
 * ViewPager2 holding a TUIContactFragment, and a search button. The search button opens the
 * activity that TUICore has registered under the name "SearchMainActivity".
 */
package net.cylalix.app.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cn.bertsir.zbar.R;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuicore.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.tuicontact.ui.pages.TUIContactFragment;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.im.adapter.FragmentAdapter;
import net.cylalix.app.utils.ButtonClickutil;

public class ChatContactActivity extends BaseLightActivity {


    private TitleBarLayout mTitleBar;
    private LinearLayout btnSearach;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_contact);
        initUI();
    }
    private void initUI(){
       btnSearach=findViewById(R.id.btn_searach);
            mTitleBar = findViewById(R.id.contact_title_bar);
            mTitleBar.setTitle("通讯录", ITitleBarLayout.Position.MIDDLE);
            mTitleBar.getLeftGroup().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is still tracked after finish(), because finish only schedules the
                    // activity's end and the handler runs to its last line.
                    finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            List<Fragment> fragmentList=new ArrayList<>();
             fragmentList.add(new TUIContactFragment());
            ViewPager2 vp=findViewById(R.id.view_pager);
            FragmentAdapter adapter=new FragmentAdapter(this);
            // The list holds the only page, so the pager shows just the contact fragment.
            adapter.setFragmentList(fragmentList);
            vp.setOffscreenPageLimit(2);
            vp.setAdapter(adapter);
            vp.setCurrentItem(0,false);
            btnSearach.requestFocus();
            btnSearach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A quick repeated tap is dropped without opening search, but it is still
                    // reported to click tracking.
                    if (ButtonClickutil.isFastDoubleClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    Bundle bundle=new Bundle();
                    // The target is resolved by its registered name through TUICore rather than by
                    // a class reference, and it receives an empty bundle.
                    TUICore.startActivity("SearchMainActivity", bundle);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });


    }

}

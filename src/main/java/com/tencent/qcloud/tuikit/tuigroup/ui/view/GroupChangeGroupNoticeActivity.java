/*
 * Lets a group owner edit the group notice, with a live character counter, and shows the notice
 * read-only to other members. onCreate wires a TextWatcher to the editor, sets up the title bar
 * buttons, and loads the GroupInfo passed under "groupInfo" into both the editor and the text
 * view. It then hands the GroupInfo to a GroupInfoPresenter and chooses the owner or viewer
 * layout. Confirm calls changeGroupNotice, which checks the 100-character limit and asks the
 * presenter to save. The presenter's reply in onGroupInfoModified either re-enables the button or
 * broadcasts the new notice and closes the screen.
 */
package com.tencent.qcloud.tuikit.tuigroup.ui.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuicore.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuigroup.R;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.presenter.GroupInfoPresenter;
import com.tencent.qcloud.tuikit.tuigroup.ui.interfaces.IGroupMemberLayout;

import java.util.HashMap;

import net.cylalix.common.utils.EmptyUtils;

public class GroupChangeGroupNoticeActivity extends BaseLightActivity implements IGroupMemberLayout {

    private TitleBarLayout mTitleBar;

    private EditText mChangeNoticeEditText;
    private TextView mCountTextView;
    private TextView mChangeNoticeTextView;

    private GroupInfoPresenter mPresenter;
    private GroupInfo mGroupInfo;

    /**
     * Confirm button from the title bar. It stays disabled from a save request until the presenter
     * reports type 18, so one tap sends one request.
     */
    private TextView sure;

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_change_group_notice);

        mTitleBar = findViewById(R.id.change_group_notice_title_bar);
        mChangeNoticeEditText = findViewById(R.id.change_notice);
        mChangeNoticeTextView = findViewById(R.id.content);
        mTitleBar.setTitle("群聊公告", ITitleBarLayout.Position.MIDDLE);
        mCountTextView = findViewById(R.id.count);
        // Registered before the notice is filled in below, so that setText call also runs
        // afterTextChanged and the counter starts at the loaded length.
        mChangeNoticeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, 37 characters shows "37/100". At 101 the counter turns red and a
                // toast appears on each further edit while over the limit, but typing is not
                // blocked.
                mCountTextView.setText(s.length() + "/100");
                if (s.length() > 100) {
                    ToastUtil.toastLongMessage("群公告字数超过上限");
                    mCountTextView.setTextColor(Color.RED);
                } else {
                    mCountTextView.setTextColor(Color.parseColor("#9B9B9B"));
                }
            }
        });
        mTitleBar.getLeftGroup().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mTitleBar.getRightGroup().setVisibility(View.VISIBLE);
        mTitleBar.getRightIcon().setVisibility(View.GONE);
        sure = mTitleBar.getRightTitle();
        sure.setBackground(getResources().getDrawable(R.drawable.agree_btn_bg));
        sure.setTextColor(Color.WHITE);
        sure.setText("确定");
        sure.setVisibility(View.VISIBLE);

        mTitleBar.getLeftGroup().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeGroupNotice();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The intent must carry this extra, because the notice is read from it just below without
        // a check.
        mGroupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        mChangeNoticeEditText.setText(mGroupInfo.getNotice());
        mChangeNoticeTextView.setText(mGroupInfo.getNotice());
        mPresenter = new GroupInfoPresenter(this);
        mPresenter.setGroupInfo(mGroupInfo);
        // Owners get the editor, the counter and the confirm button. Everyone else sees only the
        // plain text view.
        if (mGroupInfo.isOwner()) {
            mChangeNoticeTextView.setVisibility(View.GONE);
            mTitleBar.getRightTitle().setVisibility(View.VISIBLE);
        } else {
            mChangeNoticeTextView.setVisibility(View.VISIBLE);
            mTitleBar.getRightTitle().setVisibility(View.GONE);
            mChangeNoticeEditText.setVisibility(View.GONE);
            mCountTextView.setVisibility(View.GONE);
        }
    }

    private void changeGroupNotice() {
        String groupNotice = EmptyUtils.getNotNullStr(mChangeNoticeEditText.getText());
        // Applies the same 100-character limit as the counter. An over-long notice stops here,
        // before the button is disabled, so the user can trim it and confirm again.
        if (EmptyUtils.getNotNullStr(groupNotice).length() > 100) {
            ToastUtil.toastLongMessage("群公告字数超过上限");
            return;
        }

        sure.setEnabled(false);
        mPresenter.modifyGroupNotice(groupNotice);
    }

    @Override
    public TitleBarLayout getTitleBar() {
        return null;
    }

    @Override
    public void setParentLayout(Object parent) {

    }

    @Override
    public void onGroupInfoChanged(GroupInfo dataSource) {

    }

    @Override
    public void onGroupInfoModified(Object value, int type) {

        // Type 18 keeps the screen open and re-enables confirm. Any other type counts as a
        // completed save.
        if(type==18){
            sure.setEnabled(true);
            return;
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("groupNotice",value);
        // Listeners registered for this key and sub-key receive the map, with the new notice
        // stored under "groupNotice".
        TUICore.notifyEvent("eventGroup",
                "eventSubKeyGroupInfoChanged",param);

        ToastUtil.toastLongMessage("修改成功");
        finish();
    }

}

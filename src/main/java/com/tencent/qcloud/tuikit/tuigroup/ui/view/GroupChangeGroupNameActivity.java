/*
 * Lets a group owner rename a group and shows the name read-only to everyone else. onCreate reads
 * the GroupInfo passed in the intent under "groupInfo", hands it to a GroupInfoPresenter and picks
 * the owner or viewer layout. The confirm button in the title bar calls changeGroupName, which
 * checks the length and asks the presenter to apply the change. The presenter reports back through
 * onGroupInfoModified, which either re-enables the button or broadcasts the new name and closes
 * the screen.
 */
package com.tencent.qcloud.tuikit.tuigroup.ui.view;

import android.graphics.Color;
import android.os.Bundle;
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

public class GroupChangeGroupNameActivity extends BaseLightActivity implements IGroupMemberLayout {

    private TitleBarLayout mTitleBar;

    private EditText mChangeNameEditText;
    private TextView mChangeNameTextView;

    private GroupInfoPresenter mPresenter;
    private GroupInfo mGroupInfo;

    /**
     * Confirm button taken from the title bar's right title. It is disabled while a rename is
     * pending, so repeated taps send no extra requests.
     */
    private TextView sure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_change_group_name);

        mTitleBar = findViewById(R.id.group_change_group_name_title_bar);
        mChangeNameEditText = findViewById(R.id.change_name);
        mChangeNameTextView = findViewById(R.id.content);
        mTitleBar.setTitle("群聊名称", ITitleBarLayout.Position.MIDDLE);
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
                changeGroupName();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The intent must carry this extra, because the group name is read from it just below
        // without a check.
        mGroupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        mPresenter = new GroupInfoPresenter(this);
        mPresenter.setGroupInfo(mGroupInfo);

        mChangeNameTextView.setText(mGroupInfo.getGroupName());
        mChangeNameEditText.setText(mGroupInfo.getGroupName());
        // Owners get the editor and the confirm button. Everyone else sees only the plain text
        // view, with the editor, the confirm button and the count view hidden.
        if (mGroupInfo.isOwner()) {
            mChangeNameTextView.setVisibility(View.GONE);
            mTitleBar.getRightTitle().setVisibility(View.VISIBLE);
        } else {
            mChangeNameTextView.setVisibility(View.VISIBLE);
            mTitleBar.getRightTitle().setVisibility(View.GONE);
            mChangeNameEditText.setVisibility(View.GONE);
            findViewById(R.id.count).setVisibility(View.GONE);
        }
    }

    private void changeGroupName() {
        // The limit is 10 characters. An 11-character name shows a toast and returns before the
        // button is disabled, so the user can shorten it and tap again.
        String groupName = EmptyUtils.getNotNullStr(mChangeNameEditText.getText());
        if (EmptyUtils.getNotNullStr(groupName).length() > 10) {
            ToastUtil.toastLongMessage("群名称字数超过上限");
            return;
        }

        sure.setEnabled(false);
        mPresenter.modifyGroupName(groupName);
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
        // Type 18 leaves the screen open and makes the button tappable again. Any other type is
        // treated as a completed rename.
        if(type==18){
            sure.setEnabled(true);
            return;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("groupName",value);
        // Listeners registered for this key and sub-key receive the map, with the new name stored
        // under "groupName".
        TUICore.notifyEvent("eventGroup",
                "eventSubKeyGroupInfoChanged",param);

        ToastUtil.toastLongMessage("修改成功");
        finish();
    }

}

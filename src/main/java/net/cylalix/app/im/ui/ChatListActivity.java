/*
 * Shows the conversation list and wires its title bar. A one-page ViewPager2 holds a
 * TUIConversationFragment. The left group closes the activity, the right icon opens
 * ChatContactActivity, and the second right group toggles a popup menu. That menu, with
 * create-group and add-friend actions, is built only when AppUtil.isGuanli() is true; otherwise
 * the toggle does nothing but track the click. A NewFriendPresenter is created during onCreate and
 * reloaded on each onResume. It reports pending friend applications to onDataSourceChanged, which
 * swaps the contact icon between a red and a plain drawable.
 */
package net.cylalix.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cn.bertsir.zbar.R;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.liteav.basic.UserModel;
import com.tencent.liteav.basic.UserModelManager;
import com.tencent.liteav.tuiroom.ui.TUIRoomActivity;
import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuicore.component.action.PopActionClickListener;
import com.tencent.qcloud.tuicore.component.action.PopMenuAction;
import com.tencent.qcloud.tuicore.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.component.menu.Menu;
import com.tencent.qcloud.tuikit.tuicontact.bean.FriendApplicationBean;
import com.tencent.qcloud.tuikit.tuicontact.presenter.NewFriendPresenter;
import com.tencent.qcloud.tuikit.tuicontact.ui.interfaces.INewFriendActivity;
import com.tencent.qcloud.tuikit.tuicontact.ui.pages.AddMoreListActivity;
import com.tencent.qcloud.tuikit.tuiconversation.ui.page.TUIConversationFragment;
import com.tencent.qcloud.tuikit.tuiconversation.util.TUIUtils;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.im.adapter.FragmentAdapter;
import net.cylalix.common.utils.AppUtil;
import net.cylalix.common.utils.EmptyUtils;

public class ChatListActivity extends BaseLightActivity implements INewFriendActivity {
    private static final String TAG = ChatListActivity.class.getName();
    private TitleBarLayout mTitleBar;
    /**
     * Stays null unless setConversationTitleBar ran, which is why the toggle handler checks it.
     */
    private Menu menu;
    private NewFriendPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        initUI();
    }

    private void initUI(){
        mTitleBar = findViewById(R.id.conversation_title_bar);
        // The menu listener is attached before the menu exists; it reads the menu field at click
        // time, so the menu created later by setConversationTitleBar is still picked up.
        initMenuAction();
        List<Fragment> fragmentList=new ArrayList<>();
        fragmentList.add(new TUIConversationFragment());
        ViewPager2 vp=findViewById(R.id.view_pager);
        FragmentAdapter adapter=new FragmentAdapter(this);
        adapter.setFragmentList(fragmentList);
        vp.setOffscreenPageLimit(2);
        vp.setAdapter(adapter);
        vp.setCurrentItem(0,false);
        mTitleBar.setTitle("消息", ITitleBarLayout.Position.MIDDLE);
        if(AppUtil.isGuanli()){
            setConversationTitleBar();
        }
        initNewFriendPresenter();
    }




    private void initMenuAction() {
        // The toggle group is made visible for every user, even though it only acts when the menu
        // was built.
        mTitleBar.getRightGroup2().setVisibility(View.VISIBLE);
        mTitleBar.setOnRight2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menu == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (menu.isShowing()) {
                    menu.hide();
                } else {
                    menu.show();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mTitleBar.getRightIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChatListActivity.this, ChatContactActivity.class));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mTitleBar.getLeftGroup().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    private void gotoTUIRoomActivity() {
        startActivity(new Intent(this, TUIRoomActivity.class));
    }

    /**
     * Looks up the SDK login user's profile and copies the nickname, face URL and id into the
     * shared UserModel. TUIRoomActivity is opened only after a non-empty result; an error is just
     * logged.
     */
    private void getUserInfo() {
        final UserModelManager userModelManager = UserModelManager.getInstance();
        final UserModel userModel = userModelManager.getUserModel();

        List<String> userIdList = new ArrayList<>();
        final String id = V2TIMManager.getInstance().getLoginUser();
        userIdList.add(id);
        Log.d(TAG, "setUserInfo: userIdList = " + userIdList);
        V2TIMManager.getInstance().getUsersInfo(userIdList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "get group info list fail, code:" + code + " msg: " + msg);
            }

            @Override
            public void onSuccess(List<V2TIMUserFullInfo> resultList) {
                if (resultList == null || resultList.isEmpty()) {
                    return;
                }
                V2TIMUserFullInfo info = resultList.get(0);
                String userName = info.getNickName();
                String userAvatar = info.getFaceUrl();
                Log.d(TAG, "onSuccess: userName = " + userName + " , userAvatar = " + userAvatar);

                // The UserModel taken from the manager is changed in place and then set back on
                // the manager.
                userModel.userAvatar = userAvatar;
                userModel.userName = userName;
                userModel.userId = id;

                userModelManager.setUserModel(userModel);
                gotoTUIRoomActivity();
            }
        });
    }

    private void setConversationTitleBar() {
        mTitleBar.getRightGroup().setVisibility(View.VISIBLE);
        // This starting icon is replaced by onDataSourceChanged once the presenter reports friend
        // applications.
        mTitleBar.setRightIcon(R.drawable.ic_txl);
        mTitleBar.setRightIcon2(R.drawable.ic_more_option);
        setConversationMenu();
    }

    private void setConversationMenu() {
        menu = new Menu(this, mTitleBar.getRightIcon2());
        // The listener tells the actions apart by comparing names with these strings. It works
        // because the actions below take their names from the same string resources.
        final String createGroupChatStr = getResources().getString(R.string.create_group_chat);
        final String addFriendStr = getResources().getString(R.string.add_friend);
        PopActionClickListener listener = new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                PopMenuAction action = (PopMenuAction) data;
                if (TextUtils.equals(action.getActionName(), createGroupChatStr)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 0);
                    TUIUtils.startActivity("StartGroupChatActivity", bundle);
                }
                if (TextUtils.equals(action.getActionName(), addFriendStr)) {
                    Intent intent = new Intent(ChatListActivity.this, AddMoreListActivity.class);
                    startActivity(intent);
                }
                // The menu is hidden after any action, including one whose name matches neither
                // string.
                menu.hide();
            }
        };

        List<PopMenuAction> mClassicsPopActions = new ArrayList<>();
        PopMenuAction action = new PopMenuAction();
        action.setActionName(getResources().getString(R.string.create_group_chat));
        action.setIconResId(R.drawable.ic_create_group);
        action.setActionClickListener(listener);
        mClassicsPopActions.add(action);

        // The variable is reused for a new object, so the list holds two separate actions that
        // share one listener.
        action = new PopMenuAction();
        action.setActionName(getResources().getString(R.string.add_friend));
        action.setIconResId(R.drawable.ic_add_friend);
        action.setActionClickListener(listener);
        mClassicsPopActions.add(action);

        menu.setMenuAction(mClassicsPopActions);
    }

    @Override
    public void onDataSourceChanged(List<FriendApplicationBean> dataSource) {
        // A non-empty list of friend applications shows the red icon; otherwise the plain icon is
        // restored.
        if (EmptyUtils.isNotEmpty(dataSource)) {
            mTitleBar.setRightIcon(R.drawable.ic_txl_red); //未读消息
        } else {
            mTitleBar.setRightIcon(R.drawable.ic_txl);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets the icon reflect applications handled on other screens,
        // such as the contact screen.
        initPendency();
    }

    private void initNewFriendPresenter() {
        presenter = new NewFriendPresenter();
        presenter.setFriendActivity(this);
        // Marks all friend applications as read once, when the screen is created. Both callbacks
        // are empty, so a failure is ignored.
        presenter.setFriendApplicationListAllRead(new IUIKitCallback<Void>() {
            @Override
            public void onSuccess(Void data) {

            }

            @Override
            public void onError(String module, int errCode, String errMsg) {

            }
        });
    }

    private void initPendency() {
        if (presenter != null) {
            presenter.loadFriendApplicationList();
        }
    }
}

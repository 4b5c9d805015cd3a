/*
 * Binds a room message in the chat list and opens the room screen on tap. layoutVariableViews
 * shows the room title and captures the room id. A tap calls getUserInfo, which fetches the
 * logged-in user's profile and writes the nickname, avatar, room id and title into the shared
 * UserModel. Only then does it report success, and the click handler starts JoinRoomActivity. The
 * intent carries no extras; the room data is passed only by storing it in the UserModelManager's
 * model before the start.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.liteav.basic.UserModel;
import com.tencent.liteav.basic.UserModelManager;
import com.tencent.liteav.tuiroom.ui.JoinRoomActivity;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.RoomMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.utils.EmptyUtils;
import net.cylalix.common.bean.Room;

/**
 * 功能说明：业务自定义消息对象：视通道消息
 */
public class RoomMessageHolder extends MessageContentHolder {

    public static final String TAG = "RoomMessageHolder";
    private final TextView title;

    public RoomMessageHolder(View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.title);
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, final int position) {
        // Empty defaults mean a non-room message shows no title, and a tap passes an empty room
        // id.
        String titleStr = "";
        String roomIdStr = "";

        if (msg instanceof RoomMessageBean) {
            Room room = ((RoomMessageBean) msg).getRoom();
            titleStr = room.getTitle();
            roomIdStr = room.getRoomId();
        }

        title.setText(titleStr);
        // Copied to an effectively final local so the anonymous listener can capture it; the id is
        // fixed at bind time.
        String finalRoomIdStr = roomIdStr;
        msgContentFrame.setClickable(true);

        msgContentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserInfo(finalRoomIdStr, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                    @Override
                    public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                        // Starting the activity waits for the profile fetch, so the model is
                        // filled before JoinRoomActivity opens.
                        Intent intent = new Intent(msgContentFrame.getContext(), JoinRoomActivity.class);
                        msgContentFrame.getContext().startActivity(intent);
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    @Override
    public int getVariableLayout() {
        return R.layout.test_custom_message_layout_room;
    }


    /**
     * roomUserId is stored as the model's userId. The fetch always asks for the current login
     * user, never for roomUserId.
     */
    public void getUserInfo(String roomUserId, V2TIMValueCallback callback) {
        UserModelManager userModelManager = UserModelManager.getInstance();
        UserModel userModel = userModelManager.getUserModel();
        // The title is read at the tap, before the holder can be rebound to another message.
        String roomTitle = EmptyUtils.getNotNullStr(title.getText());
        List<String> userIds = new ArrayList<>();
        // The list holds one id, so the first result is that user's profile.
        userIds.add(V2TIMManager.getInstance().getLoginUser());
        V2TIMManager.getInstance().getUsersInfo(userIds, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(List<V2TIMUserFullInfo> result) {
                // A null or empty result returns without calling the callback, so neither success
                // nor error reaches the caller, and no room opens.
                if (result == null || result.isEmpty()) {
                    return;
                }
                V2TIMUserFullInfo userFullInfo = result.get(0);
                String userName = userFullInfo.getNickName();
                String userFaceUrl = userFullInfo.getFaceUrl();
                // 进入房间
                userModel.userAvatar = userFaceUrl;
                userModel.userName = userName;
                userModel.userId = roomUserId;
                userModel.title = roomTitle;
                // The model object from getUserModel is changed in place and then set back on the
                // manager before success is signalled.
                userModelManager.setUserModel(userModel);
                callback.onSuccess(result);
            }
        });
    }

}

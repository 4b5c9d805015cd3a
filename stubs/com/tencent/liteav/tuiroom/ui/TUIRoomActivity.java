package com.tencent.liteav.tuiroom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.liteav.basic.UserModel;
import com.tencent.liteav.basic.UserModelManager;

/**
 * Stand-in for TUIRoom's entry screen TUIRoomActivity (no audio or video here): shows the user
 * from UserModelManager who would create or join a room.
 */
public class TUIRoomActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserModel user = UserModelManager.getInstance().getUserModel();
        TextView info = new TextView(this);
        info.setText("视频会议\n" + user.userName + "（" + user.userId + "）");
        setContentView(info);
    }
}

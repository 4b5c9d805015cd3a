package com.tencent.liteav.tuiroom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.liteav.basic.UserModel;
import com.tencent.liteav.basic.UserModelManager;

/**
 * Stand-in for TUIRoom's JoinRoomActivity (no audio or video here): shows the room that
 * UserModelManager's user enters (title, room id in userId, user's name) and a button to leave.
 */
public class JoinRoomActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserModel user = UserModelManager.getInstance().getUserModel();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        info.setText(user.title + "\n房间号：" + user.userId + "\n" + user.userName);
        root.addView(info);
        Button leave = new Button(this);
        leave.setText("离开房间");
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(leave);
        setContentView(root);
    }
}

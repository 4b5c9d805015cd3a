package com.tencent.qcloud.tuikit.tuiconversation.ui.page;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.tuiconversation.util.TUIUtils;

import net.cylalix.stub.ImStandIn;

/**
 * Stand-in for TUIKit's TUIConversationFragment: lists the logged-in user's conversations from the
 * in-memory IM service, newest first (name, unread count, last message), built in code and
 * refreshed when the unread count changes. Tapping one opens it through TUIUtils.startChat.
 */
public class TUIConversationFragment extends Fragment {
    private LinearLayout list;

    private final V2TIMConversationListener listener = new V2TIMConversationListener() {
        @Override
        public void onTotalUnreadMessageCountChanged(long totalUnreadCount) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        return scroll;
    }

    @Override
    public void onStart() {
        super.onStart();
        V2TIMManager.getConversationManager().addConversationListener(listener);
        refresh();
    }

    @Override
    public void onStop() {
        V2TIMManager.getConversationManager().removeConversationListener(listener);
        super.onStop();
    }

    private void refresh() {
        list.removeAllViews();
        for (final ImStandIn.Conversation c : ImStandIn.conversations()) {
            TextView row = row(c.showName + (c.unread > 0 ? " (" + c.unread + ")" : "") + "\n" + c.lastText);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TUIUtils.startChat(c.targetId, c.showName, c.group ? 2 : 1);
                }
            });
            list.addView(row);
        }
        if (list.getChildCount() == 0) {
            list.addView(row("暂无会话"));
        }
    }

    private TextView row(String text) {
        TextView row = new TextView(getContext());
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        row.setText(text);
        row.setTextColor(Color.BLACK);
        row.setPadding(pad, pad, pad, pad);
        return row;
    }
}

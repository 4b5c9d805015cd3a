package com.tencent.qcloud.tuikit.tuicontact.ui.pages;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import net.cylalix.stub.ImStandIn;

/**
 * Stand-in for TUIKit's TUIContactFragment: lists the logged-in user's friends (nickname, or id
 * without one) from the in-memory IM service, built in code; refreshed each time it starts.
 */
public class TUIContactFragment extends Fragment {
    private LinearLayout list;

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
        list.removeAllViews();
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        for (V2TIMUserFullInfo friend : ImStandIn.friends()) {
            String nick = friend.getNickName();
            list.addView(row(nick == null || nick.isEmpty() ? friend.getUserID() : nick, pad));
        }
        if (list.getChildCount() == 0) {
            list.addView(row("暂无联系人", pad));
        }
    }

    private TextView row(String text, int pad) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextColor(Color.BLACK);
        row.setPadding(pad, pad, pad, pad);
        return row;
    }
}

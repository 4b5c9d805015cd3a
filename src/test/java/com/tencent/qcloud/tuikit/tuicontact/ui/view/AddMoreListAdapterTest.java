/*
 * Builds an AddMoreListAdapter from two people parsed with Gson and binds each row by hand,
 * without a RecyclerView. It checks the name, the role tag and which of the add or added marks is
 * visible. It also taps the add button where one is shown and checks that the listener received
 * that row's position.
 */
package com.tencent.qcloud.tuikit.tuicontact.ui.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.qcloud.tuikit.tuicontact.R;
import com.tencent.qcloud.tuikit.tuicontact.bean.AddMoreBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddMoreListAdapterTest {

    @Test
    public void rowsShowNameAndRoleWithAnAddButtonOrAnAddedMark() {
        // The first entry leaves out hasAdded and faceUrl, so Gson leaves them unset; only the
        // second entry is marked as added.
        List<AddMoreBean> people = new Gson().fromJson("[{\"userName\":\"王老师\",\"positionDesc\":\"班主任\"},"
                + "{\"userName\":\"赵老师\",\"positionDesc\":\"教务\",\"hasAdded\":true,"
                + "\"faceUrl\":\"http://127.0.0.1:18080/face/zhao.png\"}]",
                new TypeToken<List<AddMoreBean>>() { }.getType());
        AddMoreListAdapter adapter = new AddMoreListAdapter(people);
        List<Integer> added = new ArrayList<>();
        // Collects each value passed to the add listener.
        adapter.setAddMoreBtnClickListener(added::add);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        assertEquals(2, adapter.getItemCount());

        String[] rows = new String[2];
        for (int i = 0; i < 2; i++) {
            // createViewHolder and bindViewHolder are the public RecyclerView.Adapter entry points
            // that call onCreateViewHolder and onBindViewHolder. The FrameLayout serves only as
            // the parent for inflation.
            AddMoreListAdapter.ViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            rows[i] = ((TextView) row.findViewById(R.id.friend_nick_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.group_type_tag)).getText() + " "
                    + (row.findViewById(R.id.add_btn).getVisibility() == View.VISIBLE ? "添加" : "")
                    + (row.findViewById(R.id.has_added_btn).getVisibility() == View.VISIBLE ? "已添加" : "");
            // Only rows with a visible add button are tapped, so the one expected entry in added
            // is 0.
            if (row.findViewById(R.id.add_btn).getVisibility() == View.VISIBLE) {
                row.findViewById(R.id.add_btn).performClick();
            }
        }
        assertEquals("王老师 班主任 添加", rows[0]);
        assertEquals("赵老师 教务 已添加", rows[1]);
        assertEquals("[0]", added.toString());
    }
}

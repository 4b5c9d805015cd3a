package com.tencent.qcloud.tuikit.tuicontact.presenter;

import android.util.Log;

import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuicontact.ui.interfaces.INewFriendActivity;

import net.cylalix.stub.ImStandIn;

/**
 * Stand-in for TUIKit's NewFriendPresenter: the logged-in user's pending friend applications from
 * the in-memory IM service (net.cylalix.stub.ImStandIn).
 */
public class NewFriendPresenter {
    private INewFriendActivity friendActivity;

    public void setFriendActivity(INewFriendActivity friendActivity) {
        this.friendActivity = friendActivity;
    }

    /** Hands the pending applications to the screen; logs instead without a logged-in user. */
    public void loadFriendApplicationList() {
        int error = ImStandIn.refusal();
        if (error != 0) {
            Log.e("NewFriendPresenter", "loadFriendApplicationList: " + ImStandIn.errorText(error));
            return;
        }
        if (friendActivity != null) {
            friendActivity.onDataSourceChanged(ImStandIn.friendApplications());
        }
    }

    public void setFriendApplicationListAllRead(IUIKitCallback<Void> callback) {
        int error = ImStandIn.refusal();
        if (error != 0) {
            callback.onError("TUIContact", error, ImStandIn.errorText(error));
            return;
        }
        ImStandIn.markFriendApplicationsRead();
        callback.onSuccess(null);
    }
}

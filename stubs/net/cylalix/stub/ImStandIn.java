package net.cylalix.stub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.liteav.basic.UserModel;
import com.tencent.liteav.basic.UserModelManager;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.interfaces.ITUINotification;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuicontact.bean.FriendApplicationBean;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Tencent's IM service as the app sees it through the IM SDK, TUIKit and TUIRoom
 * stand-ins: the in-memory state behind them (SDK app id, logged-in user, accounts with their
 * profiles, conversations, messages, unread counts, friends and friend applications, groups,
 * listeners, TUICore's event bus), and the server side's hooks with which tests and other
 * stand-ins deliver messages, friend applications, profiles and groups. {@link #reset()} empties
 * it all (static state outlives a Robolectric test).
 */
public final class ImStandIn {

    /** Any call before {@code TUILogin.init} with an app id. */
    public static final int ERR_SDK_NOT_INIT = 6017;
    /** Login with a user sig that {@link UserSig#verify} refuses. */
    public static final int ERR_SIG_INVALID = 6208;
    /** Login of a new account when the app already has {@link #ACCOUNT_LIMIT} accounts. */
    public static final int ERR_ACCOUNT_LIMIT = 70398;
    /** A call that needs a logged-in user, made without one. */
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_NO_SUCH_GROUP = 10010;
    public static final int ERR_NOT_GROUP_OWNER = 10007;
    public static final int ACCOUNT_LIMIT = 100;

    /** One conversation of an account: "c2c_" + user id or "group_" + group id. */
    public static final class Conversation {
        public final String id;
        public final String targetId;
        public final boolean group;
        public String showName;
        public String lastText = "";
        public int unread;
        public final List<V2TIMMessage> messages = new ArrayList<>();

        Conversation(String targetId, boolean group) {
            this.id = (group ? "group_" : "c2c_") + targetId;
            this.targetId = targetId;
            this.group = group;
            this.showName = targetId;
        }
    }

    private static final class Account {
        final V2TIMUserFullInfo profile;
        final LinkedHashMap<String, Conversation> conversations = new LinkedHashMap<>();
        final Set<String> friends = new LinkedHashSet<>();
        final LinkedHashMap<String, FriendApplicationBean> applications = new LinkedHashMap<>();
        int unreadApplications;

        Account(String userId) {
            profile = new V2TIMUserFullInfo(userId);
        }
    }

    public static final List<V2TIMSDKListener> SDK_LISTENERS = new ArrayList<>();
    public static final List<V2TIMAdvancedMsgListener> MSG_LISTENERS = new ArrayList<>();
    public static final List<V2TIMConversationListener> CONVERSATION_LISTENERS = new ArrayList<>();
    /** TUICore's event bus: key + "/" + subKey to the registered notifications. */
    public static final Map<String, List<ITUINotification>> EVENTS = new HashMap<>();

    private static int sdkAppId;
    private static Context appContext;
    private static String loginUser;
    private static Integer pushBadge;
    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    private static final Map<String, GroupInfo> GROUPS = new LinkedHashMap<>();

    private ImStandIn() {
    }

    public static void reset() {
        sdkAppId = 0;
        appContext = null;
        loginUser = null;
        pushBadge = null;
        ACCOUNTS.clear();
        GROUPS.clear();
        SDK_LISTENERS.clear();
        MSG_LISTENERS.clear();
        CONVERSATION_LISTENERS.clear();
        EVENTS.clear();
        TUIChatService.clearCustomMessageTypes();
        UserModelManager.getInstance().setUserModel(new UserModel());
    }

    // ---- SDK side, used by the stand-ins ----

    public static boolean init(Context context, int appId, V2TIMSDKListener listener) {
        if (appId <= 0) {
            return false;
        }
        sdkAppId = appId;
        appContext = context.getApplicationContext();
        if (listener != null && !SDK_LISTENERS.contains(listener)) {
            SDK_LISTENERS.add(listener);
        }
        return true;
    }

    public static int sdkAppId() {
        return sdkAppId;
    }

    public static Context appContext() {
        return appContext != null ? appContext : android.app.ActivityThread.currentApplication();
    }

    /** 0 when the SDK may serve a call of the logged-in user, else the error code to answer. */
    public static int refusal() {
        if (sdkAppId == 0) {
            return ERR_SDK_NOT_INIT;
        }
        return loginUser == null ? ERR_NOT_LOGGED_IN : 0;
    }

    public static String errorText(int code) {
        switch (code) {
            case ERR_SDK_NOT_INIT:
                return "sdk not init";
            case ERR_SIG_INVALID:
                return "user sig invalid";
            case ERR_ACCOUNT_LIMIT:
                return "account limit exceeded";
            case ERR_NOT_LOGGED_IN:
                return "not logged in";
            case ERR_NO_SUCH_GROUP:
                return "group not found";
            case ERR_NOT_GROUP_OWNER:
                return "not the group owner";
            default:
                return "error " + code;
        }
    }

    /** Login; answers 0 on success, else the error code. */
    public static int login(String userId, String userSig) {
        if (sdkAppId == 0) {
            return ERR_SDK_NOT_INIT;
        }
        if (!UserSig.verify(userId, userSig)) {
            return ERR_SIG_INVALID;
        }
        if (!ACCOUNTS.containsKey(userId) && ACCOUNTS.size() >= ACCOUNT_LIMIT) {
            return ERR_ACCOUNT_LIMIT;
        }
        account(userId);
        loginUser = userId;
        return 0;
    }

    public static void logout() {
        loginUser = null;
    }

    public static String loginUser() {
        return loginUser;
    }

    public static List<V2TIMUserFullInfo> profiles(List<String> userIds) {
        List<V2TIMUserFullInfo> result = new ArrayList<>();
        for (String id : userIds) {
            Account account = ACCOUNTS.get(id);
            if (account != null) {
                result.add(account.profile);
            }
        }
        return result;
    }

    public static long totalUnread() {
        long total = 0;
        if (loginUser != null) {
            for (Conversation c : ACCOUNTS.get(loginUser).conversations.values()) {
                total += c.unread;
            }
        }
        return total;
    }

    /** The logged-in user's conversations, newest first. */
    public static List<Conversation> conversations() {
        List<Conversation> list = new ArrayList<>();
        if (loginUser != null) {
            list.addAll(ACCOUNTS.get(loginUser).conversations.values());
        }
        Collections.reverse(list);
        return list;
    }

    /** A conversation of the logged-in user ("c2c_" + user id or "group_" + group id), or null. */
    public static Conversation conversation(String conversationId) {
        return loginUser == null ? null : ACCOUNTS.get(loginUser).conversations.get(conversationId);
    }

    /** Marks a conversation of the logged-in user read. */
    public static void markRead(String conversationId) {
        Conversation c = conversation(conversationId);
        if (c != null && c.unread > 0) {
            c.unread = 0;
            notifyUnread();
        }
    }

    /** The logged-in user's friends' profiles. */
    public static List<V2TIMUserFullInfo> friends() {
        return loginUser == null ? new ArrayList<>()
                : profiles(new ArrayList<>(ACCOUNTS.get(loginUser).friends));
    }

    /** The logged-in user's pending friend applications. */
    public static List<FriendApplicationBean> friendApplications() {
        return loginUser == null ? new ArrayList<>()
                : new ArrayList<>(ACCOUNTS.get(loginUser).applications.values());
    }

    public static int unreadFriendApplications() {
        return loginUser == null ? 0 : ACCOUNTS.get(loginUser).unreadApplications;
    }

    public static void markFriendApplicationsRead() {
        if (loginUser != null) {
            ACCOUNTS.get(loginUser).unreadApplications = 0;
        }
    }

    /** The app went to the background with this badge count (offline push), or null: foreground. */
    public static void setPushBadge(Integer badge) {
        pushBadge = badge;
    }

    public static Integer pushBadge() {
        return pushBadge;
    }

    /** Tells the conversation listeners and TUICore's "eventTotalUnreadCount" the total unread. */
    public static void notifyUnread() {
        long total = totalUnread();
        for (V2TIMConversationListener l : new ArrayList<>(CONVERSATION_LISTENERS)) {
            l.onTotalUnreadMessageCountChanged(total);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("totalUnreadCount", total);
        TUICore.notifyEvent("eventTotalUnreadCount", "unreadCountChanged", param);
    }

    // ---- server side: hooks for tests and other stand-ins (any thread) ----

    /**
     * Delivers a text message from {@code fromUserId} to {@code toUserId}: a C2C message when
     * {@code groupId} is null, else a message of that group. It is stored in the recipient's
     * conversation with one more unread; when the recipient is logged in, the advanced-msg
     * listeners, the conversation listeners and TUICore's events ("eventTotalUnreadCount" /
     * "unreadCountChanged", and for C2C "CRecvNewMessage" / "onC2CRecvNewMessage" with "Msg")
     * hear of it.
     */
    public static void deliverMessage(String toUserId, String fromUserId, String groupId,
                                      String text, String pushTitle, byte[] pushExt) {
        deliverMessage(toUserId, fromUserId, groupId, text, pushTitle, pushExt, null);
    }

    /**
     * As above; with {@code customData} (the app's custom messages: JSON with a "businessID") it is
     * a custom message, {@code text} then being what the conversation list shows of it. "Msg" is
     * the message's bean as TUIChatService parses it.
     */
    public static void deliverMessage(final String toUserId, final String fromUserId, final String groupId,
                                      final String text, final String pushTitle, final byte[] pushExt,
                                      final byte[] customData) {
        if (runLater(() -> deliverMessage(toUserId, fromUserId, groupId, text, pushTitle, pushExt, customData))) {
            return;
        }
        account(fromUserId);
        Account to = account(toUserId);
        boolean group = groupId != null;
        String targetId = group ? groupId : fromUserId;
        Conversation c = to.conversations.remove((group ? "group_" : "c2c_") + targetId);
        if (c == null) {
            c = new Conversation(targetId, group);
        }
        to.conversations.put(c.id, c);
        GroupInfo groupInfo = group ? GROUPS.get(groupId) : null;
        String nick = ACCOUNTS.get(fromUserId).profile.getNickName();
        c.showName = groupInfo != null ? groupInfo.getGroupName()
                : group ? groupId : (nick == null || nick.isEmpty() ? fromUserId : nick);
        V2TIMOfflinePushInfo pushInfo = new V2TIMOfflinePushInfo();
        pushInfo.setTitle(pushTitle);
        pushInfo.setExt(pushExt);
        V2TIMMessage msg = new V2TIMMessage(fromUserId, pushInfo, text, customData);
        c.messages.add(msg);
        c.lastText = text == null ? "" : text;
        c.unread++;
        if (!toUserId.equals(loginUser)) {
            return;
        }
        for (V2TIMAdvancedMsgListener l : new ArrayList<>(MSG_LISTENERS)) {
            l.onRecvNewMessage(msg);
        }
        notifyUnread();
        if (!group) {
            TUIMessageBean bean = TUIChatService.parseMessage(msg);
            HashMap<String, Object> param = new HashMap<>();
            param.put("Msg", bean);
            TUICore.notifyEvent("CRecvNewMessage", "onC2CRecvNewMessage", param);
        }
    }

    /** A friend application from {@code fromUserId} to {@code toUserId}, pending and unread. */
    public static void addFriendApplication(final String toUserId, final String fromUserId, final String addWording) {
        if (runLater(() -> addFriendApplication(toUserId, fromUserId, addWording))) {
            return;
        }
        account(fromUserId);
        Account to = account(toUserId);
        to.applications.put(fromUserId, new FriendApplicationBean(fromUserId, addWording));
        to.unreadApplications++;
    }

    /** Makes the two users friends; a pending application between them is settled. */
    public static void addFriend(final String userId, final String friendId) {
        if (runLater(() -> addFriend(userId, friendId))) {
            return;
        }
        Account a = account(userId);
        Account b = account(friendId);
        a.friends.add(friendId);
        b.friends.add(userId);
        a.applications.remove(friendId);
        b.applications.remove(userId);
    }

    public static void setUserProfile(final String userId, final String nickName, final String faceUrl) {
        if (runLater(() -> setUserProfile(userId, nickName, faceUrl))) {
            return;
        }
        V2TIMUserFullInfo profile = account(userId).profile;
        profile.setNickname(nickName);
        profile.setFaceUrl(faceUrl);
    }

    /** Creates (or replaces) a group; answers the service's copy. */
    public static GroupInfo createGroup(String groupId, String name, String notice, String ownerId) {
        account(ownerId);
        GroupInfo info = new GroupInfo(groupId, ownerId);
        info.setGroupName(name);
        info.setNotice(notice);
        GROUPS.put(groupId, info);
        return info;
    }

    /** The service's copy of a group, or null. */
    public static GroupInfo group(String groupId) {
        return GROUPS.get(groupId);
    }

    /** The user logged in on another device: logged out here, SDK listeners hear onKickedOffline. */
    public static void kickOffline(final String userId) {
        if (runLater(() -> kickOffline(userId))) {
            return;
        }
        if (userId.equals(loginUser)) {
            loginUser = null;
            for (V2TIMSDKListener l : new ArrayList<>(SDK_LISTENERS)) {
                l.onKickedOffline();
            }
        }
    }

    /** The logged-in user's sig expired: SDK listeners hear onUserSigExpired. */
    public static void expireUserSig(final String userId) {
        if (runLater(() -> expireUserSig(userId))) {
            return;
        }
        if (userId.equals(loginUser)) {
            for (V2TIMSDKListener l : new ArrayList<>(SDK_LISTENERS)) {
                l.onUserSigExpired();
            }
        }
    }

    private static Account account(String userId) {
        Account account = ACCOUNTS.get(userId);
        if (account == null) {
            account = new Account(userId);
            ACCOUNTS.put(userId, account);
        }
        return account;
    }

    /** Off the main thread: posts the hook to the main thread, where the SDK calls back. */
    private static boolean runLater(Runnable hook) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(hook);
        return true;
    }
}

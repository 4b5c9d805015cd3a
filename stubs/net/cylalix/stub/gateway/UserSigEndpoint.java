package net.cylalix.stub.gateway;

import com.sun.net.httpserver.HttpExchange;

import java.util.LinkedHashMap;
import java.util.Map;

import net.cylalix.stub.UserSig;

/**
 * Stand-in for the gateway's IM user-sig call: field {@code usessionid}; it answers the IM user
 * id of the session's user and the sig that {@link UserSig#sign} makes for that user, or a
 * failure when the gateway knows no such session.
 */
class UserSigEndpoint extends GatewayServer.JsonEndpoint {

    /** Seconds a sig stays valid, as the answer tells the app. */
    static final int EXPIRE = 7 * 24 * 3600;

    UserSigEndpoint(GatewayServer gateway) {
        super(gateway);
    }

    @Override
    protected Map<String, Object> answer(Map<String, String> fields, HttpExchange exchange) {
        String userId = gateway.userOf(fields.get("usessionid"));
        if (userId == null) {
            return fail("100002", "会话已失效，请重新登录");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", userId);
        data.put("userSig", UserSig.sign(userId));
        data.put("expire", EXPIRE);
        data.put("createTime", System.currentTimeMillis() / 1000);
        return ok(data);
    }
}

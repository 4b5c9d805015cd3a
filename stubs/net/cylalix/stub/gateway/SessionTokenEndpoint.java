package net.cylalix.stub.gateway;

import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the gateway's temporary storage credentials: field {@code usessionid}; for a session
 * the gateway knows it issues a key pair and a security token that the {@link ObjectStore} accepts
 * for {@link #VALIDITY} seconds, in the COS STS form ({@code credentials} {tmpSecretId, tmpSecretKey,
 * sessionToken}, {@code startTime}, {@code expiredTime}) or in the BOS/S3 form ({@code accessKeyId},
 * {@code secretAccessKey}, {@code securityToken}, {@code expiresAt}); a failure for an unknown session.
 */
class SessionTokenEndpoint extends GatewayServer.JsonEndpoint {

    static final int VALIDITY = 1800;

    private final boolean cos;

    SessionTokenEndpoint(GatewayServer gateway, boolean cos) {
        super(gateway);
        this.cos = cos;
    }

    @Override
    protected Map<String, Object> answer(Map<String, String> fields, HttpExchange exchange) {
        if (gateway.userOf(fields.get("usessionid")) == null) {
            return fail("100002", "会话已失效，请重新登录");
        }
        String id = "AK" + UUID.randomUUID().toString().replace("-", "");
        String key = UUID.randomUUID().toString().replace("-", "");
        // ObjectStore keeps this token without a deadline, so writes still pass after the expiry
        // sent, unlike real temporary credentials.
        String token = gateway.getObjectStore().issueToken();
        long start = System.currentTimeMillis() / 1000;
        Map<String, Object> data = new LinkedHashMap<>();
        if (cos) {
            Map<String, Object> credentials = new LinkedHashMap<>();
            credentials.put("tmpSecretId", id);
            credentials.put("tmpSecretKey", key);
            credentials.put("sessionToken", token);
            data.put("credentials", credentials);
            data.put("startTime", start);
            data.put("expiredTime", start + VALIDITY);
        } else {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            data.put("accessKeyId", id);
            data.put("secretAccessKey", key);
            data.put("securityToken", token);
            data.put("expiresAt", iso.format(new Date((start + VALIDITY) * 1000)));
        }
        return ok(data);
    }
}

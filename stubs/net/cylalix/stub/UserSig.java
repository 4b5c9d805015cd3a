package net.cylalix.stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the user-sig scheme that the IM service and the app's gateway share: the gateway
 * signs a user id with the IM app's secret key, the IM service checks the sig with the same key.
 * Both stand-ins under stubs/ use this class; the key is the system property
 * {@code im.secret.key}, with a fixed default for tests and the start command.
 */
public final class UserSig {

    private UserSig() {
    }

    private static byte[] key() {
        return System.getProperty("im.secret.key", "local-im-secret").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Unlike Tencent's UserSig, this sig holds no app id or expiry time.
     */
    public static String sign(String userId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key(), "HmacSHA256"));
            byte[] digest = mac.doFinal(userId.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean verify(String userId, String sig) {
        if (userId == null || sig == null) {
            return false;
        }
        return MessageDigest.isEqual(sign(userId).getBytes(StandardCharsets.UTF_8),
                sig.getBytes(StandardCharsets.UTF_8));
    }
}

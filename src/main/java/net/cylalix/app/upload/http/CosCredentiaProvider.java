/*
 * Supplies temporary COS session credentials to the Tencent Cloud SDK by fetching them over HTTP
 * and parsing the JSON reply. fetchNewCredentials picks the request given to the constructor, runs
 * it synchronously and passes the body to parseServerResponse. By default, parseServerResponse
 * uses the standard STS parser. That parser also stores the session token and expiry in static
 * fields, so every instance and the static getters see the values from the latest successful
 * parse.
 */
package net.cylalix.app.upload.http;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpRequest;
import com.tencent.qcloud.core.http.HttpResult;
import com.tencent.qcloud.core.http.QCloudHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CosCredentiaProvider extends BasicLifecycleCredentialProvider {
    private HttpRequest.Builder<String> requestBuilder;
    private HttpRequest<String> httpRequest;

    /**
     * These fields are shared by all instances. They are set only when a reply carries
     * credentials, and are zero or null before that.
     */
    private static long expiredTime;
    private static String sessionToken;

    public CosCredentiaProvider() {
    }

    public CosCredentiaProvider(HttpRequest<String> httpRequest) {
        this.httpRequest = httpRequest;
    }

    public CosCredentiaProvider(HttpRequest.Builder<String> requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {

        // A ready request takes precedence over a builder. With neither, no fetch is attempted.
        HttpRequest<String> request = httpRequest != null ? buildRequest(httpRequest) :
                requestBuilder != null ? buildRequest(requestBuilder) : null;
        if (request == null) {
            throw new QCloudClientException("please pass http request object for fetching");
        }

        try {
            // executeNow blocks until the reply arrives. A failed result and a service exception
            // are both rethrown as client exceptions.
            HttpResult<String> result = QCloudHttpClient.getDefault().resolveRequest(request).executeNow();
            if (result.isSuccessful()) {
                return parseServerResponse(result.content());
            } else {
                throw new QCloudClientException("fetch new credentials error ", result.asException());
            }
        } catch (QCloudServiceException e) {
            throw new QCloudClientException("fetch new credentials error ", e);
        }
    }

    /**
     * These are overridable hooks for adjusting the request. By default the builder is built and a
     * ready request is returned unchanged.
     */
    protected HttpRequest<String> buildRequest(HttpRequest.Builder<String> builder) {

        return builder.build();
    }

    protected HttpRequest<String> buildRequest(HttpRequest<String> request) {

        return request;
    }

    /**
     * Override this to read a non-standard reply format.
     */
    protected SessionQCloudCredentials parseServerResponse(String jsonContent) throws QCloudClientException {

        return parseStandardSTSJsonResponse(jsonContent);
    }

    /**
     * parse and generate {@link SessionQCloudCredentials} from standard COS STS Api Json format
     * <p>
     * 从标准的 COS STS Api 的返回的 JSON 格式文本中解析出 {@link SessionQCloudCredentials}
     */
    static SessionQCloudCredentials parseStandardSTSJsonResponse(String jsonContent) throws QCloudClientException {

        if (jsonContent == null) {
            throw new QCloudClientException("the result content is null in fetchNewCredentials#parseStandardSTSJsonResponse");
        }

        try {
            JSONObject object = new JSONObject(jsonContent);
            // A reply wrapped in a data object is unwrapped, so expiredTime, startTime, code and
            // credentials are all read from the inner object when it is present.
            JSONObject data = object.optJSONObject("data");
            if (null != data) {
                object = data;
            }
            JSONObject credentials = object.optJSONObject("credentials");
            int code = object.optInt("code", -1);
            if (credentials != null) {
                expiredTime = object.optLong("expiredTime");
                long startTime = object.optLong("startTime");
                sessionToken = credentials.optString("sessionToken");
                String secretId = credentials.optString("tmpSecretId");
                String secretKey = credentials.optString("tmpSecretKey");

                // startTime is optional. When it is missing or not positive, the constructor
                // without a start time is used.
                if (startTime > 0) {
                    return new SessionQCloudCredentials(secretId, secretKey, sessionToken, startTime, expiredTime);
                } else {
                    return new SessionQCloudCredentials(secretId, secretKey, sessionToken, expiredTime);
                }
            } else {
                // code defaults to -1 when absent, so a reply with neither credentials nor code
                // gets the second message.
                if (code > 0) {
                    throw new QCloudClientException("get credentials error : " + object.toString());
                } else {
                    throw new QCloudClientException("code=-1, get credentials error : " + object.toString());
                }
            }
        } catch (JSONException e) {
            // Text that is not valid JSON also surfaces as a client exception.
            throw new QCloudClientException("parse session json fails", e);
        }
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    public static long getExpiredTime() {
        return expiredTime;
    }
}

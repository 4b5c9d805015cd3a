package net.cylalix.stub.gateway;

import com.sun.net.httpserver.HttpExchange;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the gateway's file centre: fields {@code usessionid}, {@code bucket}, {@code objKey},
 * {@code fileName}, {@code fileSize}, {@code md5}; it records an object uploaded to the
 * {@link ObjectStore} and answers its {@code fid} and the {@code downloadUrl} and {@code previewUrl}
 * that serve it; a failure for an unknown session or an object the store does not hold.
 */
class FileCenterEndpoint extends GatewayServer.JsonEndpoint {

    FileCenterEndpoint(GatewayServer gateway) {
        super(gateway);
    }

    @Override
    protected Map<String, Object> answer(Map<String, String> fields, HttpExchange exchange) {
        if (gateway.userOf(fields.get("usessionid")) == null) {
            return fail("100002", "会话已失效，请重新登录");
        }
        String bucket = fields.get("bucket");
        String objKey = fields.get("objKey");
        byte[] bytes = gateway.getObjectStore().get(bucket, objKey);
        if (bytes == null || !String.valueOf(bytes.length).equals(fields.get("fileSize"))) {
            return fail("200001", "文件不存在");
        }
        String url = GatewayServer.baseUrl(exchange) + "/" + bucket + "/" + objKey;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("fid", UUID.randomUUID().toString().replace("-", ""));
        data.put("downloadUrl", url);
        data.put("previewUrl", url);
        return ok(data);
    }
}

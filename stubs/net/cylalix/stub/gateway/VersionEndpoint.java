package net.cylalix.stub.gateway;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the gateway's version check: fields {@code category}, {@code appType},
 * {@code version}; it compares the version sent with the newest one published for that category
 * and app type in {@code versions.json} of the data folder (read on every request) and answers
 * whether there is an update.
 * <p>
 * {@code versions.json} is a list of published versions:
 * {@code {"category","appType","version","versionId","updateTime","title","updateContent",
 * "force" (boolean),"apk32","apk64" (file paths under the data folder)}}. The update is forced
 * when any published version newer than the one sent is forced.
 */
class VersionEndpoint extends GatewayServer.JsonEndpoint {

    static class Published {
        String category;
        String appType;
        String version;
        String versionId;
        String updateTime;
        String title;
        String updateContent;
        boolean force;
        String apk32;
        String apk64;
    }

    VersionEndpoint(GatewayServer gateway) {
        super(gateway);
    }

    @Override
    protected Map<String, Object> answer(Map<String, String> fields, HttpExchange exchange) throws Exception {
        String category = fields.get("category");
        String appType = fields.get("appType");
        String version = fields.get("version");
        if (category == null || appType == null || version == null || version.isEmpty()) {
            return fail("100001", "缺少参数 category/appType/version");
        }
        Published newest = null;
        boolean force = false;
        for (Published p : published()) {
            if (!category.equals(p.category) || !appType.equals(p.appType)) {
                continue;
            }
            if (compare(p.version, version) > 0) {
                force |= p.force;
            }
            if (newest == null || compare(p.version, newest.version) > 0) {
                newest = p;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("category", category);
        data.put("appType", appType);
        if (newest == null || compare(newest.version, version) <= 0) {
            data.put("version", newest == null ? version : newest.version);
            data.put("isUpdate", "0");
            data.put("isForceUpdate", "0");
            return ok(data);
        }
        String base = GatewayServer.baseUrl(exchange) + GatewayServer.FILES_PATH;
        data.put("versionId", newest.versionId);
        data.put("version", newest.version);
        data.put("updateTime", newest.updateTime);
        data.put("title", newest.title);
        data.put("updateContent", newest.updateContent);
        data.put("isUpdate", "1");
        data.put("isForceUpdate", force ? "1" : "0");
        data.put("downloadUrl32", base + newest.apk32);
        data.put("downloadUrl64", base + newest.apk64);
        data.put("md5sum32", md5(new File(gateway.getDataDir(), newest.apk32)));
        data.put("md5sum64", md5(new File(gateway.getDataDir(), newest.apk64)));
        return ok(data);
    }

    private List<Published> published() throws IOException {
        File file = new File(gateway.getDataDir(), "versions.json");
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return GatewayServer.GSON.fromJson(reader, new TypeToken<List<Published>>() { }.getType());
        }
    }

    /** Compares dotted versions number by number: 1.7.10 &gt; 1.7.9 &gt; 1.7. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(number(x, i), number(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = Files.newInputStream(file.toPath())) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

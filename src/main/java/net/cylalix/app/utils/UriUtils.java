/*
 * Percent-encodes the characters a URL may not contain by walking its UTF-8 bytes, keeping ASCII
 * letters, digits and the ALLOWED punctuation as they are.
 */
package net.cylalix.app.utils;

import java.nio.charset.StandardCharsets;

/**
 * 地址处理
 */
public class UriUtils {

    /** 地址中可以原样保留的字符（不含字母数字）：保留字符、非保留字符和已有的%转义 */
    private static final String ALLOWED = "-._~:/?#[]@!$&'()*+,;=%";

    /**
     * 把地址中不允许出现的字符（空格、引号、大括号、中文等）按UTF-8转成%XX，其余原样保留
     */
    public static String escapeDisallowedChars(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            // Working byte by byte, each non-ASCII character becomes several escapes; a two-byte
            // character gives two %XX groups. The & 0xff maps signed bytes to 0..255, so these
            // bytes never match the allow list.
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || ALLOWED.indexOf(c) >= 0) {
                sb.append(c);
            } else {
                // Uppercase, two digits: a space (0x20) becomes "%20", a double quote "%22".
                sb.append('%').append(String.format("%02X", (int) c));
            }
        }
        return sb.toString();
    }
}

package com.taobao.motou.share.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CommonUtils {
    /**
     * @return the lower-case hex MD5 of the string's UTF-8 bytes, "" for null
     */
    public static String md5(String str) {
        if (null == str) {
            return "";
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * @return the last segment of a path or URL path, "" for null
     */
    public static String getFileName(String path) {
        if (null == path) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}

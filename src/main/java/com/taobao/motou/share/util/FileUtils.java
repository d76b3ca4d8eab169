/*
 * Hashes a file's content in 8 KB blocks and hex-encodes the digest with CommonUtils.toHex(); any
 * failure, including a null or missing file, is logged and gives "".
 */
package com.taobao.motou.share.util;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtils {
    /**
     * @return the lower-case hex MD5 of the file's content, "" if it cannot be read
     */
    public static String md5(File file) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) {
                    md.update(buf, 0, len);
                }
            } finally {
                // Closing in finally releases the file even when a read throws; an error from
                // close also ends in the catch.
                in.close();
            }
            return CommonUtils.toHex(md.digest());
        } catch (Exception e) {
            LogEx.w("FileUtils", "md5 of " + file + " failed: " + e);
            return "";
        }
    }
}

package com.yunos.tvhelper.ui.dongle.utils;

import java.nio.charset.Charset;

/**
 * String helpers of the pairing.
 */
public class StringUtil {

    /**
     * @return the narrowest of "ISO-8859-1" and "UTF-8" that holds every character of str, the
     *         encoding the dongle is to use for the network name
     */
    public static String getEncoding(String str) {
        String[] encodings = {"ISO-8859-1", "UTF-8"};
        if (null != str) {
            for (String encoding : encodings) {
                if (Charset.forName(encoding).newEncoder().canEncode(str)) {
                    return encoding;
                }
            }
        }
        return "UTF-8";
    }
}

// Stand-in for the login SDK (not served).
package com.ali.user.mobile.utils;

public class StringUtil {
    /**
     * Hides the middle of an account name: a mobile number keeps its first 3 and last 4 digits,
     * other names their first and last character.
     */
    public static String hideAccount(String account) {
        if (account == null || account.length() == 0) {
            return "";
        }
        if (account.length() >= 7 && account.matches("\\d+")) {
            return account.substring(0, 3) + "****" + account.substring(account.length() - 4);
        }
        if (account.length() <= 2) {
            return account.charAt(0) + "*";
        }
        return account.charAt(0) + "***" + account.charAt(account.length() - 1);
    }
}

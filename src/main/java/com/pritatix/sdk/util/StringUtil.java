/*
 * Masks account names for display, keeping only a few characters at each end.
 */
package com.pritatix.sdk.util;

public class StringUtil {

    /**
     * The account name masked for display: 13812345678 -> 138****5678, abcdef -> a****f.
     */
    public static String getAccountName(String account) {
        // Null, and names shorter than 3 characters, come back unchanged.
        if (account == null || account.length() < 3) {
            return account;
        }
        if (account.length() >= 11) {
            return account.substring(0, 3) + "****" + account.substring(account.length() - 4);
        }
        // Names of 3 to 10 characters keep only their first and last: "abc" gives "a****c".
        return account.charAt(0) + "****" + account.charAt(account.length() - 1);
    }
}

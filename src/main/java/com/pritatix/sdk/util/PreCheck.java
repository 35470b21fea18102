package com.pritatix.sdk.util;

import java.util.regex.Pattern;

public class PreCheck {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /**
     * True when any value is null, empty, only spaces, or the text "null" (what String.valueOf
     * gives for a missing map key).
     */
    public static boolean isAnyBlankOrNull(String... values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (value == null || value.trim().isEmpty() || "null".equals(value.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNoneBlankOrNull(String... values) {
        return !isAnyBlankOrNull(values);
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNum(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}

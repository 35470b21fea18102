package com.pritatix.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Passwords sent to the account server: DES (ECB, PKCS5 padding) with the key of the SDK config,
 * Base64.
 */
public class DesUtil {
    public static final String KEY = "desKey";

    /**
     * The encrypted text, or "" when the text is null or the key is missing.
     */
    public static String encrypt(String plain) {
        if (plain == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            byte[] key = PropertiesUtil.getPropertiesValue(KEY).getBytes(StandardCharsets.UTF_8);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "加密失败：" + e.getMessage());
            return "";
        }
    }
}

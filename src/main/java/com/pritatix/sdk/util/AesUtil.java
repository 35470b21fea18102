package com.pritatix.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's data field: AES (ECB, PKCS5 padding) with the key of the SDK config, Base64.
 */
public class AesUtil {
    public static final String KEY = "aesKey";

    /**
     * The plain text, or "" when the text is blank or does not decrypt.
     */
    public static String decrypt(String encrypted) {
        if (PreCheck.isAnyBlankOrNull(encrypted)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] key = PropertiesUtil.getPropertiesValue(KEY).getBytes(StandardCharsets.UTF_8);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "解密失败：" + e.getMessage());
            return "";
        }
    }
}

package com.obvizo.v2.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the token that /apps/getToken answers: Base64 of a 16 bytes IV followed by the
 * AES/CBC/PKCS5Padding encryption of "login|password", with KEY's UTF-8 bytes as AES-128 key.
 */
public class CryptoHelper {
    private static final String TAG = CryptoHelper.class.getSimpleName();

    public static final String KEY = "obvizo-token-key";

    private static final int IV_LENGTH = 16;

    /**
     * @return "login|password", or "" when the token cannot be decrypted
     */
    public static String decrypt(String token)
    {
        try {
            byte[] data = Base64.getDecoder().decode(token.trim());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(data, 0, IV_LENGTH));
            byte[] clear = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(clear, StandardCharsets.UTF_8);
        } catch (Exception e) {
            GBLog.e(TAG, "Token impossible to decrypt", e);
            return "";
        }
    }
}

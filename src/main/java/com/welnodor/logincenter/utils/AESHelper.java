/*
 * Encrypts and decrypts strings for local storage with AES in CBC mode under a fixed key and IV,
 * carrying the ciphertext as unwrapped Base64. Because key and IV never change, equal plaintexts
 * give equal ciphertexts, so an encrypted value can be matched directly in a stored-data query.
 * Null input, and any failure, gives null, and a failure also logs a warning.
 */
package com.welnodor.logincenter.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地存储（数据库、SharedPreferences）中用户信息的 AES 加解密
 * 同一明文得到同一密文，可用于数据库查询条件
 */
public class AESHelper {
    /**
     * Both are taken as raw UTF-8 bytes; AES needs a 16, 24 or 32 byte key and CBC a 16 byte IV,
     * or cipher() throws.
     */
    private static final String KEY = "wLnDr#LoginCentr";
    private static final String IV = "0102030405060708";

    public static String Encrypt(String content) {
        if (content == null) {
            return null;
        }
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.w("AESHelper", "Encrypt " + e.getMessage());
            return null;
        }
    }

    public static String Decrypt(String content) {
        if (content == null) {
            return null;
        }
        try {
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.w("AESHelper", "Decrypt " + e.getMessage());
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}

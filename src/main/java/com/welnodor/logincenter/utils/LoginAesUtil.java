/*
 * Decrypts a login-center token with AES in ECB mode under the test or production key chosen by
 * isDebug. On any failure, from bad Base64 to a wrong key or bad padding, the catch hands back the
 * input unchanged rather than throwing.
 */
package com.welnodor.logincenter.utils;

import org.apache.commons.codec.binary.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录中心下发的加密 ssoToken 的解密，测试环境与生产环境密钥不同
 */
public class LoginAesUtil {
    private static final String DEBUG_KEY = "uatLoginCenter16";
    private static final String RELEASE_KEY = "prdLoginCenter16";

    /**
     * @return 解密结果；不是加密内容时原样返回
     */
    public static String deCode(String content, boolean isDebug) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            String key = isDebug ? DEBUG_KEY : RELEASE_KEY;
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.decodeBase64(content)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return content;
        }
    }
}

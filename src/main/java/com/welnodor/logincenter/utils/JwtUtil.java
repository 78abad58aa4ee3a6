/*
 * Verifies an RS256 JWT's signature against the RSA keys of a JWKS document, returning true at the
 * first key that verifies header.payload. A malformed token or JWKS, a missing alg, or no
 * verifying key all give false; claims such as expiry are not read.
 */
package com.welnodor.logincenter.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.codec.binary.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

/**
 * JWT 校验：用登录中心 JWKS 接口返回的公钥验证 RS256 签名
 */
public class JwtUtil {

    /**
     * @param jwt  JWT
     * @param jwks JWKS 接口返回的内容 {"keys":[{"kty":"RSA","kid":..,"n":..,"e":..}]}
     */
    public static boolean verifyByPublicKey(String jwt, String jwks) {
        try {
            String[] parts = jwt.split("\\.");
            if (parts.length != 3) {
                return false;
            }
            JsonObject header = JsonParser.parseString(
                    new String(Base64.decodeBase64(parts[0]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!"RS256".equals(header.get("alg").getAsString())) {
                return false;
            }
            String kid = header.has("kid") ? header.get("kid").getAsString() : null;
            for (JsonElement element : JsonParser.parseString(jwks).getAsJsonObject().getAsJsonArray("keys")) {
                JsonObject key = element.getAsJsonObject();
                // A key is skipped only when both sides carry a kid and they differ, e.g. header
                // kid k1 skips a key with k2 but still tries one with no kid.
                if (kid != null && key.has("kid") && !kid.equals(key.get("kid").getAsString())) {
                    continue;
                }
                PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                        new BigInteger(1, Base64.decodeBase64(key.get("n").getAsString())),
                        new BigInteger(1, Base64.decodeBase64(key.get("e").getAsString()))));
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initVerify(publicKey);
                signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
                if (signature.verify(Base64.decodeBase64(parts[2]))) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.w("JwtUtil", "verify " + e.getMessage());
        }
        return false;
    }
}

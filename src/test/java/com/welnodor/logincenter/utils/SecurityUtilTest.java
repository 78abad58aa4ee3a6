/*
 * Checks JwtUtil and RsaUtil against keys held by the LoginCenterServer from Host.start. A JWT
 * signed by the server verifies against its JWKS, while one with an edited payload does not. A
 * password encrypted with the server's public key decrypts back to the same text.
 */
package com.welnodor.logincenter.utils;

import com.welnodor.logincenter.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.LoginCenterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilTest {
    private LoginCenterServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
    }

    @Test
    public void jwtSignedByServerIsAcceptedAndChangedPayloadRefused() throws Exception {
        LoginCenterServer.Account account = server.addAccount("7001001", "13800000001", "pass1234", "张三");
        String jwt = server.signJwt(account);

        assertTrue(JwtUtil.verifyByPublicKey(jwt, server.jwks()));

        // Only the payload segment is decoded and re-encoded, as unpadded base64url, with the card
        // number changed. The header and signature are kept, so the signature no longer matches.
        String[] parts = jwt.split("\\.");
        String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)
                .replace("7001001", "7001002");
        String forged = parts[0] + "." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "." + parts[2];
        assertFalse(JwtUtil.verifyByPublicKey(forged, server.jwks()));
    }

    @Test
    public void passwordEncryptedWithServerKeyIsDecryptedByServer() throws Exception {
        // Mixed Chinese and Latin text checks that characters beyond ASCII survive the round trip.
        String encrypted = RsaUtil.encryptByPublicKey("密码pass1234", server.passwordPublicKey());

        assertEquals("密码pass1234", server.decryptPassword(encrypted));
    }
}

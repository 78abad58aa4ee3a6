/*
 * Wraps FingerprintManager for a plain fingerprint check and for encrypting or decrypting one
 * string with an AES/CBC AndroidKeyStore key that requires user authentication.
 * authenticate(content, false) generates the key, prepares an encrypt cipher and starts a scan; on
 * success the ciphertext and IV are Base64-stored through SPUtils. authenticate(null, true)
 * rebuilds a decrypt cipher from the stored IV and, once the scan succeeds, decrypts the stored
 * ciphertext. Results, failure counts and errors go to the single AuthenticationCallback.
 * cancellationSignal marks a running scan and is cleared by success, error or stopAuthenticate.
 */
package com.welnodor.logincenter.module.biometric.fingerprint.base;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import com.blankj.utilcode.util.SPUtils;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * @类描述: 指纹授权管理：调起系统指纹识别，结果回调给 AuthenticationCallback；
 * authenticate(content, false) 用指纹保护的密钥加密保存内容，authenticate(null, true) 验证后解密取回
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintHelper {
    private static final String KEY_NAME = "login_center_fingerprint_key";
    private static final String SP_CIPHER = "fingerprint_cipher_content";
    private static final String SP_IV = "fingerprint_cipher_iv";

    private final FingerprintManager fingerprintManager;
    private AuthenticationCallback callback;
    private CancellationSignal cancellationSignal;
    /**
     * Accumulates across every scan this helper starts and is passed to onAuthenticationFail.
     */
    private int failCount;

    public interface AuthenticationCallback {
        void onAuthenticationSucceeded(String content);

        void onAuthenticationFail(int failCount);

        void onAuthenticationError(int errMsgId, CharSequence errString);
    }

    public FingerprintHelper(Context context) {
        fingerprintManager = context.getSystemService(FingerprintManager.class);
    }

    public void setCallback(AuthenticationCallback callback) {
        this.callback = callback;
    }

    /**
     * 仅识别指纹
     */
    public void authenticate() {
        start(null, null, false);
    }

    /**
     * @param content 需要加密保存的内容（isGet 为 false 时）
     * @param isGet   true 解密取回之前保存的内容；false 加密保存 content
     */
    public void authenticate(String content, boolean isGet) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            if (isGet) {
                // Needs an earlier successful encrypt run: CBC decryption only recovers the text
                // with the same IV that was saved then.
                byte[] iv = Base64.decode(SPUtils.getInstance().getString(SP_IV), Base64.DEFAULT);
                // Because the key requires user authentication, this cipher only works after the
                // fingerprint scan succeeds with it inside the CryptoObject.
                cipher.init(Cipher.DECRYPT_MODE, (SecretKey) keyStore.getKey(KEY_NAME, null), new IvParameterSpec(iv));
            } else {
                // Generating under the same alias replaces any earlier key, so content saved with
                // the old key can no longer be decrypted.
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                generator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setUserAuthenticationRequired(true)
                        .build());
                generator.generateKey();
                // No IV is supplied, so the keystore picks one; it is read back with getIV after
                // encryption and stored.
                cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(KEY_NAME, null));
            }
            start(new FingerprintManager.CryptoObject(cipher), content, isGet);
        } catch (Exception e) {
            if (callback != null) {
                callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, e.getMessage());
            }
        }
    }

    private void start(final FingerprintManager.CryptoObject cryptoObject, final String content, final boolean isGet) {
        // The local copy lets this scan's callback tell whether its own scan was canceled, even
        // after a newer scan has replaced the field.
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // Clearing the field marks the scan as finished, so isAuthenticate returns false.
                cancellationSignal = null;
                String resultContent = content;
                try {
                    if (cryptoObject != null && isGet) {
                        byte[] data = Base64.decode(SPUtils.getInstance().getString(SP_CIPHER), Base64.DEFAULT);
                        // Decrypts with the authenticated cipher. For plain authenticate() both
                        // cryptoObject and content are null, so success reports null.
                        resultContent = new String(result.getCryptoObject().getCipher().doFinal(data), StandardCharsets.UTF_8);
                    } else if (cryptoObject != null) {
                        Cipher cipher = result.getCryptoObject().getCipher();
                        // content must not be null in encrypt mode.
                        byte[] data = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
                        SPUtils.getInstance().put(SP_CIPHER, Base64.encodeToString(data, Base64.DEFAULT));
                        SPUtils.getInstance().put(SP_IV, Base64.encodeToString(cipher.getIV(), Base64.DEFAULT));
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS, e.getMessage());
                    }
                    // On a crypto failure only the error callback fires, never the success
                    // callback.
                    return;
                }
                if (callback != null) {
                    callback.onAuthenticationSucceeded(resultContent);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // Called for an unrecognised finger; the scan keeps running and cancellationSignal
                // stays set.
                failCount++;
                if (callback != null) {
                    callback.onAuthenticationFail(failCount);
                }
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                if (signal.isCanceled()) {
                    // 本次识别已由 stopAuthenticate 取消：它的取消回调可能在下一次识别开始后才到，不作错误上报，也不动下一次的 cancellationSignal
                    return;
                }
                cancellationSignal = null;
                if (callback != null) {
                    callback.onAuthenticationError(errMsgId, errString);
                }
            }
        }, null);
    }

    public void stopAuthenticate() {
        // Clearing the field at once lets a new scan start immediately; the old scan's cancel
        // error is filtered out through its own signal.isCanceled check.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * 是否正在识别指纹
     */
    public boolean isAuthenticate() {
        return cancellationSignal != null;
    }
}

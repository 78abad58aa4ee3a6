/*
 * Encrypts strings with an RSA public key and decrypts them with the private key, both through
 * RSA/ECB/PKCS1Padding. Keys arrive as Base64 text, X.509 for the public key and PKCS#8 for the
 * private one. Both public methods pass their bytes to rsaSplitCodec, which runs the cipher over
 * fixed-size chunks and joins the results, so input longer than one RSA block still works.
 * Ciphertext leaves as URL-safe Base64 and comes back through decodeBase64, which also reads that
 * alphabet; any failure is rethrown as a RuntimeException.
 */
package com.welnodor.logincenter.utils;

import org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加解密工具类
 * <p>
 * 在加解密数据时，由于RSA位数不同，支持的明文数据分组长度不同。具体与keysize有关。
 * 1。如果是512位RSA,支持最大long度数据为53，对应的密文分组结果长度应该为64，
 * 那么在对数据分组后需要加密和解密时，数据分割长度也必须为53，否则会出错。
 * 2. 如果是1024RSA，支持最大long度数据为117，
 * 3。如果是2048RSA,支持最大long度数据为245。
 * 其中支持的最大数据分段长度为支持的密文分段长度-11
 */
public class RsaUtil {
    /**
     * 加密算法RSA
     */
    public static final String ALGORITHM_RSA = "RSA";

    /**
     * 算法定义 RSA算法的默认密钥大小
     */
    public static final int ALGORITHM_RSA_PRIVATE_KEY_LENGTH = 2048;
    /**
     * 编码 编码方式
     */
    public static final String CHARSET = "UTF-8";

    /**
     * Plaintext is taken as UTF-8 bytes and the result is URL-safe Base64 with no padding.
     */
    public static String encryptByPublicKey(String plaintext, String publicKey) {
        try {
            //base64编码的公钥
            byte[] decoded = Base64.decodeBase64(publicKey);
            PublicKey pubKey = KeyFactory.getInstance(ALGORITHM_RSA).
                    generatePublic(new X509EncodedKeySpec(decoded));
            //RSA加密
            Cipher cipher = Cipher.getInstance("RSA" + "/" + "ECB" + "/" + "PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            return Base64.encodeBase64URLSafeString(rsaSplitCodec(cipher, Cipher.ENCRYPT_MODE,
                    plaintext.getBytes(CHARSET)));
        } catch (Exception e) {
            throw new RuntimeException("加密字符串[" + plaintext + "]时遇到异常", e);
        }
    }

    /***
     * * 解密
     *  @param cipherText                需要解密的数据
     * @param       privateKey                私钥
     * @return 解密后的字符串
     */
    public static String buildRSADecryptByPrivateKey(String cipherText, String privateKey) {
        try {
            // base64编码的私钥
            byte[] decoded = Base64.decodeBase64(privateKey);
            PrivateKey priKey = KeyFactory.getInstance("RSA").
                    generatePrivate(new PKCS8EncodedKeySpec(decoded));
            // RSA解密
            Cipher cipher = Cipher.getInstance("RSA" + "/" + "ECB" + "/" + "PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, priKey);
           // Decrypted blocks are joined before the UTF-8 decode, so a multi-byte character split
           // across two chunks is still rebuilt.
           return   new String(rsaSplitCodec(cipher, Cipher.DECRYPT_MODE, Base64.decodeBase64(cipherText)), CHARSET);
        } catch (Exception e) {
            throw new RuntimeException("解密字符串[" + cipherText + "]时遇到异常", e);
        }
    }

    /**
     * Chunk sizes follow the 2048-bit key length constant: decryption reads 256-byte ciphertext
     * blocks, while encryption takes at most 245 bytes per block because PKCS#1 padding needs 11
     * bytes.
     */
    private static byte[] rsaSplitCodec(Cipher cipher, int opmode, byte[] datas) {
        // 最大加密大小
        int maxBlock;
        if (opmode == Cipher.DECRYPT_MODE) {
            maxBlock = ALGORITHM_RSA_PRIVATE_KEY_LENGTH / 8;
        } else {
            maxBlock = ALGORITHM_RSA_PRIVATE_KEY_LENGTH / 8 - 11;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 偏移量
        int offSet = 0;
        // 加密、解密数据缓存
        byte[] buff;
        // 总大小
        int totalSize = datas.length;
        // 分段加密时第i段的起始位置
        int i = 0;
        // Each chunk gets its own doFinal, which resets the cipher to its initialized state so one
        // init covers every block.
        try {
            // 循环分段加密
            while (totalSize > offSet) {
                // 还有大于maxBlock的长度分段未加解密才继续分段，否则只对剩余部分加解密
                if (totalSize - offSet > maxBlock) {
                    // 剩余明文或密文长度大于maxBlock，则认为是分段大小为maxBlock的完整分段
                    buff = cipher.doFinal(datas, offSet, maxBlock);
                } else {
                    // 剩余明文或密文长度小于等于maxBlock，则为剩余部分
                    buff = cipher.doFinal(datas, offSet, totalSize - offSet);
                }
                // 把每一次加密或解密后拿到的buff写入到数组流里
                out.write(buff, 0, buff.length);
                // Example: 600 plaintext bytes split into 245, 245 and 110, each encrypting to 256
                // bytes, giving 768; decrypting those 768 bytes takes three 256-byte blocks.
                i++;
                // 重设偏移量，指向下一个分段
                offSet = i * maxBlock;
            }
        } catch (Exception e) {
            throw new RuntimeException("加解密阀值为[" + maxBlock + "]的数据时发生异常", e);
        }
        // 把流数据转为数组
        return out.toByteArray();
    }

}

/*
 * Decrypts message content: the Base64 text is decoded, AES-decrypted with the key's UTF-8 bytes,
 * and the plaintext is read as UTF-8.
 */
package com.sk.weichat.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密消息(isEncrypt为1)：内容为 AES/ECB/PKCS5Padding 密文的Base64，密钥为key的UTF-8字节
 */
public class CryptoUtil {

    public static String decrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 length must be 16, 24 or 32 bytes, otherwise init throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}

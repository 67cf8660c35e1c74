package com.ys.hbj.utils;

import android.util.Base64;

import com.ys.hbj.Log.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * H5 下发的支付参数的解密：AES/ECB/PKCS5Padding，密文为 Base64。
 */
public class FileAES {

    /**
     * 由用户 id 得到 16 位密钥：用户 id 的 MD5（32 位小写十六进制）取中间 16 位（第 9 到 24 位）。
     */
    public static String getMiKey(String userId) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(userId.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.substring(8, 24);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 解密 Base64 密文，返回 UTF-8 明文；密文或密钥不对时返回 null。
     */
    public static String decrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e("FileAES", "decrypt failed: " + e);
            return null;
        }
    }
}

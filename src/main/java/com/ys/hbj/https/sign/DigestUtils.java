/*
 * MD5 hex digest over a caller-chosen charset, used for request signing.
 */
package com.ys.hbj.https.sign;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 接口签名用的摘要
 */
public class DigestUtils {

    private DigestUtils() {
    }

    /**
     * 按 charset 编码后取 MD5，返回 32 位小写十六进制
     */
    public static String md5(String text, String charset) {
        try {
            // The charset is looked up by name, so a misspelled one raises
            // UnsupportedEncodingException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so 16 bytes always give 32
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both checked exceptions are rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}

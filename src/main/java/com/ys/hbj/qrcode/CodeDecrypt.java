package com.ys.hbj.qrcode;

import com.ys.hbj.utils.FileAES;

/**
 * 售货机二维码内容的解密：AES/ECB/PKCS5Padding，16 位密钥，密文为 Base64；失败时返回 null。
 */
public class CodeDecrypt {

    public static String decrypt(String text, String key) {
        return FileAES.decrypt(text, key);
    }
}

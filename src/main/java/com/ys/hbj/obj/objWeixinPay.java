/*
 * Read-only payment parameters parsed from JSON and copied into the WeChat SDK's PayReq.
 */
package com.ys.hbj.obj;

/**
 * 微信支付参数（订单页解密后的 JSON），用于 PayReq
 */
public class objWeixinPay {

    private String partnerid;
    private String prepayid;
    private String noncestr;
    /**
     * Kept as text, as it arrives in the JSON.
     */
    private String timestamp;
    /**
     * The server-made signature, passed through unchanged.
     */
    private String sign;

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}

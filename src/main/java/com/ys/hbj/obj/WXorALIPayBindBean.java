/*
 * Read-only binding status parsed from JSON.
 */
package com.ys.hbj.obj;

/**
 * 第三方账号是否已绑定手机（UserLoginIsBind）：isbind 为 "isbind" 或 "nobind"，phone 为绑定的手机号
 */
public class WXorALIPayBindBean {

    private String result_code;
    private String isbind;
    /**
     * Filled only when the account is bound.
     */
    private String phone;

    public String getResult_code() {
        return result_code;
    }

    public String getIsbind() {
        return isbind;
    }

    public String getPhone() {
        return phone;
    }
}

package com.ys.hbj.obj;

/**
 * 支付宝登录（UserLoginByAli）的返回：result_code 为 "T" 成功，userid 为登录的用户 id
 */
public class AilPayLoginBean {

    private String result_code;
    private String userid;

    public String getResult_code() {
        return result_code;
    }

    public String getUserid() {
        return userid;
    }
}

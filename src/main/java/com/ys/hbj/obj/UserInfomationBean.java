/*
 * Read-only user profile values parsed from JSON.
 */
package com.ys.hbj.obj;

/**
 * 用户中心的用户信息（GetUserInfoByID）：昵称、积分、头像文件名、优惠券数量
 */
public class UserInfomationBean {

    private String nickname;
    /**
     * Kept as text as sent by the server.
     */
    private String bonus;
    /**
     * A file name rather than a full address.
     */
    private String avatar;
    private String couponcount;

    public String getNickname() {
        return nickname;
    }

    public String getBonus() {
        return bonus;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCouponcount() {
        return couponcount;
    }
}

/*
 * Read-only like result parsed from JSON.
 */
package com.ys.hbj.obj;

/**
 * 视频点赞（SetVideoLike）的返回：return_type 为 "setlike"（点赞）或 "cancellike"（取消）
 */
public class YanXuanVideoZanBean {

    private String result_code;
    /**
     * Tells whether the call set or removed the like.
     */
    private String return_type;

    public String getResult_code() {
        return result_code;
    }

    public String getReturn_type() {
        return return_type;
    }
}

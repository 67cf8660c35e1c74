/*
 * Models a result with a string code, an untyped error message and a list of video records, each
 * record a nested bean of string fields. Callers set or read the three top-level values and walk
 * the list of ReturnDataBean items. No field is checked, converted or defaulted, so every unset
 * value reads back as null.
 */
package com.ys.hbj.obj;

import java.util.List;

public class YanXuanVideoList {

    private String result_code;
    /**
     * Declared as Object, so it can hold any type; callers must check its runtime type before
     * casting, or a ClassCastException follows.
     */
    private Object error_msg;
    /**
     * Null until set, which is a different state from an empty list, so check for null before
     * iterating.
     */
    private List<ReturnDataBean> return_data;

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public Object getError_msg() {
        return error_msg;
    }

    public void setError_msg(Object error_msg) {
        this.error_msg = error_msg;
    }

    public List<ReturnDataBean> getReturn_data() {
        return return_data;
    }

    public void setReturn_data(List<ReturnDataBean> return_data) {
        this.return_data = return_data;
    }

    public static class ReturnDataBean {

        private String VId;
        private String VName;
        /**
         * Counts are kept as text, so sorting them as strings puts them in the wrong order: "12"
         * sorts before "9". Parse them with Integer.parseInt first, which throws
         * NumberFormatException on non-digit text.
         */
        private String LikeNum;
        private String PlayNum;
        private String VImage;
        private String VUrl;
        private String CreateTime;
        private String IsShow;
        private String CreateUId;
        private String IsLike;

        public String getVId() {
            return VId;
        }

        public void setVId(String VId) {
            this.VId = VId;
        }

        public String getVName() {
            return VName;
        }

        public void setVName(String VName) {
            this.VName = VName;
        }

        public String getLikeNum() {
            return LikeNum;
        }

        public void setLikeNum(String likeNum) {
            LikeNum = likeNum;
        }

        public String getPlayNum() {
            return PlayNum;
        }

        public void setPlayNum(String playNum) {
            PlayNum = playNum;
        }

        public String getVImage() {
            return VImage;
        }

        public void setVImage(String VImage) {
            this.VImage = VImage;
        }

        public String getVUrl() {
            return VUrl;
        }

        public void setVUrl(String VUrl) {
            this.VUrl = VUrl;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public String getIsShow() {
            return IsShow;
        }

        public void setIsShow(String IsShow) {
            this.IsShow = IsShow;
        }

        public String getCreateUId() {
            return CreateUId;
        }

        public void setCreateUId(String CreateUId) {
            this.CreateUId = CreateUId;
        }

        public String getIsLike() {
            return IsLike;
        }

        public void setIsLike(String IsLike) {
            this.IsLike = IsLike;
        }
    }
}

/*
 * Carries three string fields, an error message, a phone code and a result code, each set and read
 * on its own with no validation or defaults.
 */
package com.ys.hbj.obj;

public class ThreeBDCodeBean {
    /**
     * error_msg : 成功
     * result_code : 000
     */

    private String error_msg;
    /**
     * This field is not in the sample in the comment above, so it stays null unless set.
     */
    private String phone_code;
    private String result_code;

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public void setPhone_code(String phone_code) {
        this.phone_code = phone_code;
    }

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }
}

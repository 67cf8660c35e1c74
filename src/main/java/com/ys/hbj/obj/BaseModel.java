/*
 * Holds a generic envelope of a code, a message and a typed payload, with a plain getter and
 * setter for each.
 */
package com.ys.hbj.obj;

import java.io.Serializable;

public class BaseModel<T> implements Serializable{

    /**
     * Code and Data are protected, so subclasses can read them directly, while Message is private
     * and reachable only through its accessors.
     */
    protected  String Code;
    private String Message;
    protected  T Data;


    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public T getData() {
        return Data;
    }

    public void setData(T data) {
        Data = data;
    }
}

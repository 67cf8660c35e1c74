package com.ys.hbj.https.http.model;

import android.content.Context;

import java.util.Map;

/**
 * HttpUtils 的回调，T 为返回内容（JSON）要解析成的类型，由子类的类型参数给出
 */
public abstract class HttpCallBack<T> {

    /**
     * 请求发出前由 HttpUtils 调用，转给 onPreExecute()
     */
    public void onPreExecute(Context context, Map<String, Object> params) {
        onPreExecute();
    }

    /**
     * 请求发出前（在调用 execute 的线程）
     */
    protected abstract void onPreExecute();

    /**
     * 请求成功，result 为解析好的返回内容（主线程）
     */
    public abstract void onSuccess(T result);

    /**
     * 请求失败或返回内容无法解析（主线程）
     */
    public abstract void OnError(Exception e);
}

/*
 * Builder for one asynchronous form POST whose JSON reply is parsed into the callback's type
 * argument. with() creates a fresh builder, Url and addParam fill it, and execute() calls
 * onPreExecute on the caller's thread, then sends through the shared OkHttpClient. OkHttp's worker
 * thread reads and parses the reply, and every outcome, success or error, is posted to the main
 * thread through MAIN. Each builder instance serves one request, since the parameter map only
 * grows.
 */
package com.ys.hbj.https.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ys.hbj.Log.Log;
import com.ys.hbj.https.NullStringToEmptyAdapterFactory;
import com.ys.hbj.https.http.model.HttpCallBack;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 链式请求：HttpUtils.with(ctx).Url(url).post().addParam(map).execute(callBack)
 * 以表单（application/x-www-form-urlencoded）POST 异步发出，返回的 JSON 按回调的类型参数用 Gson 解析，
 * 结果在主线程回调。可在任意线程调用。
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";
    /**
     * One client shared by all requests, so connections and threads are reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Every callback is delivered through this handler on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private String mUrl;
    /**
     * Insertion order is kept, so form fields are sent in the order they were added.
     */
    private final Map<String, Object> mParams = new LinkedHashMap<>();

    private HttpUtils(Context context) {
        this.mContext = context;
    }

    public static HttpUtils with(Context context) {
        return new HttpUtils(context);
    }

    public HttpUtils Url(String url) {
        this.mUrl = url;
        return this;
    }

    /**
     * 以表单 POST 请求（目前唯一的请求方式）
     */
    public HttpUtils post() {
        return this;
    }

    public HttpUtils addParam(Map<String, Object> params) {
        // Later maps overwrite equal keys from earlier ones.
        mParams.putAll(params);
        return this;
    }

    public <T> void execute(final HttpCallBack<T> callBack) {
        callBack.onPreExecute(mContext, mParams);

        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : mParams.entrySet()) {
            // Values are turned into text by concatenation, so a null value is sent as "null".
            form.add(entry.getKey(), entry.getValue() + "");
        }
        Request request = new Request.Builder().url(mUrl).post(form.build()).build();
        Log.e(TAG, "post " + mUrl + " " + mParams);

        // Resolved on the caller's thread before sending, so a callback without a usable type
        // argument fails here rather than inside the worker.
        final Type type = resultType(callBack);
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callBack, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept for both logging and parsing.
                String body = response.body().string();
                Log.e(TAG, mUrl + " => " + response.code() + " " + body);
                // Non-2xx statuses go to OnError even when the body holds JSON.
                if (!response.isSuccessful()) {
                    error(callBack, new IOException("HTTP " + response.code() + " " + mUrl));
                    return;
                }
                final T result;
                try {
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory())
                            .create();
                    // JsonSyntaxException is a RuntimeException, so malformed JSON reaches OnError
                    // through the catch below.
                    result = gson.fromJson(body, type);
                } catch (RuntimeException e) {
                    error(callBack, e);
                    return;
                }
                // fromJson returns null for an empty body, which is reported as an error instead
                // of passing null to onSuccess.
                if (result == null) {
                    error(callBack, new IOException("empty response " + mUrl));
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(result);
                    }
                });
            }
        });
    }

    private static void error(final HttpCallBack<?> callBack, final Exception e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.OnError(e);
            }
        });
    }

    /**
     * 回调类上 HttpCallBack<T> 的 T
     */
    private static Type resultType(HttpCallBack<?> callBack) {
        Class<?> cls = callBack.getClass();
        // Climbs until the direct parent is HttpCallBack; for new HttpCallBack<WXLoginBean>(){...}
        // that is the anonymous class itself, giving WXLoginBean.
        while (cls.getSuperclass() != HttpCallBack.class) {
            cls = cls.getSuperclass();
        }
        // Index 0 is T, the only type parameter of HttpCallBack.
        return ((ParameterizedType) cls.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}

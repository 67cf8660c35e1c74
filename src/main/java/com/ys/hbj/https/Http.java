/*
 * Sends the app's HTTP requests and turns their replies into maps for screens and callbacks, using
 * two client stacks. The OkHttp methods post a JSON or multipart body asynchronously. They report
 * empty, HTML or non-success replies through the caller's onCancel, and pass a map plus a routing
 * key to onSuccess. The FinalHttp methods post form parameters and, with no network, replay the
 * last reply cached under the request path; they cache each reply they parse and clear the stored
 * token and userId on a 403 code. Authenticated FinalHttp clients send userId, token and a sign
 * header derived from the date and the hour, while a shared static progress dialog with a counter
 * and a download dialog helper cover the UI side.
 */
package com.ys.hbj.https;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ys.hbj.Base_ACActivity;
import com.ys.hbj.Base_Activity;
import com.ys.hbj.Base_Fragment;
import com.ys.hbj.Log.Log;
import com.ys.hbj.R;
import com.ys.hbj.https.md5.MD5_;
import com.ys.hbj.https.sign.DigestUtils;
import com.ys.hbj.loginregister.LoginActivity;
import com.ys.hbj.obj.BaseModel;
import com.ys.hbj.obj.UserInfomationBean;
import com.ys.hbj.obj.WXLoginBean;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;

import y.com.mylibrary.ui.BaseActivity;

/**
 * Every member is static, so the dialog and counter below are shared by all callers in the
 * process, across activities and fragments alike.
 */
public class Http implements HttpConstant {

    /**
     * Number of showProgressDialog calls not yet matched by closeProgressDialog; the shared dialog
     * is dismissed only when this returns to zero.
     */
    static int count;
    /**
     * Created lazily by the first showProgressDialog or getProgressDialog call and then reused, so
     * it stays bound to the Context of whichever caller created it first.
     */
    static ProgressDialog dialog;

    /**
     * activity请求
     *
     * @param context
     * @param httpUrl
     * @param jsonObject
     */
    public static void requestPost(final Base_Activity context, final String httpUrl, final JsonObject jsonObject) {

        // The same JSON text chooses the URL below and is sent again as the request body, so
        // signature and body always describe one payload.
        String json = jsonObject.toString();
        Log.e("requestPost", "str=>" + json);

        // An empty object {} posts to the bare endpoint; any other payload goes to the endpoint
        // with the digest from getMd5 appended. Example: httpUrl "Login" with {} posts to the base
        // address followed by "Login", with nothing after it.
        String reqParamUrl = "";
        if (jsonObject == null || "{}".equals(json)) {
            reqParamUrl = "http://api.service.example:1003/api/HBWebApi/" + httpUrl;
        } else {
            reqParamUrl = getMd5(httpUrl, jsonObject);
            Log.e("requestPost", "reqParamUrl=>" + reqParamUrl);
        }

        String jsonParams = jsonObject.toString();
        // The body is sent as application/json in UTF-8, and a fresh OkHttpClient is built for
        // each call rather than shared.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams);
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(reqParamUrl)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once. OkHttp later calls onFailure or onResponse on one of its
        // background threads, so the Base_Activity callbacks run off the main thread and must
        // switch threads themselves before touching views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors such as no connection or a timeout become onCancel with the
                // generic request-error string; the exception itself is not passed on.
                context.onCancel("" + context.getString(R.string.rq_error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the whole body, so it can be consumed only once; every
                // check below works on this copy.
                String responseData = response.body().string();
                Log.e("requestPost ==>", "" + responseData);
                if (TextUtils.isEmpty(responseData)) {
                    context.onCancel("" + context.getString(R.string.rq_server_exception));
                } else {
                    // A reply beginning with <html> is taken as a server error page rather than
                    // JSON and is reported the same way as an empty reply.
                    if (responseData.startsWith("<html>")) {
                        context.onCancel("" + context.getString(R.string.rq_server_exception));
                    } else {
                        BaseModel baseModel;
                        try {
                            // The first pass reads only the envelope into BaseModel to inspect its
                            // code; malformed JSON ends the callback here with onCancel.
                            baseModel = new Gson().fromJson(responseData, BaseModel.class);
                        } catch (JsonSyntaxException e) {
                            context.onCancel("" + context.getString(R.string.rq_server_exception));
                            return;
                        }
                        // Only code "1" counts as success. The reply is then parsed a second time
                        // into a generic map with NullStringToEmptyAdapterFactory registered, and
                        // passed to onSuccess with httpUrl as the key that tells one screen's
                        // requests apart. Any other code forwards the server's message to onCancel
                        // unchanged.
                        if ("1".equals(baseModel.getCode())) {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory());
                            Gson gson = gsonBuilder.create();
                            Map<String, Object> map = gson.fromJson(responseData, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            context.onSuccess(map, httpUrl);
                        } else {
                            context.onCancel(baseModel.getMessage());
                        }
                    }
                }
            }
        });
    }


    /**
     * fragment请求
     *
     * @param context
     * @param httpUrl
     * @param jsonObject
     */
    public static void requestPost(final Base_Fragment context, final String httpUrl, final JsonObject jsonObject) {

        // The Fragment overload follows the Activity version step for step: the same URL choice,
        // body and reply checks.
        String json = jsonObject.toString();
        Log.e("requestPost", "str=>" + json);

        String reqParamUrl = "";
        if (jsonObject == null || "{}".equals(json)){
            reqParamUrl = "http://api.service.example:1003/api/HBWebApi/" + httpUrl;
        }else {
            reqParamUrl =getMd5(httpUrl, jsonObject);
            Log.e("requestPost", "reqParamUrl=>" + reqParamUrl);
        }

        String jsonParams = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams);
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(reqParamUrl)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The reply can arrive after the fragment has been detached, and getString on a
                // detached fragment throws IllegalStateException, so these failure reports are
                // dropped when isAdded is false.
                if (context.isAdded()) {
                    context.onCancel("" + context.getString(R.string.rq_error));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Log.e("responseData","responseData=>" + responseData);
                if (TextUtils.isEmpty(responseData)) {
                    if (context.isAdded()) {
                        context.onCancel("" + context.getString(R.string.rq_server_exception));
                    }
                } else {
                    if (responseData.startsWith("<html>")) {
                        if (context.isAdded()) {
                            context.onCancel("" + context.getString(R.string.rq_server_exception));
                        }
                    } else {
                        BaseModel baseModel;
                        try {
                            baseModel = new Gson().fromJson(responseData, BaseModel.class);
                        } catch (JsonSyntaxException e) {
                            if (context.isAdded()) {
                                context.onCancel("" + context.getString(R.string.rq_server_exception));
                            }
                            return;
                        }
                        // As in the Activity version, code "1" yields the null-tolerant map keyed
                        // by httpUrl, and any other code forwards the server message.
                        if ("1".equals(baseModel.getCode())) {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory());
                            Gson gson = gsonBuilder.create();
                            Map<String, Object> map = gson.fromJson(responseData, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            context.onSuccess(map, httpUrl);
                        } else {
                            context.onCancel(baseModel.getMessage());
                        }
                    }

                }
            }
        });
    }


    /**
     * 获取是否有消息接口
     *
     * @param context
     * @param httpUrl
     * @param jsonObject
     */
    public static void requestPost_news(final Base_Fragment context, final String httpUrl, final JsonObject jsonObject) {

        // Posts the JSON to httpUrl exactly as given, with no base prefix and no signature, and
        // expects a bare body of "1" or "0" instead of a JSON envelope.
        String jsonParams = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams);
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(httpUrl)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (context.isAdded()) {
                    context.onCancel("" + context.getString(R.string.rq_error));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    if (context.isAdded()) {
                        context.onCancel("" + context.getString(R.string.rq_server_exception));
                    }
                } else {
                    if (responseData.startsWith("<html>")) {
                        if (context.isAdded()) {
                            context.onCancel("" + context.getString(R.string.rq_server_exception));
                        }
                    } else {
                        Log.e("responseData ****", "" + responseData.toString());
                        // Either digit counts as success and is wrapped under "data". The fixed
                        // URL string passed as the second argument stands in for httpUrl as the
                        // routing key. Example: body "0" gives {data="0"}. Any other text cancels
                        // with a fixed failure message.
                        if (responseData.equals("1") || responseData.equals("0")) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("data", responseData);
                            context.onSuccess(map, "http://server.example/hamburger/UserCenterGetNewsNumIs?userid=");
                        } else {
                            context.onCancel("获取消息状态失败");
                        }
                    }

                }
            }
        });
    }


    /**
     * activity请求
     *
     * @param context
     * @param httpUrl
     * @param jsonObject
     */
    public static void requestPost(final Base_ACActivity context, final String httpUrl, final JsonObject jsonObject) {

        // Same flow as the Base_Activity overload, without the request logging; the parsed map is
        // logged just before onSuccess.
        String json = jsonObject.toString();
        String reqParamUrl = "";
        if (jsonObject == null || "{}".equals(json)){
            reqParamUrl = "http://api.service.example:1003/api/HBWebApi/" + httpUrl;
        }else {
            reqParamUrl =getMd5(httpUrl, jsonObject);
        }

        String jsonParams = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams);
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(reqParamUrl)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                context.onCancel("" + context.getString(R.string.rq_error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    context.onCancel("" + context.getString(R.string.rq_server_exception));
                } else {
                    if (responseData.startsWith("<html>")) {
                        context.onCancel("" + context.getString(R.string.rq_server_exception));
                    } else {
                        BaseModel baseModel;
                        try {
                            baseModel = new Gson().fromJson(responseData, BaseModel.class);
                        } catch (JsonSyntaxException e) {
                            context.onCancel("" + context.getString(R.string.rq_server_exception));
                            return;
                        }
                        if ("1".equals(baseModel.getCode())) {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory());
                            Gson gson = gsonBuilder.create();
                            Map<String, Object> map = gson.fromJson(responseData, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            Log.e("yanxuan", " map ==>" + map.toString());
                            context.onSuccess(map, httpUrl);
                        } else {
                            context.onCancel(baseModel.getMessage());
                        }
                    }

                }
            }
        });
    }

    /**
     * LoginActivity请求
     *
     * @param context
     * @param httpUrl
     * @param jsonObject
     */
    public static void requestPost(final LoginActivity context, final String httpUrl, final JsonObject jsonObject) {


        // Same flow again for the login screen; on a non-"1" code it also logs the message and the
        // code before calling onCancel.
        String json = jsonObject.toString();
        String reqParamUrl = "";
        if (jsonObject == null || "{}".equals(json)){
            reqParamUrl = "http://api.service.example:1003/api/HBWebApi/" + httpUrl;
        }else {
            reqParamUrl =getMd5(httpUrl, jsonObject);
        }

        String jsonParams = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams);
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(reqParamUrl)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                context.onCancel("" + context.getString(R.string.rq_error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    context.onCancel("" + context.getString(R.string.rq_server_exception));
                } else {
                    if (responseData.startsWith("<html>")) {
                        context.onCancel("" + context.getString(R.string.rq_server_exception));
                    } else {
                        BaseModel baseModel;
                        try {
                            baseModel = new Gson().fromJson(responseData, BaseModel.class);
                        } catch (JsonSyntaxException e) {
                            context.onCancel("" + context.getString(R.string.rq_server_exception));
                            return;
                        }
                        if ("1".equals(baseModel.getCode())) {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory());
                            Gson gson = gsonBuilder.create();
                            Map<String, Object> map = gson.fromJson(responseData, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            context.onSuccess(map, httpUrl);
                        } else {
                            Log.e("responseData >>", "message = " + baseModel.getMessage() + " Code=" + baseModel.getCode());
                            context.onCancel(baseModel.getMessage());
                        }
                    }

                }
            }
        });
    }


    /**
     * 微信登陆
     *
     * @param ctx
     * @param path
     * @param params
     * @param cb
     */

    public static void postALLCallBack_WX(final Context ctx, final String path, AjaxParams params, final AjaxCallBack<Map<String, Object>> cb) {
        // Sets the hostname verifier on the default Apache SSLSocketFactory, which is shared by
        // the whole process, so the setting applies to every client that uses that default
        // factory, not only this call.
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        // With no network the request is not sent. The last reply cached under this exact path is
        // replayed, and cb.onSuccess fires only when its Code is "1". An empty cache or any other
        // code returns without calling cb, so the caller gets neither success nor failure.
        if (!APPUtil.isNetworkConnected(ctx)) {
            try {
                String data = (String) SPUtils.get(ctx, path, "");
                if (!Tool.isEmpty(data)) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory());
                    Gson gson = gsonBuilder.create();
                    Map<String, Object> map = gson.fromJson(data, new TypeToken<Map<String, Object>>() {
                    }.getType());

                    final String msg = (String) map.get("msg");

                    // The comparison with "1" uses the text that Tool.getLongValue returns for
                    // Code, not the raw map value.
                    String code = Tool.getLongValue(map.get("Code"));
                    if ("1".equals(code)) {
                        cb.onSuccess(map);
                    }
                }

            } catch (Exception e) {
                // Any parse or cast failure on the cached text is reported only by a toast; cb is
                // not notified.
                e.printStackTrace();
                Tool.Toast(ctx, "返回数据异常，请联系管理员");
            }
            return;
        }
        if (params != null) {
            System.out.println("入参=" + params.toString());
        }

        // initFinalHttp_ returns a client without userId, token or sign headers, and path is used
        // as the complete URL rather than appended to getIp.
        final FinalHttp fh = initFinalHttp_(ctx);

        System.out.println("url参数=" + path);

        // Posts params form-encoded in UTF-8 with no extra headers; the anonymous callback
        // receives the raw text and converts it below.
        fh.post(path, null, params, "application/x-www-form-urlencoded; charset=utf-8", new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // cb hears about the failure first. The toast then tells a timeout apart from
                // other errors by the throwable's type and puts errorNo in front of the generic
                // message.
                super.onFailure(t, errorNo, strMsg);
                cb.onFailure(t, errorNo, strMsg);
                if(t instanceof SocketTimeoutException){
                    Tool.Toast(ctx, "请求超时");
                }else {
                    Tool.Toast(ctx, errorNo + "访问异常,请检查网络或稍后再试...");
                }
            }

            @Override
            public void onSuccess(String strResult) {
                super.onSuccess(strResult);
                try {
                    System.out.println("出参=" + strResult);
                    //json解析用法
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory());
                    Gson gson = gsonBuilder.create();
                    //json解析为map
                    Map<String, Object> map = gson.fromJson(strResult, new TypeToken<Map<String, Object>>() {
                    }.getType());

                    // Live replies to this method carry capitalised Message and Code keys, unlike
                    // postUpLoad and post2, which read lowercase ones.
                    final String msg = (String) map.get("Message");
                     String code = Tool.getLongValue(map.get("Code"));

                    // A non-"1" code shows the server message as a toast and does not call cb.
                    if ("1".equals(code)) {
                        cb.onSuccess(map);
                    } else {
                        Tool.Toast(ctx, msg);
                    }
                    // A 403 code clears the stored token and userId, so the next initFinalHttp
                    // call sends empty credentials and a sign computed from them.
                    if ("403".equals(code)) {
                        SPUtils.put(ctx, "token", Tool.getStringValue(""));
                        SPUtils.put(ctx, "userId", Tool.getStringValue(""));
                    }
                    // Every reply that parses reaches this line, successful or not, and replaces
                    // the cache entry for this path that the offline branch replays.
                    SPUtils.put(ctx, path, strResult);
                } catch (Exception e) {
                    e.printStackTrace();
                    Tool.Toast(ctx, "返回数据异常，请联系管理员");
                }
            }
        });
    }


    /**
     * post请求
     *
     * @param ctx
     * @param path
     * @param params
     * @param cb
     */
    public static void postALLCallBack(final Context ctx, final String path, AjaxParams params, final AjaxCallBack<Map<String, Object>> cb) {
        // Same steps as postALLCallBack_WX: offline replay, an unauthenticated client, path as the
        // full URL, and capitalised Code and Message keys online.
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        if (!APPUtil.isNetworkConnected(ctx)) {
            try {
                String data = (String) SPUtils.get(ctx, path, "");
                if (!Tool.isEmpty(data)) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory());
                    Gson gson = gsonBuilder.create();
                    Map<String, Object> map = gson.fromJson(data, new TypeToken<Map<String, Object>>() {
                    }.getType());

                    final String msg = (String) map.get("msg");
                    String code = Tool.getLongValue(map.get("Code"));
                    if ("1".equals(code)) {
                        cb.onSuccess(map);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Tool.Toast(ctx, "返回数据异常，请联系管理员");
            }
            return;
        }
        if (params != null) {
            System.out.println("入参=" + params.toString());
        }

        final FinalHttp fh = initFinalHttp_(ctx);

        System.out.println("url参数=" + path);

        fh.post(path, null, params, "application/x-www-form-urlencoded; charset=utf-8", new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                cb.onFailure(t, errorNo, strMsg);
                if(t instanceof SocketTimeoutException){
                    Tool.Toast(ctx, "请求超时");
                }else {
                    Tool.Toast(ctx, errorNo + "访问异常,请检查网络或稍后再试...");
                }
            }

            @Override
            public void onSuccess(String strResult) {
                super.onSuccess(strResult);
                try {
                    System.out.println("出参=" + strResult);
                    //json解析用法
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory());
                    Gson gson = gsonBuilder.create();
                    //json解析为map
                    Map<String, Object> map = gson.fromJson(strResult, new TypeToken<Map<String, Object>>() {
                    }.getType());

                    final String msg = (String) map.get("Message");
                    final String code = Tool.getLongValue(map.get("Code"));
                    if ("1".equals(code)) {

                        cb.onSuccess(map);
                    } else {
                        Tool.Toast(ctx, msg);
                    }
                    if ("403".equals(code)) {
                        SPUtils.put(ctx, "token", Tool.getStringValue(""));
                        SPUtils.put(ctx, "userId", Tool.getStringValue(""));
                    }
                    SPUtils.put(ctx, path, strResult);

                } catch (Exception e) {
                    e.printStackTrace();
                    Tool.Toast(ctx, "返回数据异常，请联系管理员");
                }
            }
        });
    }

    /***
     * 上传
     *
     * @param ctx
     * @param path
     * @param params
     * @param cb
     */
    public static void postUpLoad(final Context ctx, final String path, AjaxParams params, final AjaxCallBack<Map<String, Object>> cb) {
        // Unlike the two methods above, this one reads lowercase code and msg keys both offline
        // and online, and sends its request through an authenticated client.
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        if (!APPUtil.isNetworkConnected(ctx)) {
            try {
                String data = (String) SPUtils.get(ctx, path, "");
                if (!Tool.isEmpty(data)) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory());
                    Gson gson = gsonBuilder.create();
                    Map<String, Object> map = gson.fromJson(data, new TypeToken<Map<String, Object>>() {
                    }.getType());

                    final String msg = (String) map.get("msg");
                    String code = Tool.getLongValue(map.get("code"));
                    if ("1".equals(code)) {
                        cb.onSuccess(map);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Tool.Toast(ctx, "返回数据异常，请联系管理员");
            }
            return;
        }
        if (params != null) {
            System.out.println("入参=" + params.toString());
        }

        // initFinalHttp attaches userId, token and sign. The URL is the stored base address plus
        // path; for example, the default base address followed by "Upload".
        final FinalHttp fh = initFinalHttp(ctx);
        String apiHost = getIp(ctx);
        String url = apiHost + path;

        System.out.println("url参数=" + url);

        // This overload gives no explicit content type, leaving the body encoding to AjaxParams,
        // whereas the other posts force form-urlencoded.
        fh.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                cb.onFailure(t, errorNo, strMsg);
                if(t instanceof SocketTimeoutException){
                    Tool.Toast(ctx, "请求超时");
                }else {
                    Tool.Toast(ctx, errorNo + "访问异常,请检查网络或稍后再试...");
                }
            }

            @Override
            public void onSuccess(String strResult) {
                super.onSuccess(strResult);
                try {
                    System.out.println("出参=" + strResult);
                    //json解析用法
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory());
                    Gson gson = gsonBuilder.create();
                    //json解析为map
                    Map<String, Object> map = gson.fromJson(strResult, new TypeToken<Map<String, Object>>() {
                    }.getType());

                    final String msg = (String) map.get("msg");
                    final String code = Tool.getLongValue(map.get("code"));
                    if ("1".equals(code)) {

                        cb.onSuccess(map);
                    } else {
                        Tool.Toast(ctx, msg);
                    }
                    if ("403".equals(code)) {
                        SPUtils.put(ctx, "token", Tool.getStringValue(""));
                        SPUtils.put(ctx, "userId", Tool.getStringValue(""));
                    }
                    // The cache key is path alone, not the full URL, so replies fetched from
                    // different base addresses share one entry.
                    SPUtils.put(ctx, path, strResult);

                } catch (Exception e) {
                    e.printStackTrace();
                    Tool.Toast(ctx, "返回数据异常，请联系管理员");
                }
            }
        });
    }


    /**
     * post请求
     *
     * @param ctx
     * @param path
     * @param params
     * @param cb
     */
    public static void post2(final Context ctx, final String path, AjaxParams params, final AjaxCallBack<Map<String, Object>> cb) {
        // Authenticated like postUpLoad and reads lowercase keys, but sends form-urlencoded and
        // logs neither the request nor the reply.
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        if (!APPUtil.isNetworkConnected(ctx)) {
            try {
                String data = (String) SPUtils.get(ctx, path, "");
                if (!Tool.isEmpty(data)) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory());
                    Gson gson = gsonBuilder.create();
                    Map<String, Object> map = gson.fromJson(data, new TypeToken<Map<String, Object>>() {
                    }.getType());

                    final String msg = (String) map.get("msg");
                    String code = Tool.getLongValue(map.get("code"));
                    if ("1".equals(code)) {
                        cb.onSuccess(map);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Tool.Toast(ctx, "返回数据异常，请联系管理员");
            }
            return;
        }

        final FinalHttp fh = initFinalHttp(ctx);
        String apiHost = getIp(ctx);
        String url = apiHost + path;
        fh.post(url, null, params, "application/x-www-form-urlencoded; charset=utf-8", new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                cb.onFailure(t, errorNo, strMsg);
                if(t instanceof SocketTimeoutException){
                    Tool.Toast(ctx, "请求超时");
                }else {
                    Tool.Toast(ctx, errorNo + "访问异常,请检查网络或稍后再试...");
                }
            }

            @Override
            public void onSuccess(String strResult) {
                super.onSuccess(strResult);
                try {
                    //json解析用法
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory());
                    Gson gson = gsonBuilder.create();
                    //json解析为map
                    Map<String, Object> map = gson.fromJson(strResult, new TypeToken<Map<String, Object>>() {
                    }.getType());

                    final String msg = (String) map.get("msg");
                    final String code = Tool.getLongValue(map.get("code"));
                    // Success handling differs from the other posts. A non-"1" code still shows a
                    // toast, but cb.onSuccess is called for every code except 403, so callers must
                    // check code in the map themselves. Example: code "2" shows msg and also
                    // reaches cb.onSuccess; code "403" shows a toast, clears credentials and skips
                    // cb.
                    if (!"1".equals(code)) {
                        Tool.Toast(ctx, msg);
                    }
                    if ("403".equals(code)) {
                        SPUtils.put(ctx, "token", Tool.getStringValue(""));
                        SPUtils.put(ctx, "userId", Tool.getStringValue(""));
                    } else {
                        cb.onSuccess(map);
                    }
                    SPUtils.put(ctx, path, strResult);

                } catch (Exception e) {
                    e.printStackTrace();
                    Tool.Toast(ctx, "返回数据异常，请联系管理员");
                }
            }
        });
    }

    /**
     * 带进度条下载
     *
     * @param ctx
     * @param path         下载路径
     * @param isResume     true:是否断点续传
     * @param fileSavePath 下载至文件夹
     * @param cb
     */
    public static void downloadProgressDialog(final Context ctx, String path, boolean isResume, String fileSavePath,
                                              final AjaxCallBack<File> cb) {

        // With no network it returns at once without showing a dialog or calling cb.
        if (!AppUtils.isNetworkConnected(ctx)) {
            return;
        }

        // A new non-cancelable dialog is made for each download, so only the onSuccess or
        // onFailure below can close it.
        final ProgressDialog mDownloadDialog = getProgressDialogDL(ctx);
        mDownloadDialog.show();

        final FinalHttp fh = initFinalHttp(ctx);
        // isResume is passed to FinalHttp to continue an existing partial file at fileSavePath
        // instead of starting over.
        fh.download(path, fileSavePath, isResume, new AjaxCallBack<File>() {
            @Override
            public void onLoading(long count, long current) {
                // cb is told first, then the bar shows a percentage. Example: count 2000 and
                // current 500 give 500*100/2000 = 25. The multiplication happens in long before
                // the cast to int.
                cb.onLoading(count, current);
                int progress = (int) (current * 100 / count);
                mDownloadDialog.setProgress(progress);
            }

            @Override
            public void onSuccess(File t) {
                // The dialog is dismissed before cb is notified, and only if it is still showing.
                if (mDownloadDialog.isShowing()) {
                    mDownloadDialog.dismiss();
                }
                super.onSuccess(t);
                cb.onSuccess(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (mDownloadDialog.isShowing()) {
                    mDownloadDialog.dismiss();
                }
                super.onFailure(t, errorNo, strMsg);
                cb.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 无进度条下载
     *
     * @param ctx
     * @param path
     * @param isResume
     * @param fileSavePath
     * @param cb
     */
    public static void downloadNoProgressDialog(final Context ctx, String path, boolean isResume, String fileSavePath,
                                                final AjaxCallBack<File> cb) {

        // The same download without any UI; each FinalHttp callback is passed straight through to
        // cb.
        if (!APPUtil.isNetworkConnected(ctx)) {
            return;
        }
        final FinalHttp fh = initFinalHttp(ctx);
        fh.download(path, fileSavePath, isResume, new AjaxCallBack<File>() {

            @Override
            public void onLoading(long count, long current) {
                cb.onLoading(count, current);
            }

            @Override
            public void onSuccess(File t) {
                super.onSuccess(t);
                cb.onSuccess(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                cb.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Builds a new horizontal dialog on each call. ProgressDialog's default maximum of 100 matches
     * the percentages set in onLoading.
     */
    private static ProgressDialog getProgressDialogDL(Context ctx) {
        final ProgressDialog mDownloadDialog = new ProgressDialog(ctx);
        mDownloadDialog.setMessage("正在下载中...");

        // 水平进度条
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadDialog.incrementProgressBy(1);
        mDownloadDialog.setCancelable(false);

        return mDownloadDialog;
    }

    /**
     * Returns the shared dialog, creating it on first use, without showing it or changing count.
     */
    private static Dialog getProgressDialog(Context ctx) {
        if (dialog == null) {
            dialog = new ProgressDialog(ctx);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("正在拼命加载...");
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    /**
     * Decrements the counter and dismisses only when it reaches zero. Example: two shows and then
     * one close leave count at 1 and the dialog still up. An exception from dismiss is caught and
     * printed.
     */
    private static void closeProgressDialog() {
        try {
            count--;
            if (count == 0) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * count is incremented even when the activity is finishing and nothing is shown, so each show
     * must be paired with exactly one close to bring the counter back to zero.
     */
    private static void showProgressDialog(Activity ctx) {
        try {
            if (dialog == null) {
                dialog = new ProgressDialog(ctx);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("正在拼命加载...");
            }
            if (!ctx.isFinishing()) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
            count++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MD5接口加密
     *
     * @param httpUrl
     * @return
     */
    private static String getMd5(String httpUrl, JsonObject jsonObject) {
        // Returns base endpoint + httpUrl + digest. The JSON text is upper-cased before hashing,
        // so payloads that differ only in letter case get the same digest. Example: {"a":"b"} is
        // hashed as {"A":"B"}, and the result is appended with no separator.
        String reqParamUrl = "http://api.service.example:1003/api/HBWebApi/" + httpUrl;
        String string = jsonObject.toString();
        String upperJson = string.toUpperCase();
        String signature = DigestUtils.md5(upperJson, "utf-8");
        reqParamUrl = reqParamUrl + signature;
        return reqParamUrl;
    }

    /**
     * 获取FinalHttp
     *
     * @param ctx
     * @return
     */
    public static FinalHttp initFinalHttp_(final Context ctx) {
        //获取FinalHttp
        FinalHttp fh = new FinalHttp();
        // A 60-second timeout and 3 retries per request; no auth headers are added.
        fh.configTimeout(60 * 1000);
        fh.configRequestExecutionRetryCount(3);
        return fh;
    }

    /**
     * 获取FinalHttp
     *
     * @param ctx
     * @return
     */
    public static FinalHttp initFinalHttp(final Context ctx) {
        // Credentials come from SPUtils with empty defaults, so a logged-out user still gets a
        // sign computed from an empty userId and token. Headers are fixed when the client is
        // built, and the sign depends on the date and hour, so a client is built for each request.
        String token = (String) SPUtils.get(ctx, "token", "");
        String userId = (String) SPUtils.get(ctx, "userId", "");
        String sign = genSign(userId, token);
        //获取FinalHttp
        FinalHttp fh = new FinalHttp();
        fh.addHeader("userId", userId);
        fh.addHeader("token", token);
        fh.addHeader("sign", sign);
        fh.configTimeout(60 * 1000);
        fh.configRequestExecutionRetryCount(3);
        return fh;
    }

    /**
     * 加密获取sign
     *
     * @param sign
     * @return
     */
    public static String genSign_(String sign) {
        // The input is printed and its MD5 is returned as is, with no date or hour mixed in,
        // unlike genSign.
        System.out.println("sign=" + sign);
        return MD5_.md5(sign);
    }

    /**
     * 加密获取sign
     *
     * @param userId
     * @param token
     * @return
     */
    public static String genSign(String userId, String token) {

        // The first digest is MD5(userId + token + yyyyMMdd date); it is then hashed again once
        // for each elapsed hour of the day, with token appended each round. Example: at 14:05 the
        // first digest is followed by 14 rounds of md5(md5 + token); from 00:00 to 00:59 the first
        // digest is returned unchanged.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        Date myDate = new Date();
        String date = fmt.format(myDate);
        String sign = userId + token + date;
        System.out.println("userId=" + userId);
        String md5 = MD5_.md5(sign);
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < calendar.get(Calendar.HOUR_OF_DAY); i++) {
            md5 = MD5_.md5(md5 + token);
        }
        System.out.println("HOUR_OF_DAY=" + calendar.get(Calendar.HOUR_OF_DAY));
        return md5;
    }

    /**
     * Shows the toast at once and again every 3000 ms, then after duration ms cancels the toast
     * and both timers. Example: duration 7000 shows it at 0, 3000 and 6000 ms and cancels it at
     * 7000. Both TimerTasks run on Timer threads, not the main thread.
     */
    public static void showMyToast(final Toast toast, final int duration) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);
        final Timer stopTimer = new Timer();
        stopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
                stopTimer.cancel();
            }
        }, duration);
    }


    /**
     * Base address read from the SPUtils key "ip", falling back to the default endpoint; the
     * empty-string prefix turns the stored Object into a String.
     */
    public static String getIp(Context ctx) {
        String ip = "" + SPUtils.get(ctx,
                "ip",
                "http://api.service.example:1003/api/HBWebApi/");
        return ip;
    }


    public static void requestPostPersionInfo(final Base_Fragment context, final String httpUrl, final JsonObject jsonObject) {


        // Posts the JSON to httpUrl as given, unsigned; every failure path reports the
        // user_info_failer string rather than the generic request strings.
        String jsonParams = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams);
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(httpUrl)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (context.isAdded()) {
                    context.onCancel("" + context.getString(R.string.user_info_failer));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    if (context.isAdded()) {
                        context.onCancel("" + context.getString(R.string.user_info_failer));
                    }
                } else {
                    if (responseData.startsWith("<html>")) {
                        if (context.isAdded()) {
                            context.onCancel("" + context.getString(R.string.user_info_failer));
                        }
                    } else {
                        Log.e("responseData >>", "" + responseData.toString());
                        // A bare "0" body means no user info. Anything else is parsed straight
                        // into UserInfomationBean, placed under "data" and sent with a fixed URL
                        // string as the routing key; a parse error of any kind falls back to
                        // onCancel.
                        if (!"0".equals(responseData.toString())) {
                            try {
                                UserInfomationBean userInfo = new Gson().fromJson(responseData, new TypeToken<UserInfomationBean>() {
                                }.getType());
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("data", userInfo);
                                context.onSuccess(map, "http://server.example/hamburger/GetUserInfoByID?uid=");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("responseData >>", "shuj");
                                if (context.isAdded()) {
                                    context.onCancel("" + context.getString(R.string.user_info_failer));
                                }
                            }
                        } else {
                            if (context.isAdded()) {
                                context.onCancel("" + context.getString(R.string.user_info_failer));
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * activity请求
     *
     * @param context
     * @param httpUrl
     * @param map
     */
    public static void requestWXPost(final BaseActivity context, final String httpUrl, final Map map) {


        // The map becomes a multipart form through appendBody, so its values may be a File or a
        // List of Files as well as plain values.
        RequestBody body = appendBody(map);
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(httpUrl)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                context.onCancel("" + context.getString(R.string.rq_error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                if (TextUtils.isEmpty(responseData)) {
                    context.onCancel("" + context.getString(R.string.rq_server_exception));
                } else {
                    if (responseData.startsWith("<html>")) {
                        context.onCancel("" + context.getString(R.string.rq_server_exception));
                    } else {
                        Log.e("wechat", "*******" + responseData.toString());
                        WXLoginBean wxLoginBean;
                        try {
                            wxLoginBean = new Gson().fromJson(responseData, new TypeToken<WXLoginBean>() {
                            }.getType());
                        } catch (JsonSyntaxException e) {
                            context.onCancel("" + context.getString(R.string.rq_server_exception));
                            return;
                        }
                        // Success here means result_code "T", not code "1". On success the reply
                        // is parsed again into a null-tolerant map; otherwise error_msg goes to
                        // onCancel. Both calls run on OkHttp's background thread.
                        if ("T".equals(wxLoginBean.getResult_code())) {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory());
                            Gson gson = gsonBuilder.create();
                            Map<String, Object> mapWeixin = gson.fromJson(responseData, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            context.onSuccess(mapWeixin, httpUrl);
                        } else {
                            context.onCancel(wxLoginBean.getError_msg());
                        }
                    }

                }
            }
        });
    }

    /****
     * 构建 multipart 表单请求体
     *
     * @param params
     * @return
     */
    protected static RequestBody appendBody(Map<String, Object> params) {
        // The FORM type produces multipart/form-data. Callers must supply at least one entry,
        // because OkHttp's build() throws IllegalStateException for a body with no parts, and a
        // null or empty map adds none.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addParams(builder, params);
        return builder.build();
    }

    private static void addParams(MultipartBody.Builder builder, Map<String, Object> params) {
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                Object object = params.get(key);
                // A single File becomes a file part under its own key, with its name as the
                // filename and a content type guessed from its path.
                if (object instanceof File) {
                    File file = (File) object;
                    builder.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse(guessMimeType(file.getAbsolutePath())), file));
                } else if (object instanceof List) {
                    List<File> files = (List<File>) object;
                    for (int i = 0; i < files.size(); i++) {
                        File file = files.get(i);
                        builder.addFormDataPart(key + i, file.getName(), RequestBody.create(MediaType.parse(guessMimeType(file.getAbsolutePath())), file));
                    }
                } else {
                    // Any other value is sent as its string form, and a null value becomes the
                    // text "null".
                    builder.addFormDataPart(key, object + "");
                }
            }
        }
    }


    /**
     * Looks the whole path up in the JDK file-name map; an extension the map doesn't know falls
     * back to application/octet-stream.
     */
    private static String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }
}

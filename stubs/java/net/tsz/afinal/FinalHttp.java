// Stand-in for the afinal library's FinalHttp: asynchronous HTTP through OkHttp, with results called back on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FinalHttp {

    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final String FORM = "application/x-www-form-urlencoded";
    /**
     * Progress goes out at most once per second, whatever the callback asks for; in afinal the
     * callback's progress(boolean, int) setting decides whether onLoading fires and how often.
     */
    private static final int PROGRESS_RATE = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> clientHeaders = new LinkedHashMap<>();
    // 原库默认：超时 10 秒，失败重试 5 次
    private int timeout = 10 * 1000;
    private int retryCount = 5;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void configRequestExecutionRetryCount(int count) {
        this.retryCount = count;
    }

    /** 之后每个请求都带上这个请求头 */
    public void addHeader(String header, String value) {
        clientHeaders.put(header, value);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        post(url, null, params, FORM, callBack);
    }

    /** headers：这次请求另加的请求头，可为 null */
    public void post(String url, Headers headers, AjaxParams params, String contentType,
                     final AjaxCallBack<String> callBack) {
        final Request.Builder builder = newRequest(url);
        if (headers != null) {
            for (int i = 0; i < headers.size(); i++) {
                builder.addHeader(headers.name(i), headers.value(i));
            }
        }
        MediaType type = MediaType.parse(contentType != null ? contentType : FORM);
        builder.post(RequestBody.create(type, params == null ? "" : params.getParamString()));
        // The callback's onStart is never called here; afinal calls onStart before the request
        // begins.
        EXECUTOR.execute(() -> {
            try (Response response = execute(builder.build())) {
                if (response.code() >= 300) {
                    fail(callBack, response, "response status error code:" + response.code());
                    return;
                }
                final String body = response.body().string();
                mainHandler.post(() -> callBack.onSuccess(body));
            } catch (final IOException e) {
                mainHandler.post(() -> callBack.onFailure(e, 0, e.getMessage()));
            }
        });
    }

    /** 下载到 target；isResume 时从已有文件的长度处续传 */
    public void download(String url, final String target, final boolean isResume, final AjaxCallBack<File> callBack) {
        // Nothing is returned, so a download that has started cannot be stopped; afinal's download
        // returns an HttpHandler whose stop() ends it.
        final Request.Builder builder = newRequest(url);
        EXECUTOR.execute(() -> {
            File file = new File(target);
            long existing = isResume && file.exists() ? file.length() : 0;
            if (existing > 0) {
                builder.header("RANGE", "bytes=" + existing + "-");
            }
            try (Response response = execute(builder.build())) {
                if (response.code() >= 300) {
                    String msg = "response status error code:" + response.code();
                    if (response.code() == 416 && isResume) {
                        msg += " \n maybe you have download complete.";
                    }
                    fail(callBack, response, msg);
                    return;
                }
                boolean append = existing > 0 && response.code() == 206;
                long current = append ? existing : 0;
                final long count = response.body().contentLength() + current;
                long lastNotice = 0;
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        long now = SystemClock.uptimeMillis();
                        if (now - lastNotice >= PROGRESS_RATE) {
                            lastNotice = now;
                            final long done = current;
                            mainHandler.post(() -> callBack.onLoading(count, done));
                        }
                    }
                }
                final long done = current;
                mainHandler.post(() -> {
                    callBack.onLoading(count, done);
                    callBack.onSuccess(file);
                });
            } catch (final IOException e) {
                mainHandler.post(() -> callBack.onFailure(e, 0, e.getMessage()));
            }
        });
    }

    private Request.Builder newRequest(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> h : clientHeaders.entrySet()) {
            builder.header(h.getKey(), h.getValue());
        }
        return builder;
    }

    /** 网络异常时重试（超时与域名无法解析不重试），最多 retryCount 次 */
    private Response execute(Request request) throws IOException {
        OkHttpClient client = BASE_CLIENT.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        int executions = 0;
        while (true) {
            try {
                return client.newCall(request).execute();
            } catch (IOException e) {
                executions++;
                if (e instanceof InterruptedIOException || e instanceof UnknownHostException
                        || executions > retryCount) {
                    throw e;
                }
            }
        }
    }

    private void fail(final AjaxCallBack<?> callBack, Response response, final String msg) {
        final int code = response.code();
        final IOException e = new IOException(code + " " + response.message());
        mainHandler.post(() -> callBack.onFailure(e, code, msg));
    }
}

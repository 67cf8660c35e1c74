package com.ys.hbj.version;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;

import com.ys.hbj.Log.Log;
import com.ys.hbj.obj.UpdateInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 版本更新：读取更新地址上的 update.xml，与本应用的版本号比较；下载新版安装包并调起安装。
 * <p>
 * update.xml 格式：
 * <pre>
 * &lt;update&gt;
 *     &lt;versionCode&gt;5&lt;/versionCode&gt;          新版本的 versionCode（整数，大于本应用的才算有更新）
 *     &lt;versionName&gt;1.0.5&lt;/versionName&gt;      显示给用户的版本名
 *     &lt;content&gt;修复已知问题&lt;/content&gt;          更新说明
 *     &lt;url&gt;http://.../app-v1.0.5.apk&lt;/url&gt;  安装包下载地址
 * &lt;/update&gt;
 * </pre>
 * 下载的安装包存为应用私有目录 files/update/ 下的 apkName，经 FileProvider（authority 为
 * 包名 + ".fileprovider"）交给系统安装。
 * 所有回调都在主线程；cancelDownload() 之后不再回调（除 downloadCanceled）。
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";

    private final Context mContext;
    private final String mApkName;
    private final String mUpdateXmlUrl;
    private final UpdateCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient mClient = new OkHttpClient();

    private UpdateInfo mUpdateInfo;
    private File mApkFile;
    private volatile boolean mCanceled;
    private volatile Call mDownloadCall;

    public UpdateManager(Context context, String apkName, String updateXmlUrl, UpdateCallback callback) {
        this.mContext = context;
        this.mApkName = apkName;
        this.mUpdateXmlUrl = updateXmlUrl;
        this.mCallback = callback;
    }

    public UpdateInfo getUpdataInfo() {
        return mUpdateInfo;
    }

    /**
     * 检查更新，结果回调 checkUpdateCompleted(是否有新版本, 更新说明或出错信息)
     */
    public void checkUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean hasUpdate = false;
                CharSequence message;
                try {
                    Request request = new Request.Builder().url(mUpdateXmlUrl).build();
                    String xml;
                    try (Response response = mClient.newCall(request).execute()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        xml = response.body().string();
                    }
                    UpdateInfo info = parse(xml);
                    mUpdateInfo = info;
                    long current = currentVersionCode();
                    hasUpdate = info.getVersionCode() > current;
                    message = info.getContent();
                    Log.e(TAG, "current=" + current + " server=" + info.getVersionCode() + " " + info.getVersionName());
                } catch (Exception e) {
                    Log.e(TAG, "checkUpdate failed: " + e);
                    message = e.toString();
                }
                final boolean result = hasUpdate;
                final CharSequence info = message;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCanceled) {
                            mCallback.checkUpdateCompleted(result, info);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 下载新版安装包：进度回调 downloadProgressChanged(0-100)，结束回调 downloadCompleted
     */
    public void downloadPackage() {
        final UpdateInfo info = mUpdateInfo;
        mCanceled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(mContext.getFilesDir(), "update");
                File file = new File(dir, mApkName);
                try {
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    Call call = mClient.newCall(new Request.Builder().url(info.getUrl()).build());
                    mDownloadCall = call;
                    try (Response response = call.execute()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        ResponseBody body = response.body();
                        long total = body.contentLength();
                        long done = 0;
                        int lastProgress = -1;
                        byte[] buffer = new byte[8192];
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                            int n;
                            while (!mCanceled && (n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                                done += n;
                                if (total > 0) {
                                    int progress = (int) (done * 100 / total);
                                    if (progress != lastProgress) {
                                        lastProgress = progress;
                                        postProgress(progress);
                                    }
                                }
                            }
                        }
                    }
                    if (mCanceled) {
                        file.delete();
                        postCanceled();
                        return;
                    }
                    mApkFile = file;
                    postCompleted(true, "");
                } catch (Exception e) {
                    file.delete();
                    if (mCanceled) {
                        postCanceled();
                    } else {
                        Log.e(TAG, "download failed: " + e);
                        postCompleted(false, e.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * 取消下载；此后本对象不再回调（除 downloadCanceled）
     */
    public void cancelDownload() {
        mCanceled = true;
        Call call = mDownloadCall;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * 调起系统安装下载好的安装包
     */
    public void update() {
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mApkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }

    private long currentVersionCode() throws PackageManager.NameNotFoundException {
        PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        return PackageInfoCompat.getLongVersionCode(pi);
    }

    private static UpdateInfo parse(String xml) throws Exception {
        UpdateInfo info = new UpdateInfo();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("versionCode".equals(name)) {
                info.setVersionCode(Integer.parseInt(parser.nextText().trim()));
            } else if ("versionName".equals(name)) {
                info.setVersionName(parser.nextText().trim());
            } else if ("content".equals(name)) {
                info.setContent(parser.nextText().trim());
            } else if ("url".equals(name)) {
                info.setUrl(parser.nextText().trim());
            }
        }
        return info;
    }

    private void postProgress(final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCanceled) {
                    mCallback.downloadProgressChanged(progress);
                }
            }
        });
    }

    private void postCompleted(final boolean success, final CharSequence errorMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCanceled) {
                    mCallback.downloadCompleted(success, errorMsg);
                }
            }
        });
    }

    private void postCanceled() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.downloadCanceled();
            }
        });
    }

    public interface UpdateCallback {

        /**
         * 检查更新结束：hasUpdate 是否有新版本，updateInfo 为更新说明（出错时为出错信息）
         */
        void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo);

        /**
         * 下载进度 0-100
         */
        void downloadProgressChanged(int progress);

        /**
         * 下载已取消
         */
        void downloadCanceled();

        /**
         * 下载结束：sucess 是否成功，errorMsg 为失败原因
         */
        void downloadCompleted(Boolean sucess, CharSequence errorMsg);
    }
}

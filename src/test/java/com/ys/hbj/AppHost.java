/*
 * Shared host for the launch run and the tests. It starts a local backend server in the process
 * and routes HTTP through it with proxy system properties. It then starts the main screen, grants
 * the permission request, feeds a location and polls until both the main looper and the backend
 * have been quiet. The static server field connects these steps: settle reads its request time,
 * and stopBackend clears it and resets process-wide EventBus and FileProvider caches between
 * tests.
 */
package com.ys.hbj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.BackendServer;

/**
 * 启动与测试共用的宿主：在进程内起后端替代并用代理设置指向它，像用户一样允许权限，
 * 给出定位，等请求都有了回答、主线程空闲。
 */
public final class AppHost {

    /**
     * The default device position that startMain and the tests feed into both location providers.
     */
    public static final double LAT = 22.5431, LNG = 114.0579;
    /**
     * The server currently in use, or null after stopBackend; settle checks it to see whether
     * requests are still arriving.
     */
    public static BackendServer server;

    private AppHost() {
    }

    /** 起后端替代（每次都从数据文件重新加载），把 HTTP 代理指向它。 */
    public static BackendServer startBackend() {
        // Only one server runs at a time, so any earlier one is stopped before a new one starts.
        if (server != null) {
            server.stop();
        }
        try {
            server = BackendServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The system proxy properties route the app's plain HTTP calls to the local server,
        // whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** 起后端替代，数据换成 data.json 按 (原文, 新文) 逐对替换后的一份（测试要的另一种数据）。 */
    public static BackendServer startBackend(String... replacements) {
        try {
            String data = java.nio.file.Files.readString(new File("stubs/server/backend/data.json").toPath());
            // Arguments are taken in pairs: index i is the original text and index i+1 is its
            // replacement, applied in order to the running text.
            for (int i = 0; i < replacements.length; i += 2) {
                // A missing original text fails immediately, so a replacement that no longer
                // matches the data file cannot pass without notice.
                if (!data.contains(replacements[i])) {
                    throw new IllegalArgumentException(replacements[i]);
                }
                data = data.replace(replacements[i], replacements[i + 1]);
            }
            // The edited data goes to a temporary file that is deleted when the JVM exits, which
            // leaves data.json itself unchanged.
            File f = File.createTempFile("data", ".json");
            f.deleteOnExit();
            java.nio.file.Files.writeString(f.toPath(), data);
            if (server != null) {
                server.stop();
            }
            server = BackendServer.start(f);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** 停掉后端；进程级的 EventBus 默认实例和 FileProvider 缓存换新，免得上一个测试的页面和目录留下来。 */
    public static void stopBackend() {
        if (server != null) {
            server.stop();
            server = null;
        }
        try {
            // Setting the static default instance to null means the next EventBus.getDefault call
            // builds a fresh bus with no subscribers left from earlier tests.
            java.lang.reflect.Field f = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            f.setAccessible(true);
            f.set(null, null);
            // FileProvider 按 authority 缓存路径，而每个测试的应用目录不同
            f = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            f.setAccessible(true);
            ((java.util.Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 像宿主一样启动主界面：允许权限，给出定位，等界面安定。 */
    public static ActivityController<MainActivity> startMain(double lat, double lng) {
        // setup drives the activity to resumed; permissions are then granted, and only after that
        // is a location supplied.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        allowPermissions(c.get());
        locate(lat, lng);
        return c;
    }

    /** 用户在权限对话框里点了“允许”。 */
    public static void allowPermissions(Activity activity) {
        settle();
        // 别的页面的启动也记在这个列表里：找出权限请求
        org.robolectric.shadows.ShadowActivity.IntentForResult req;
        // Other activity launches share this queue, so entries are consumed until the permission
        // request turns up or the queue is empty.
        do {
            req = shadowOf(activity).getNextStartedActivityForResult();
        } while (req != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(req.intent.getAction()));
        if (req == null) {
            return;
        }
        // Any remaining queued launches are dropped once the permission request has been found.
        shadowOf(activity).clearNextStartedActivities();
        String[] names = req.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(names);
        // An int array of zeros means every permission is reported as granted, because
        // PERMISSION_GRANTED is 0.
        shadowOf(activity).receiveResult(req.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        settle();
    }

    /** 设备给出一次定位。 */
    public static void locate(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both GPS and network providers get the same fix, so the code works whichever provider
        // the app listens to.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(20);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
        }
        settle();
    }

    /** 反复空转主线程，直到后端和主线程都安静了一段时间。 */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        // Polling stops after 20 seconds at most, and it stops without failing.
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end) {
            // The state counts as busy while the main looper has pending work or while the server
            // has seen a request since the last quiet point.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle()
                    || (server != null && server.lastRequestMillis() > quietSince);
            shadowOf(Looper.getMainLooper()).idle();
            long now = System.currentTimeMillis();
            if (busy) {
                quietSince = now;
            } else if (now - quietSince > 600) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** 像网页那样调用 WebView 的 JS 接口 injs 上的一个方法。 */
    public static Object injs(android.webkit.WebView web, String method, String arg) throws Exception {
        Object injs = shadowOf(web).getJavascriptInterface("injs");
        java.lang.reflect.Method m = injs.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        return m.invoke(injs, arg);
    }

    /** 屏幕上看得见的文字，一行一个。 */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is not shown is skipped together with its whole subtree, so hidden rows and
        // tabs contribute no text.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** 把界面画成 PNG。 */
    public static File png(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap uses the decor view's current laid-out size, so the screen must already be
        // laid out before this is called.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

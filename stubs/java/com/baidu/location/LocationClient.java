// Stand-in for the Baidu location SDK's LocationClient: fixes come from the platform LocationManager (GPS / network providers).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String TAG = "LocationClient";
    private final LocationManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new BDLocation(location));
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        // Providers are chosen only from openGps and the high-accuracy mode, and only platform
        // fixes are reported, unlike the Baidu SDK, which also runs its own Wi-Fi and cell
        // positioning.
        List<String> providers = new ArrayList<>();
        if (option.openGps || option.locationMode == LocationClientOption.LocationMode.Hight_Accuracy) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        Location last = null;
        try {
            for (String provider : providers) {
                if (!manager.getAllProviders().contains(provider)) {
                    continue;
                }
                manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0,
                        platformListener, Looper.getMainLooper());
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
        } catch (SecurityException e) {
            // 没有定位权限：和原 SDK 一样回调一个失败的位置
            Log.w(TAG, "no location permission", e);
            post(new BDLocation());
            return;
        }
        // 先用最近一次已知位置回调（原 SDK 也会先给缓存位置），之后的由 LocationManager 推送
        if (last != null) {
            post(new BDLocation(last));
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
        manager.removeUpdates(platformListener);
    }

    private void post(final BDLocation location) {
        mainHandler.post(() -> deliver(location));
    }

    private void deliver(BDLocation location) {
        if (!started) {
            return;
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
        if (option.scanSpan < 1000) {
            stop();
        }
    }
}

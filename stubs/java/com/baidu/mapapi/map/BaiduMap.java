// Stand-in for the Baidu Map SDK's BaiduMap: the map controller (status, location layer, markers, listeners) behind a TextureMapView.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    private final TextureMapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 以下状态只在主线程读写；其他线程的调用（如网络回调里加覆盖物）会被转到主线程
    final List<Marker> markers = new ArrayList<>();
    // 未定位前的默认中心与缩放级别
    MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
    boolean myLocationEnabled;
    MyLocationData myLocationData;
    Marker dragging;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    OnMarkerDragListener markerDragListener;

    BaiduMap(TextureMapView mapView) {
        this.mapView = mapView;
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public void setMyLocationEnabled(final boolean enabled) {
        onMain(() -> {
            myLocationEnabled = enabled;
            mapView.invalidate();
        });
    }

    public void setMyLocationData(final MyLocationData data) {
        onMain(() -> {
            myLocationData = data;
            mapView.invalidate();
        });
    }

    /** 没有动画：直接换到新的中心和缩放级别 */
    public void animateMapStatus(final MapStatusUpdate update) {
        onMain(() -> {
            MapStatus s = update.status;
            // Zoom is taken as given with no clamping, unlike the Baidu SDK, which keeps it within
            // the map's minimum and maximum levels.
            status = new MapStatus(s.target != null ? s.target : status.target,
                    Float.isNaN(s.zoom) ? status.zoom : s.zoom);
            mapView.requestLayout();
            mapView.invalidate();
        });
    }

    /**
     * Returns nothing, unlike the Baidu SDK, which returns the new Overlay; when called off the
     * main thread, the marker only exists once the posted task runs.
     */
    public void addOverlay(final OverlayOptions options) {
        onMain(() -> {
            Marker marker = options.newOverlay();
            markers.add(marker);
            mapView.addMarkerView(marker);
        });
    }

    public void addOverlays(List<OverlayOptions> options) {
        for (OverlayOptions o : options) {
            addOverlay(o);
        }
    }

    /** 清除所有覆盖物（定位图层保留） */
    public void clear() {
        onMain(() -> {
            for (Marker m : markers) {
                mapView.removeView(m.view);
            }
            markers.clear();
            dragging = null;
        });
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }
}

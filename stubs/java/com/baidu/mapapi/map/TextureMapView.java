// Stand-in for the Baidu Map SDK's TextureMapView: a plain FrameLayout map (Web Mercator projection, no tiles) with markers as child views.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class TextureMapView extends FrameLayout {

    private static final double TILE = 256;
    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 最近一次按下的位置；没有时（如直接 performClick）按地图中心算
    private float touchX = -1;
    private float touchY = -1;

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
        // 点在地图空白处：报告点中的经纬度
        setOnClickListener(v -> {
            LatLng point = touchX < 0 ? map.status.target : fromScreen(touchX, touchY);
            touchX = -1;
            if (map.mapClickListener != null) {
                map.mapClickListener.onMapClick(point);
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        // 普通视图，没有渲染线程需要恢复
    }

    public void onPause() {
        // 普通视图，没有渲染线程需要暂停
    }

    /**
     * Only removes the markers, and the view and its listeners keep working, whereas the Baidu
     * SDK's onDestroy releases the map for good.
     */
    public void onDestroy() {
        map.clear();
    }

    void addMarkerView(final Marker marker) {
        ImageView view = new ImageView(getContext());
        if (marker.icon != null) {
            view.setImageResource(marker.icon.resId);
        }
        view.setContentDescription(marker.title);
        view.setZ(marker.zIndex);
        view.setOnClickListener(v -> {
            if (map.markerClickListener != null) {
                map.markerClickListener.onMarkerClick(marker);
            }
        });
        // 长按可拖动的标注开始拖动，随后的移动在 dispatchTouchEvent 里处理
        view.setOnLongClickListener(v -> {
            if (!marker.draggable) {
                return false;
            }
            map.dragging = marker;
            if (map.markerDragListener != null) {
                map.markerDragListener.onMarkerDragStart(marker);
            }
            return true;
        });
        // Every marker is laid out 24dp square, unlike the Baidu SDK, which shows the icon at its
        // bitmap size.
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        marker.view = view;
        addView(view, new LayoutParams(size, size));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchX = ev.getX();
            touchY = ev.getY();
        }
        Marker marker = map.dragging;
        if (marker != null && action != MotionEvent.ACTION_DOWN) {
            marker.position = fromScreen(ev.getX(), ev.getY());
            requestLayout();
            boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
            if (end) {
                map.dragging = null;
            }
            if (map.markerDragListener != null) {
                if (end) {
                    map.markerDragListener.onMarkerDragEnd(marker);
                } else {
                    map.markerDragListener.onMarkerDrag(marker);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 标注图的底边中点对准它的经纬度
        for (Marker m : map.markers) {
            View v = m.view;
            float[] p = toScreen(m.position);
            int l = Math.round(p[0] - v.getMeasuredWidth() / 2f);
            int t = Math.round(p[1] - v.getMeasuredHeight());
            v.layout(l, t, l + v.getMeasuredWidth(), t + v.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MyLocationData data = map.myLocationData;
        if (!map.myLocationEnabled || data == null) {
            return;
        }
        float[] p = toScreen(new LatLng(data.latitude, data.longitude));
        // 精度圈：半径（米）换成像素
        double metersPerPixel = 156543.034 * Math.cos(Math.toRadians(data.latitude)) / Math.pow(2, map.status.zoom);
        paint.setColor(Color.argb(0x40, 0x1E, 0x88, 0xE5));
        canvas.drawCircle(p[0], p[1], (float) (data.accuracy / metersPerPixel), paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawCircle(p[0], p[1], 6 * getResources().getDisplayMetrics().density, paint);
    }

    /** 经纬度在 Web 墨卡托世界平面上的像素坐标 */
    private static double[] world(LatLng p, float zoom) {
        double scale = TILE * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(p.latitude));
        return new double[]{(p.longitude + 180) / 360 * scale,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale};
    }

    private float[] toScreen(LatLng p) {
        double[] c = world(map.status.target, map.status.zoom);
        double[] w = world(p, map.status.zoom);
        return new float[]{(float) (getWidth() / 2.0 + w[0] - c[0]), (float) (getHeight() / 2.0 + w[1] - c[1])};
    }

    private LatLng fromScreen(float x, float y) {
        double scale = TILE * Math.pow(2, map.status.zoom);
        double[] c = world(map.status.target, map.status.zoom);
        double wx = c[0] + x - getWidth() / 2.0;
        double wy = c[1] + y - getHeight() / 2.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / scale))));
        return new LatLng(lat, wx / scale * 360 - 180);
    }
}

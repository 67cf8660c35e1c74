// Stand-in for the Baidu location SDK's BDLocation: one location fix (degrees, accuracy radius in metres).
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    // 与原 SDK 一样，定位失败时经纬度为 Double.MIN_VALUE（4.9E-324）
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private float radius;

    BDLocation() {
    }

    BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        radius = location.getAccuracy();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }
}

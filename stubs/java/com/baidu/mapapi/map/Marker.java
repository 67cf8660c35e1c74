// Stand-in for the Baidu Map SDK's Marker: a marker on the map, shown as a small child view of the map view.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public final class Marker {

    LatLng position;
    final BitmapDescriptor icon;
    final int zIndex;
    final boolean draggable;
    final String title;
    /** 地图视图里代表这个标注的子视图 */
    View view;

    Marker(LatLng position, BitmapDescriptor icon, int zIndex, boolean draggable, String title) {
        this.position = position;
        this.icon = icon;
        this.zIndex = zIndex;
        this.draggable = draggable;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}

// Stand-in for the Baidu Map SDK's BitmapDescriptor: the image of a marker, kept as a drawable resource id.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}

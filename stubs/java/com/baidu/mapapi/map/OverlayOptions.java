// Stand-in for the Baidu Map SDK's OverlayOptions: the description of something to add on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    /** 生成要加到地图上的覆盖物（此处只有 Marker 一种） */
    abstract Marker newOverlay();
}

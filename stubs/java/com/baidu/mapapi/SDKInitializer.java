// Stand-in for the Baidu Map SDK's SDKInitializer: the plain map view of this stand-in has no engine to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        // 原 SDK 在此加载地图引擎并校验 key；TextureMapView 在这里是普通视图，无需准备
    }
}

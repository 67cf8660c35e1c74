// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory: makes marker images from resources.
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** 只记下资源 id：字段初始化时还没有 Context，标注视图显示时再加载 */
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}

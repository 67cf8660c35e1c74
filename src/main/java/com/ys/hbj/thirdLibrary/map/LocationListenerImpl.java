package com.ys.hbj.thirdLibrary.map;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.ys.hbj.Log.Log;

/**
 * 定位结果监听：记录收到的位置。
 */
public class LocationListenerImpl implements BDLocationListener {

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            return;
        }
        Log.e("LocationListenerImpl", "lat=" + location.getLatitude() + " lng=" + location.getLongitude()
                + " radius=" + location.getRadius());
    }
}

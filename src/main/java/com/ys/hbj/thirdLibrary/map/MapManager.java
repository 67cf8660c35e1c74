package com.ys.hbj.thirdLibrary.map;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 全局定位客户端：应用启动时创建并配置好（GPS、高精度、bd09ll 坐标、1 秒间隔），由这里持有。
 */
public class MapManager {

    private static MapManager sInstance;
    private LocationClient mLocationClient;

    private MapManager() {
    }

    public static synchronized MapManager getInstance() {
        if (sInstance == null) {
            sInstance = new MapManager();
        }
        return sInstance;
    }

    public void initClient(Context context) {
        mLocationClient = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
    }
}

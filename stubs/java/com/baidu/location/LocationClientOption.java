// Stand-in for the Baidu location SDK's LocationClientOption: which providers to use and how often to report.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** 高精度：GPS 与网络定位都用 */
        Hight_Accuracy
    }

    boolean openGps;
    LocationMode locationMode;
    String coorType;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    /** 坐标系名称；位置按平台给出的经纬度原样返回，不做换算 */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** 定位间隔（毫秒）；小于 1000 时只定位一次 */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}

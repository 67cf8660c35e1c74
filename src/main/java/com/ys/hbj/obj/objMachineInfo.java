/*
 * Describes one machine with a string id, alias, asset id and address, an int MiNoline, float
 * coordinates and an int distance, each behind a plain getter and setter.
 */
package com.ys.hbj.obj;

import java.io.Serializable;

public class objMachineInfo implements Serializable{
    private String Mid;
    private String MiAlias;
    private String MiAssetsId;
    private String MiAddress;
    /**
     * Primitive fields default to 0 when never set, so a zero here cannot be told apart from a
     * missing value.
     */
    private int MiNoline;
    /**
     * A float keeps about seven significant digits. Near 116 its step is about 0.0000076, so a
     * longitude such as 116.397128 keeps only about five exact decimals.
     */
    private float MILongitude; //经度
    private float MiLlatitude; //纬度
    private int Distance;

    public String getMid() {
        return Mid;
    }

    public void setMid(String mid) {
        Mid = mid;
    }

    public String getMiAlias() {
        return MiAlias;
    }

    public void setMiAlias(String miAlias) {
        MiAlias = miAlias;
    }

    public String getMiAssetsId() {
        return MiAssetsId;
    }

    public void setMiAssetsId(String miAssetsId) {
        MiAssetsId = miAssetsId;
    }

    public String getMiAddress() {
        return MiAddress;
    }

    public void setMiAddress(String miAddress) {
        MiAddress = miAddress;
    }

    public int getMiNoline() {
        return MiNoline;
    }

    public void setMiNoline(int miNoline) {
        MiNoline = miNoline;
    }

    public float getMILongitude() {
        return MILongitude;
    }

    public void setMILongitude(float MILongitude) {
        this.MILongitude = MILongitude;
    }

    public float getMiLlatitude() {
        return MiLlatitude;
    }

    public void setMiLlatitude(float miLlatitude) {
        MiLlatitude = miLlatitude;
    }

    public int getDistance() {
        return Distance;
    }

    public void setDistance(int distance) {
        Distance = distance;
    }
}

/*
 * Groups a type string, a list of carousel image records and a string-to-string map under one
 * object, each exposed through a getter and setter that store and return the given reference.
 */
package com.ys.hbj.obj;

import java.util.List;
import java.util.Map;

public class objAll {
    private String Type;

    private List<objHomeCarouselImg> homeCarouseImg;

    /**
     * Holds plain strings rather than objMachineInfo records.
     */
    private Map<String,String> machineInfos;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public List<objHomeCarouselImg> getHomeCarouseImg() {
        return homeCarouseImg;
    }

    public void setHomeCarouseImg(List<objHomeCarouselImg> homeCarouseImg) {
        this.homeCarouseImg = homeCarouseImg;
    }

    public Map<String, String> getMachineInfos() {
        return machineInfos;
    }

    public void setMachineInfos(Map<String, String> machineInfos) {
        this.machineInfos = machineInfos;
    }
}

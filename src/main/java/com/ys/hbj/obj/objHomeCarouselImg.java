/*
 * Stores one carousel image record: id, order, link mode, time and state as boxed Double values,
 * plus an image URL and a link URL, all with plain accessors.
 */
package com.ys.hbj.obj;

import java.io.Serializable;

public class objHomeCarouselImg implements Serializable{
    /**
     * These are boxed Doubles, so unset fields are null and unboxing one to double throws
     * NullPointerException. Whole numbers print with a fraction, so an id of 3 shows as "3.0".
     */
    private Double SPID;

    private Double SPOrder;

    private String SPImgUrl;

    private Double LinkMode;

    private String Url;

    private Double SPTime;

    private Double SPState;


    public Double getSPID() {
        return SPID;
    }

    public void setSPID(Double SPID) {
        this.SPID = SPID;
    }

    public Double getSPOrder() {
        return SPOrder;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public Double getLinkMode() {
        return LinkMode;
    }

    public void setLinkMode(Double linkMode) {
        LinkMode = linkMode;
    }

    public void setSPOrder(Double SPOrder) {
        this.SPOrder = SPOrder;
    }

    public String getSPImgUrl() {
        return SPImgUrl;
    }

    public void setSPImgUrl(String SPImgUrl) {
        this.SPImgUrl = SPImgUrl;
    }

    public Double getSPTime() {
        return SPTime;
    }

    public void setSPTime(Double SPTime) {
        this.SPTime = SPTime;
    }

    public Double getSPState() {
        return SPState;
    }

    public void setSPState(Double SPState) {
        this.SPState = SPState;
    }
}

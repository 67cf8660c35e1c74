/*
 * Holds one product's int id, name, image URL, Double retail price, description and int IsNew
 * value, each with a plain getter and setter.
 */
package com.ys.hbj.obj;

import java.io.Serializable;

public class objNewProductInfo implements Serializable{
    /**
     * Primitive ints default to 0 when unset, while PrRetailPrice is a boxed Double that stays
     * null and throws NullPointerException if unboxed.
     */
    private int PrID;
    private String PrName;
    private String PrImgUrl;
    /**
     * This is binary floating point, so sums of prices can drift: 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private Double PrRetailPrice;

    private String Description;
    private int IsNew;

    public int getPrID() {
        return PrID;
    }

    public void setPrID(int prID) {
        PrID = prID;
    }

    public String getPrName() {
        return PrName;
    }

    public void setPrName(String prName) {
        PrName = prName;
    }

    public String getPrImgUrl() {
        return PrImgUrl;
    }

    public void setPrImgUrl(String prImgUrl) {
        PrImgUrl = prImgUrl;
    }

    public Double getPrRetailPrice() {
        return PrRetailPrice;
    }

    public void setPrRetailPrice(Double prRetailPrice) {
        PrRetailPrice = prRetailPrice;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getIsNew() {
        return IsNew;
    }

    public void setIsNew(int isNew) {
        IsNew = isNew;
    }
}

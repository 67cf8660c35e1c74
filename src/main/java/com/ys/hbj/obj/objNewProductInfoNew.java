/*
 * Wraps a code, a message and a list of product records in one object, using the same field names
 * as BaseModel without extending it. Each nested DataBean carries the same product fields as
 * objNewProductInfo, but all as strings, so numbers arrive unconverted and any arithmetic needs
 * parsing first.
 */
package com.ys.hbj.obj;

import java.util.List;

public class objNewProductInfoNew {

    private String Code;
    private String Message;
    /**
     * Null until set; callers should treat an empty list and a missing list as different states.
     */
    private List<DataBean> Data;

    public String getCode() {
        return Code;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public static class DataBean {

        private String PrID;
        private String PrName;
        private String PrImgUrl;
        /**
         * This is text, not a number: Double.parseDouble("9.90") yields 9.9 and throws
         * NumberFormatException on non-numeric text.
         */
        private String PrRetailPrice;
        private String Description;
        /**
         * Compared as text, so "1" and "01" are not equal.
         */
        private String IsNew;

        public String getPrID() {
            return PrID;
        }

        public void setPrID(String PrID) {
            this.PrID = PrID;
        }

        public String getPrName() {
            return PrName;
        }

        public void setPrName(String PrName) {
            this.PrName = PrName;
        }

        public String getPrImgUrl() {
            return PrImgUrl;
        }

        public void setPrImgUrl(String PrImgUrl) {
            this.PrImgUrl = PrImgUrl;
        }

        public String getPrRetailPrice() {
            return PrRetailPrice;
        }

        public void setPrRetailPrice(String PrRetailPrice) {
            this.PrRetailPrice = PrRetailPrice;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }

        public String getIsNew() {
            return IsNew;
        }

        public void setIsNew(String IsNew) {
            this.IsNew = IsNew;
        }
    }
}

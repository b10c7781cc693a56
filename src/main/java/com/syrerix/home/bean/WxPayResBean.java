/*
 * Carries the WeChat pay request fields from the server, each as a string read through a getter;
 * nothing here checks or signs them.
 */
package com.syrerix.home.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of getWxPayInfo: the fields of a WeChat pay request.
 */
public class WxPayResBean {

    private int code;
    private String message;
    /**
     * Stays null unless the reply fills it, so callers check getData before reading fields.
     */
    private WxPayBean data;

    public WxPayBean getData() {
        return data;
    }

    public static class WxPayBean {

        private String appid;
        private String partnerid;
        private String prepayid;
        /**
         * package is a Java keyword, so the field is named packageX and Gson's SerializedName maps
         * the JSON key "package" to it.
         */
        @SerializedName("package")
        private String packageX;
        private String noncestr;
        /**
         * Kept as the string received, not turned into a number.
         */
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}

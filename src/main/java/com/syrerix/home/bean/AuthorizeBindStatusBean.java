/*
 * Wraps a response made of a numeric code, a message and a BindBean whose four booleans hold one
 * flag each for wx, google, apple and facebook.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

public class AuthorizeBindStatusBean implements Serializable {

    private int code;
    /**
     * data is null until setData runs, so a caller reading getData().isWx() must check data first.
     */
    private BindBean data;
    private String message;

    public int getCode() {
        return code;
    }

    public BindBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(BindBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class BindBean implements Serializable {

        /**
         * Each flag defaults to false, so a missing value reads the same as an explicit false. The
         * getters use the is prefix and the setters the set prefix, following JavaBean naming for
         * booleans.
         */
        private boolean wx;
        private boolean google;
        private boolean apple;
        private boolean facebook;

        public boolean isApple() {
            return apple;
        }

        public boolean isFacebook() {
            return facebook;
        }

        public boolean isGoogle() {
            return google;
        }

        public boolean isWx() {
            return wx;
        }

        public void setApple(boolean apple) {
            this.apple = apple;
        }

        public void setFacebook(boolean facebook) {
            this.facebook = facebook;
        }

        public void setGoogle(boolean google) {
            this.google = google;
        }

        public void setWx(boolean wx) {
            this.wx = wx;
        }
    }
}

/*
 * Holds a code, a message and a nested user record with id, token, phone, profile and binding
 * fields. Both classes store and return values without processing and implement Serializable, so
 * the whole object can be serialized as one graph.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

public class LoginBean implements Serializable {

    /**
     * A primitive int, so it reads 0 until set, and a missing code cannot be told apart from a
     * code of 0.
     */
    private int code;
    private String message;
    /**
     * Public as well as behind getData and setData. It is null until set, so getData().getToken()
     * needs a null check.
     */
    public UserDataBean data;

    public int getCode() {
        return code;
    }

    public UserDataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(UserDataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class UserDataBean implements Serializable {
        /**
         * Every field here is a String, including flag and isBindWx, so they are compared as text
         * and read null until set.
         */
        private String flag;
        private String userId;
        /**
         * Stored and returned exactly as given; nothing here checks or encodes it.
         */
        private String token;
        private String phone;
        private String sex;
        private String isBindWx;
        private String wxName;
        private String userName;
        private String userPortrait;

        /**
         * Plain Strings with their own accessors; no other field is derived from them.
         */
        private String unionIdKey; //微信关联相关
        private String openIdKey; //微信关联相关

        public String getUnionIdKey() {
            return unionIdKey;
        }

        public void setUnionIdKey(String unionIdKey) {
            this.unionIdKey = unionIdKey;
        }

        public String getOpenIdKey() {
            return openIdKey;
        }

        public void setOpenIdKey(String openIdKey) {
            this.openIdKey = openIdKey;
        }


        public String getUserPortrait() {
            return userPortrait;
        }

        public void setUserPortrait(String userPortrait) {
            this.userPortrait = userPortrait;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getIsBindWx() {
            return isBindWx;
        }

        public void setIsBindWx(String isBindWx) {
            this.isBindWx = isBindWx;
        }

        public String getWxName() {
            return wxName;
        }

        public void setWxName(String wxName) {
            this.wxName = wxName;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}

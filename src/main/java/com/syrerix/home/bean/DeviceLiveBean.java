/*
 * Wraps a status code, a message and one connection record holding a host, a domain, two ports,
 * two password-type strings, a server type, a token and a uid. Like the list response, it is a
 * plain Serializable holder: setters store values unchanged and getters return them.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

public class DeviceLiveBean implements Serializable {
    private int code;
    private String message;
    /**
     * Public alongside its accessors, so it can be set without setData. It holds a single object,
     * not a list, and stays null until assigned.
     */
    public DeviceDataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DeviceDataBean getData() {
        return data;
    }

    public void setData(DeviceDataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A separate type from both the nested DeviceDataBean and the ServerInfoBean in
     * DeviceListBean. It repeats the seven fields of ServerInfoBean and adds servType and token,
     * so values move between them only field by field.
     */
    public static class DeviceDataBean implements Serializable {
        private String domain;
        private String host;
        private int managePort;
        private String pwd;
        private String servType;
        private String tarPwd;
        private int tcpPort;
        private String token;
        private String uid;

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getManagePort() {
            return managePort;
        }

        public void setManagePort(int managePort) {
            this.managePort = managePort;
        }

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        public String getServType() {
            return servType;
        }

        public void setServType(String servType) {
            this.servType = servType;
        }

        public String getTarPwd() {
            return tarPwd;
        }

        public void setTarPwd(String tarPwd) {
            this.tarPwd = tarPwd;
        }

        public int getTcpPort() {
            return tcpPort;
        }

        public void setTcpPort(int tcpPort) {
            this.tcpPort = tcpPort;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}

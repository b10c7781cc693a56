/*
 * Holds a code, a message and a data record with an update flag and a connection record. The
 * connection record has a domain, a host, two ports, two password strings and a uid. The outer
 * class, its data class and serConfBean only store and return values, and all three implement
 * Serializable, so the chain can be serialized together.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

public class DeviceWatchingBean implements Serializable {
    private int code;
    private String message;
    /**
     * A public field that can also be set through setData. It is null until set, so
     * getData().getSerConf() needs a null check at each step.
     */
    public DeviceDataBean data;

    public int getCode() {
        return code;
    }

    public DeviceDataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DeviceDataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class DeviceDataBean implements Serializable{
        private boolean update;
        /**
         * Null until set. isUpdate on the same object reads false when no value was stored.
         */
        private serConfBean serConf;
        public serConfBean getSerConf() {
            return serConf;
        }
        public boolean isUpdate() {
            return update;
        }


        public void setSerConf(serConfBean serConf) {
            this.serConf = serConf;
        }
        public void setUpdate(boolean update) {
            this.update = update;
        }

        /**
         * Its fields match DeviceSettingDataBean's ServerInfoBean one for one, but the two are
         * unrelated types. Moving data between them means copying each of the seven fields.
         */
        public static class serConfBean implements Serializable {
            private String domain;

            private String host;

            /**
             * Both ports default to 0 and accept any int without a range check.
             */
            private int managePort;

            private String pwd;

            private String tarPwd;

            private int tcpPort;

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

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }
        }
    }
}

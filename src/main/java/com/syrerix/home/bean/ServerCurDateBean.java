package com.syrerix.home.bean;

/**
 * Reply of the server-time call: data is the server's time in ms.
 */
public class ServerCurDateBean {

    private int code;
    private String message;
    private long data;

    public long getData() {
        return data;
    }
}

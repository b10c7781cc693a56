package com.syrerix.home.bean;

import java.io.Serializable;

/**
 * The plain reply envelope {code, message, data}. data is whatever the call returns: a share code,
 * an order id or order string, a version text, or nothing the caller reads.
 */
public class CommonBean implements Serializable {

    private int code;
    private String message;
    private Object data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}

package com.syrerix.home.bean;

/**
 * Reply bean of a call whose reply nothing reads yet; only its envelope is kept.
 */
public class PointInfoBean {

    private int code;
    private String message;
    private Object data;
}

package com.syrerix.home.bean;

/**
 * Reply bean of a call whose reply nothing reads yet; only its envelope is kept.
 */
public class PointsGainsSearchBean {

    private int code;
    private String message;
    private Object data;
}

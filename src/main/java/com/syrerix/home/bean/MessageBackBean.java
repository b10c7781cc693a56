/*
 * Generic reply holder with an int code and method, string fields for data, device id, message and
 * picture id, and a payload of type T in map. Default Java serialization writes map with the rest
 * of the bean, so a map value whose runtime class is not Serializable makes serializing the bean
 * throw NotSerializableException.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

/**
 * Serializable reply bean. map has the type argument T; raw uses see it as Object, so callers
 * must check its runtime type before casting.
 */
public class MessageBackBean<T> implements Serializable {

    /**
     * code and method are ints, so they read 0 rather than null when the reply never set them.
     */
    private int code;
    private String data;
    private String devId;
    private T map;
    private int method;
    private String msg;
    private String picId;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getDevId() {
        return devId;
    }

    public T getMap() {
        return map;
    }

    public int getMethod() {
        return method;
    }

    public String getMsg() {
        return msg;
    }

    public String getPicId() {
        return picId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setMap(T map) {
        this.map = map;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }
}

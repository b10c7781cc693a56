package com.syrerix.home.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of getUnShowAdBatch: the device batches (devicesBatch values) that show no ads.
 */
public class DeviceUnShowAdBean implements Serializable {

    private int code;
    private String message;
    private List<String> data;

    public int getCode() {
        return code;
    }

    public List<String> getData() {
        return data;
    }
}

package com.syrerix.home.bean;

/**
 * An EventBus event carrying one type code.
 */
public class CommmEvent {

    private final int type;

    public CommmEvent(int type) {
        this.type = type;
    }
}

// Stand-in for the ADP ad SDK (com.adp.sdk), written from this project's calls.
package com.adp.sdk.dto;

public class AdpError {
    /** No ad could be loaded. */
    public static final int NO_AD = 1;

    private final int code;
    private final String msg;

    public AdpError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "AdpError{code=" + code + ", msg=" + msg + "}";
    }
}

// Stand-in for the Getui push SDK (com.igexin.sdk), written from this project's calls.
// The answer to a command sent to the push server; the stand-in has no server, so none is made.
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;

    GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}

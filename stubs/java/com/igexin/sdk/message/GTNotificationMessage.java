// Stand-in for the Getui push SDK (com.igexin.sdk), written from this project's calls.
// A notification shown by the push channel; the stand-in has no channel, so none is made.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private final String content;

    GTNotificationMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
